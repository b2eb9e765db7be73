package com.quameria.bedchampslib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import com.quameria.bedchampslib.App;
import com.quameria.bedchampslib.R;
import com.quameria.bedchampslib.Session;
import com.quameria.bedchampslib.SessionController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Asks for a rating and note for the current session, and can keep the recorded audio if the app
 * is paid.
 */
public class DialogSave extends Dialog implements View.OnClickListener {

	private Context context;
	private SessionController sessionController;
	private Button buttonOk;
	private Button buttonCancel;
	private CheckBox chckStoreAudioFile;
	private boolean isPaid=false;
	private File file; 
	private String filePath;

	public DialogSave(Context context, SessionController sessionController) {
		
		super(context, R.style.MyDialog);
		this.context = context;
		
		this.sessionController = sessionController;
		setContentView(R.layout.dialog_session_save);
		// Assumes the application context is App. Any other type throws a ClassCastException here.
		isPaid = ((App)context.getApplicationContext()).isPaid();
		buildView();
	}

	private void buildView() {
		//build ok button
		buttonOk = (Button) findViewById(R.id.ButtonSessionSaveOK);
		buttonOk.setOnClickListener(this);
		
		//build cancel button
		buttonCancel = (Button) findViewById(R.id.ButtonSessionSaveCancel);
		buttonCancel.setOnClickListener(this);
		
		//build the check box
		chckStoreAudioFile = (CheckBox) findViewById(R.id.ChckSessionDialogStoreAudio);
		//if the app is free - change the text of the checkbox to promote an app purchase
		if (isPaid==false)
			chckStoreAudioFile.setText(R.string.text_session_dialog_store_audio_free);
		
		// Fixed recording path. DialogSelectSong looks for the same file name.
		filePath = context.getFilesDir().getAbsolutePath()
				+ "/" + SessionController.AUDIO_RECORDER_OUTPUT_FILE;
		file =  new File(filePath);
		//if the file exists, and the user paid for the app, set the checkbox to be enabled
		if (file.exists() && isPaid==true)
			chckStoreAudioFile.setEnabled(true);
		else
			chckStoreAudioFile.setEnabled(false);
	}

	@Override
	public void onClick(View view) {
		// check if the buttonOk was clicked
		if (view.getId() == R.id.ButtonSessionSaveOK) {
			//get the data from the dialog and save it to the session object
			save();
			this.dismiss();
		//check if the cancel button was clicked
		} else if (view.getId() == R.id.ButtonSessionSaveCancel){
			this.dismiss();
		}
	}
	
	/**
	 * retrieve the need data fron  the dialog - like rating and note and store it in the session object
	 */
	private void save(){
		
		RatingBar ratingBar = (RatingBar) findViewById(R.id.RatingBarSessionDialog);
		float rating = ratingBar.getRating();
		EditText editTextNote = (EditText) findViewById(R.id.EditTextSessionDialogNote);
		String note = editTextNote.getText().toString();
		
		//store the data in the session
		Session session = sessionController.getSession();
		session.setNote(note);
		session.setRating(rating);
		//save the audio file only if the user choose to do so and he payed for the app.
		if (chckStoreAudioFile.isChecked() && isPaid==true){
			String newFilePath = renameAudioFile();
			session.setAudioRecord(newFilePath);
		}
		sessionController.saveSession();					

	}
	
	/**
	 * keep the recorded audio file by renaming it with a timestamp and type
	 * @return the new file name of the audio file
	 */
	private String renameAudioFile(){

		//get current time and date
		String formattedDate = new SimpleDateFormat("yyMMddHHmm")
				.format(new Date());
		
		String fileName = formattedDate + "." + SessionController.AUDIO_FILE_EXTENSION;
		
		String newFilePath = context.getFilesDir().getAbsolutePath()+ "/" + fileName;
		
		File f = new File(newFilePath);
		// The result of renameTo is ignored, so the returned name is used even if the rename
		// failed.
		file.renameTo(f);
		
		// Returns only the file name, not the full path, despite the variable it is stored in at
		// the call site.
		return fileName;
	}

}
