/*
 * Loads the champions list from the server. load serializes the sort order to JSON, encrypts it
 * with MCrypt, hex-encodes it and posts it through the inherited async HTTP call. The handler then
 * decrypts the reply, parses it into Champion objects and notifies the listener. Set the listener
 * before calling load, and read getChampionsList only after onLoaded fires, since it stays null
 * until the first successful load.
 */
package com.quameria.bedchampslib;

import android.os.Handler;
import android.os.Message;

import com.quameria.lib.AbstractHTTPHandler;
import com.quameria.lib.MCrypt;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

public class ChampionsWall extends AbstractHTTPHandler{

	public interface OnDataLoadedListener {
		public void onLoaded();
	}
	
	private class WallRequest {
		String pwd;
		int orderBy;
	}
	
	private final static String SECRET = "YOUR_SECRET_KEY_";
	private final static String IV 	= "YOUR_INIT_VECTOR";
	private final static String PWD = "YOUR_API_PWD";
	
	private ChampionsWall.OnDataLoadedListener dataListener;
	public void setOnDataLoadedListener(ChampionsWall.OnDataLoadedListener listener)
	    {
	    	this.dataListener = listener;
	    }
	
	private static String serverURL = "http://nightscore.example/api/getwall.php";
	
    private List<Champion> champions;
    
    public ChampionsWall() { 
    	super(serverURL);    	
    }
    
    public void load(int orderBy) {
    	 
    	String reqJSON = getJSONRequest(orderBy);
   
		String encryptedData = "";
		//encrypt data
		final MCrypt mcrypt = new MCrypt(SECRET, IV);
		try {							
			// If encryption throws, encryptedData stays empty and that empty string is still
			// posted.
			encryptedData = MCrypt.bytesToHex(mcrypt.encrypt(reqJSON));
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		//make http post call
		Handler handler = new Handler() {	        	
            public void handleMessage(Message msg) {
            	String resp = getResponse();
				
				// A null response ends handling silently, and the listener is not called.
				if(resp != null){
					//decrypt	
					try{
						byte[] decrypted = mcrypt.decrypt(resp);
						String decryptedResp = new String(decrypted).trim();	
						
						Gson gson = new Gson();
						Champion[] champsArray = gson.fromJson(decryptedResp, Champion[].class);
						// Arrays.asList yields a fixed-size list backed by the parsed array, so
						// adding or removing entries throws.
						champions = Arrays.asList(champsArray);
						
						//invoke listener when all done
						 ChampionsWall.this.dataListener.onLoaded();
						 
					} catch (Exception e) {												
						e.printStackTrace();
					}
					
				}
            }
		};
		
    	//start async call
        super.makeAsyncHTTPCall(encryptedData, handler);
    }

    public List<Champion> getChampionsList() {
    	return champions;
    }
    
    private String getJSONRequest(int orderBy){
    	//prepare data
    	WallRequest req = new WallRequest();
		// The server receives the index shifted by one: passing 0 sends orderBy 1.
		req.orderBy = orderBy+1;
		req.pwd = PWD;

		//get JSON string
		Gson gson = new Gson();
		return gson.toJson(req);
    }
}
