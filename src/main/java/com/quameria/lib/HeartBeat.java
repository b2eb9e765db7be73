/*
 * Sends a one-shot usage report. getReqJSON collects the stored age and sex preferences, the time
 * zone, an app-supplied id, and build and locale details into a Gson JSON string. postData
 * encrypts that string with MCrypt under the fixed key and IV, posts it as JSON through call, and
 * decrypts the reply with the same MCrypt instance. The network request runs synchronously on the
 * caller's thread. postData returns true only when the call and the decryption of the reply both
 * finish without throwing, and nothing from the reply is kept.
 */
package com.quameria.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quameria.bedchampslib.App;
import com.quameria.bedchampslib.ISharedPreferencesItems;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HeartBeat implements ISharedPreferencesItems {
	
    /**
     * Key and IV shared by the encryption of each request and the decryption of its reply, so both
     * directions must use the same pair.
     */
    private static final String SECRET = "YOUR_SECRET_KEY_";
    private static final String IV = "YOUR_IV_16_BYTES";
    
	// Password
	private static final String PWD = "YOUR_PASSWORD";

    private static final int HTTP_CONNECTION_TIMEOUT = 15000;
    private static final int HTTP_SOCKET_TIMEOUT = 15000;
    /**
     * Used only by postData; call itself takes its URL as a parameter.
     */
    private String serverURL = "http://heartbeat-server.example/api/heartbeat.php";
	private Context context;
	private boolean isPaid;
	
	public HeartBeat(Context context, boolean isPaid) {
		this.context = context;
		this.isPaid = isPaid;
	}
	
    /**
     * Builds a new client with 15 second connect and read timeouts for each request, and shuts its
     * connection manager down in finally, so no connection outlives the call. Every exception
     * inside the try is logged and swallowed, so failures reach the caller as an empty string
     * rather than as the declared exceptions.
     */
    private String call(String url, String request) throws ClientProtocolException, IOException { 
    	
		String line = "";
		
	    // Define los parámetros HTTP Adecuados
	    HttpParams myParams = new BasicHttpParams();
	    
        HttpConnectionParams.setConnectionTimeout(myParams, HTTP_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(myParams, HTTP_SOCKET_TIMEOUT);

	    // Establece el cliente
	    HttpClient httpclient = new DefaultHttpClient(myParams);
	    
	    try {
	    	// Crea la peticion, se hace via POST
	        HttpPost httppost = new HttpPost(url);

	        // Pone las cabeceras adecuadas a POST
	        httppost.setHeader("Content-type", "application/json");
	       
	        StringEntity se = new StringEntity(request);      
	        se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
	        httppost.setEntity(se);

	    	// Realiza la llamada POST   	
	        HttpResponse response = httpclient.execute(httppost);  	    
	        
			// Procesa la respuesta
	        line = EntityUtils.toString(response.getEntity());	

	    } catch (Exception e) {
	        Log.e("ERROR", e.getMessage());
	    } finally {
	        httpclient.getConnectionManager().shutdown();
	    } 
	    
	    return line;    
	}
    	
	public boolean postData() {       	
		
		boolean ok = false;
		
		String dataToSend = getReqJSON();
		String encryptedData = "";
		
		// Cyphers the request
		MCrypt mcrypt = new MCrypt(SECRET, IV);
		
        // If encryption throws, encryptedData stays empty and that empty body is still posted.
        try {
        	encryptedData = MCrypt.bytesToHex(mcrypt.encrypt(dataToSend));
		} catch (Exception e) {
			// Cyphering error
			e.printStackTrace();
		}
        
        // Performs POST call			
		try {
			// Any throw from the call or from decrypting the reply leaves ok false; the trimmed
			// reply text is not used further.
			String line = call(serverURL, encryptedData);
			
            String decryptedData = new String(mcrypt.decrypt(line));
            
            String dataReceived = decryptedData.trim();                
            ok = true;
        } catch (Exception e) {       
		}	
		
		return ok;	
	}
	
	private String getReqJSON() {
		
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		Req req = new Req();
		// SPREF_AGE and SPREF_SEX come from ISharedPreferencesItems; an unset age is sent as "0"
		// and an unset sex as an empty string.
		req.age = sharedPrefs.getString(SPREF_AGE, "0");
		req.sex = sharedPrefs.getString(SPREF_SEX, "");
		req.timeZone = tz.getID();
		
		req.aid = App.getAndroidID();
	        
		req.os = System.getProperty("os.version"); 		 // OS version
		req.sdk = android.os.Build.VERSION.SDK_INT;     // API Level
		req.model = android.os.Build.MODEL;             // Device model
		req.product = android.os.Build.PRODUCT;         // Product
		req.lng = Locale.getDefault().getLanguage();
		req.country = Locale.getDefault().getCountry();
		
		req.distrib = 1;
		req.isPaid = isPaid;
		
		// Gson writes each field of Req under its own name as a JSON key, so renaming a field
		// changes what the server receives.
		Gson gson = new Gson();
		return gson.toJson(req);
	}
  
	/**
	 * Shape of the JSON payload. pwd is filled from PWD on construction, so every request carries
	 * it, and any field left unset keeps its empty or zero default.
	 */
	private class Req {
		String pwd = PWD;
		String age = "";
		String sex = "";
		String timeZone = "";
		String aid = "";
		String os = "";
		int sdk = 0;
		String model = "";
		String product = "";
		String lng = "";
		String country = "";
		int distrib = 0;
		boolean isPaid = false;		
	}    
}
