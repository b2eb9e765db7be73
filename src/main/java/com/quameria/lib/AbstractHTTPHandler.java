package com.quameria.lib;

import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;

import com.quameria.bedchampslib.App;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class AbstractHTTPHandler {

    // Timeouts de conexion a 15 segunfos
    private int HTTP_CONNECTION_TIMEOUT = 15000;
    private int HTTP_SOCKET_TIMEOUT = 15000;

    // Cabecera HTTP
    private String HTTP_HEADER_CONTENT_TYPE = "application/x-www-form-urlencoded";

    // URL base de servidor
    private String serverURL = "";

    // Resultado de la peticion de llamada
    private String response;
    
    // Almacena el Keystore con el certificado SSL del servidor
    private KeyStore keyStore;
    
    // Nombre del parametro POST que se envia
    private String postVariable = null;
    
    
    /**
     * Constructor
     * 
     * Almacena la URL del server al que se escribira
     * 
     * @param serverURL	URL del servidor a consultar
     */
    public AbstractHTTPHandler(String serverURL) {
    	this.serverURL = serverURL;
    }

    /**
     * Realiza la llamada al servidor
     * 
     * @param request	Informacion a enviar en la llamada
     * @throws ClientProtocolException 	No se puede crear la conexion
     * @throws IOException				Exception de IO
     */
	private void call(String request) throws ClientProtocolException, IOException { 
		
		String line = "";
		response = null;
		
	    // Crea el cliente con las configuraciones seguras
	    HttpClient httpclient = getHttpClient();
	    
	    try {
	    	// Crea la peticion, se hace via POST
	        HttpPost httppost = new HttpPost(serverURL);

	        // Pone las cabeceras adecuadas a POST
	        httppost.setHeader("Content-type", HTTP_HEADER_CONTENT_TYPE);


	        if( postVariable == null) {
	            StringEntity se = new StringEntity(request);
	            se.setContentEncoding(new BasicHeader("Content-Type", HTTP_HEADER_CONTENT_TYPE));
	            
	            httppost.setEntity(se);
	        } else { 
	        	
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	        	nameValuePairs.add(new BasicNameValuePair(postVariable, request));		        	
	        	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        }

	    	// Realiza la llamada POST   	
	        HttpResponse response = httpclient.execute(httppost);  	    
	        
	        // Obtiene la respuesta
	        line = EntityUtils.toString(response.getEntity());	
	        
			Log.d("tag", line);
	        
	    } catch (Exception e) {
	        Log.e("ERROR", e.getMessage());

	    } finally {
	        httpclient.getConnectionManager().shutdown();
	    } 
	    
	    response = line;
	}
	
	/**
	 * Realiza la llamada en background    
	 * 
	 * @param request	Datos a enviar en la llamada
	 * @param handler	Handler encargado de procesar la respuesta	
	 */ 
    protected void makeAsyncHTTPCall(final String request, final Handler handler) {
        new Thread(new Runnable() {
            public void run() {
                try {	
                	// Realiza la llamada
                    call(request);     
                } catch (Exception e) {
                }
                try {
                	// Envia el evento al handler
                	handler.sendEmptyMessage(0);
                } catch (Exception e) {}
            }
        }).start();
    }
    
    /**
     * Load SSL certificate
     * @param certfile
     * @param certtype
     * @param certpass
     */    
    protected void loadClientCertificate(String certfile, String certtype, String certpass) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {                
        keyStore = KeyStore.getInstance(certtype);
        
        AssetManager assetManager = App.getContext().getAssets();
        InputStream is = null;
        
		try {
			is = assetManager.open(certfile);
		} catch (IOException e) {
			e.printStackTrace();
		}
			
		char[] password;
			
		if (certpass != null) {
			password = certpass.toCharArray();
		} else {
			password = null;
		}        	
        keyStore.load(is, password);
    }
    
    /**
     * Devuelve un cliente HTTP configurado con el keystore actual
     * @return Cliente HTTP
     */
    private HttpClient getHttpClient() {    	
    	
    	// Si da algun error lo monta por defecto
    	DefaultHttpClient ret;
    	  	
        try {
        	if (keyStore == null) {
        		// Si no existe lo crea como uno vacio        		
        		keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        		keyStore.load(null, null);        		
        	}
        	
        	// Create a socket that can use certificates stored in keystore
			MySSLSocketFactory sf = new MySSLSocketFactory(keyStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            
            HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            
            HttpConnectionParams.setConnectionTimeout(params, HTTP_CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, HTTP_SOCKET_TIMEOUT);

    	    // Register the HTTP and HTTPS Protocols. For HTTPS, use our custom SSLSocketFactory
    	    SchemeRegistry registry = new SchemeRegistry();            	    
    	    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    	    registry.register(new Scheme("https", sf, 443));            	    

    	    ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            ret = new DefaultHttpClient(ccm, params);
            
        } catch (Exception e) {
            // Si da un error crea un cliente por defecto
        	ret =  new DefaultHttpClient();            
        } 
    	
    	return ret;
    }
    
    /**
     * Asigna la variable utilizada para enviar el POST
     * en caso de no hacerlo se hara directamente con el texto
     * 
     * @param variable	Variable que se envia con POST
     */
    protected void setPostVariable(String variable) {
    	postVariable = variable;
    }
    
    /**
     * Devuelve la respuesta
     * 
     * @return Cadena con la respuesta
     */
    protected String getResponse() {    	
		return response;
    } 
}
