/*
 * Sends one finished Session's statistics, together with the user's age and sex from the default
 * shared preferences, to the server, and keeps the parsed comparison result. postScore builds the
 * request JSON, encrypts and hex-encodes it, and posts it synchronously through call. It then
 * decrypts the reply and parses it with Gson into a CompareResp, which getCompareResponseObject
 * returns afterwards. The request is sent on the calling thread and blocks until the server
 * answers or a timeout hits.
 */
package com.quameria.bedchampslib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quameria.lib.MCrypt;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Calendar;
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

public class SessionComparator  implements ISharedPreferencesItems{

	/**
	 * Gson writes these fields under their own names, so each name is a JSON key the server reads;
	 * pwd is filled in automatically from PWD.
	 */
	private class CompareReq {
		String pwd = PWD;
		String age = "";
		String sex = "";
		int points = 0;
		int sound = 0;
		int activity = 0;
		int soundMax = 0;
		int activityMax = 0;
		long duration = 0;
		long startTime = 0;
		String timeZone = "";
		String aid = "";
		String nickname = "";
		boolean publish = false;
	}
	
	private final static String SECRET = "YOUR_SECRET_KEY_";
	private final static String IV 	= "YOUR_INIT_VECTOR";
	private final static String PWD = "YOUR_API_PWD";
	
	private String serverURL = "http://nightscore.example/api/handler.php";
	/**
	 * Both timeouts are in milliseconds, so a connect or a read can take up to 15 seconds each
	 * before IOException.
	 */
	private static final int HTTP_CONNECTION_TIMEOUT = 15000;
	private static final int HTTP_SOCKET_TIMEOUT = 15000;
	private CompareResp compareResp;
	private Context context;
	
	public SessionComparator(Context context) {
		this.context = context;
	}

	/**
	 * A new client is built for every request, and the finally block shuts down its connection
	 * manager whether execute succeeds or throws.
	 */
	private String call(String url, String params) throws ClientProtocolException, IOException{

        HttpParams myParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(myParams, HTTP_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(myParams, HTTP_SOCKET_TIMEOUT);   
        
        HttpClient httpclient = new DefaultHttpClient(myParams);
        try {
        	
	        HttpPost httppost = new HttpPost(url);
	        httppost.setHeader("Content-type", "application/json");
	
	        StringEntity se = new StringEntity(params); 
	        se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
	        httppost.setEntity(se);
	
	        HttpResponse response = httpclient.execute(httppost);
        	// Returns the response body as text decoded by EntityUtils; the HTTP status code is
        	// not examined here.
        	return EntityUtils.toString(response.getEntity());
        } 
        finally {
        	httpclient.getConnectionManager().shutdown();
        }
	}
	
	public boolean postScore(Session session, String nickname, boolean publish) {
	
		String data = getReqJSON(session, nickname, publish);
		
		//encrypt data
		
		String encryptedData = "";
		final MCrypt mcrypt = new MCrypt(SECRET, IV);
		try {		
			// If encryption throws, the request goes out with an empty body.
			encryptedData = MCrypt.bytesToHex(mcrypt.encrypt(data));
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		//send request
		String decryptedResp;
		// Any network or decryption failure returns false and leaves the previous compareResp
		// untouched.
		try {
			String response = call(serverURL, encryptedData);
		
			//parse response				
			byte[] decrypted = mcrypt.decrypt(response);
			decryptedResp = new String(decrypted).trim();	
					
		} catch (Exception e) {
			return false;
		}		
	
		Gson gson = new Gson();
		// This parse is outside the try, so a reply that decrypts but is not valid JSON throws out
		// of postScore instead of returning false.
		compareResp = gson.fromJson(decryptedResp, CompareResp.class);
		
		return true;
	}
	
	/**
	 * Builds the JSON request (credentials, profile and session statistics) sent for comparison.
	 */
	private String getReqJSON(Session session, String nickname, boolean publish){
		
		Calendar cal = Calendar.getInstance();	
		TimeZone tz = cal.getTimeZone();		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		//prepare data
		CompareReq req = new CompareReq();
		// Missing preferences fall back to age "0" and an empty sex string.
		req.age = sharedPrefs.getString(SPREF_AGE, "0");
		req.sex = sharedPrefs.getString(SPREF_SEX, "");
		req.points = session.getPoints();
		req.sound = session.getSound();
		req.activity = session.getActivity();
		req.soundMax = session.getSoundMax();
		req.activityMax = session.getActivityMax();
		req.duration =  session.getDuration();
		req.startTime = session.getStartTime();
		// The zone ID, such as "Europe/Berlin", lets the server read startTime in local time.
		req.timeZone = tz.getID();
		// Reads through App's static context, so App.onCreate must already have run.
		req.aid = App.getAndroidID();
		req.nickname = nickname;
		req.publish = publish;

		//get JSON string
		Gson gson = new Gson();
		return gson.toJson(req);
	}

	/**
	 * @return the compareResp
	 */
	public CompareResp getCompareResponseObject() {
		// Null until a postScore call has returned true.
		return compareResp;
	}
}
