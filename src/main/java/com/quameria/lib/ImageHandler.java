/*
 * Loads images from files, scaled down by an integer sample size and optionally rotated; reads the
 * EXIF orientation; and saves scaled copies as private JPEGs. getResizedBitmap decodes twice:
 * first only for the bounds that calculateInSampleSize needs, then for the pixels. loadBitmap and
 * resizeAndStoreAsPrivate build on it, and the rotation angle for loadBitmap can come from
 * getImageOrientation.
 */
package com.quameria.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageHandler {
	
	/**
	 * Returns the larger of the rounded height and width ratios, or 1 when the image already fits.
	 * Example: 4000x3000 with a maximum of 800x600 gives round(3000/600)=5 and round(4000/800)=5,
	 * so 5. Because the ratios are rounded, 4200 wide over 800 gives 5 and a width of 840.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {

		int height = options.outHeight;
		int width = options.outWidth;
 		int k = 1;
		if (height > maxHeight || width > maxWidth) {
			int heightRatio = Math.round((float) height / maxHeight);
			k = Math.max(heightRatio, Math.round((float) width / maxWidth));
		}		  
		return k;
	}
	
	public static void deleteFile(String filePath) {		
		File f = new File(filePath);
		f.delete();
	}
	
	public static int getImageOrientation(String filePath) {
	    int rotate = 0;
	 
		ExifInterface exif;

		try { 
	    	exif = new ExifInterface(filePath);
	    	// A missing tag defaults to 1, the normal orientation. That value, mirrored or unknown
	    	// values, and a failed read all give 0.
	    	int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
 			
 			 switch (orientation) {
			     case ExifInterface.ORIENTATION_ROTATE_270:
			         rotate = 270;
			         break;
			     case ExifInterface.ORIENTATION_ROTATE_180:
			         rotate = 180;
			         break;
			     case ExifInterface.ORIENTATION_ROTATE_90:
			         rotate = 90;
			         break;
			 }
			
		} catch (IOException e) { 	
			e.printStackTrace();
		}

	    return rotate;
	}

	@SuppressWarnings("deprecation")
	public static Bitmap getResizedBitmap(String imageInputPath, int width, int height){
		
		BitmapFactory.Options boundsOptions = new BitmapFactory.Options();		
		Bitmap ret;

		// Read from file and resize without loading it in memory
		boundsOptions.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated; -1 marks a file that could not be decoded, and then null is returned.
		BitmapFactory.decodeFile(imageInputPath, boundsOptions);		
		if ((boundsOptions.outWidth == -1) || (boundsOptions.outHeight == -1)) {
			ret = null;
		} else {
			// Resize the image
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();			
		    // decodeOptions is a fresh object without inJustDecodeBounds, so this second pass
		    // decodes real pixels at the chosen sample size.
		    decodeOptions.inSampleSize = ImageHandler.calculateInSampleSize(boundsOptions, width, height);
			ret = BitmapFactory.decodeFile(imageInputPath, decodeOptions);
		} 				
		return ret;		
	}
	
	public static Bitmap loadBitmap(String imageInputPath, int orientation, int width, int height) {
		Bitmap ret;
		
		ret = getResizedBitmap(imageInputPath, width, height);				
		// Only positive angles rotate. createBitmap makes a new rotated bitmap with filtering,
		// which swaps width and height for 90 and 270.
		if (orientation > 0 && ret != null) {
			// Fix image orientation
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            ret = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(), ret.getHeight(), matrix, true);			
		}
		
		return ret;
	}
	
	//	When reading from File, and resizing the image; returns whether the image was stored
	@SuppressWarnings("deprecation")
	public static boolean resizeAndStoreAsPrivate(Context context, String imageInputPath, String imageOutputPath, int maxWidth, int maxHeight) {		
		
		Bitmap bitmap = getResizedBitmap(imageInputPath, maxWidth, maxHeight);

		// Stores the Bitmap in a private file
		try {
			FileOutputStream outputStream = 
					context.openFileOutput(imageOutputPath,Context.MODE_PRIVATE);				              
			// If decoding gave null, compress throws and false is returned. The output name is
			// opened in the app's private files directory, and the JPEG is written at quality 90.
			boolean stored = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
			outputStream.close();
			return stored;
	    } catch (Exception e){
			e.printStackTrace();    			
			return false;
	    }
	}
	
}
