/*
 * Lets the user share a finished session's score to their feed through the Facebook SDK. The
 * UiLifecycleHelper is created in onCreate with a status callback and must receive every lifecycle
 * call and activity result. Session state changes flow into onSessionStateChange, which switches
 * between the login button and the share button. Sharing goes from the share button through a
 * yes/no dialog to publishStory; if the publish permission is missing, publishStory requests it
 * first and the post resumes once the token is updated. The caller must pass in the session
 * through setUserSession before the share text is built.
 */
package com.quameria.bedchampslib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quameria.bedchampslib.App;
import com.quameria.bedchampslib.R;
import com.quameria.bedchampslib.dialog.DialogYesNo;
import com.quameria.lib.Helper;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FBFragment extends Fragment {

	/**
	 * Chooses which of the login button, share button and status text setFBControlVisibility
	 * shows.
	 */
	public enum Show{
		Login_Publish,
		Published_Err,
		Published_OK,
        Publishing,
		Invisible	
	}
	
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	/**
	 * Set when publishStory had to request the publish permission. onSessionStateChange clears it
	 * and retries the post once the token is updated. It is saved under PENDING_PUBLISH_KEY so it
	 * survives recreation.
	 */
	private boolean pendingPublishReauthorization = false;
	/**
	 * True from the dialog's yes until the next onActivityResult, so that result does not reset
	 * the controls to the login/share state.
	 */
	private boolean publishing=false;
	private UiLifecycleHelper uiHelper;
	private static final String TAG="FBFragment";
	/**
	 * The one permission publishStory needs. It is checked against the session's granted list with
	 * Helper.isSubsetOf.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	private boolean isLoggedIn =false;
	private LoginButton authButton;
	private Button shareButton;
	private TextView tvFBMessage;
	private com.quameria.bedchampslib.Session userSession;
	/**
	 * Filled asynchronously by the login button's user-info callback. Until then it is empty, so
	 * the share text can begin with an empty name.
	 */
	private String fbUserName="";
	
	public FBFragment() {
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fb_login_button, container, false);
		
		tvFBMessage=(TextView)view.findViewById(R.id.TextViewFBMessage);
		authButton = (LoginButton) view.findViewById(R.id.FBAuthButton);
	    // Binding the button to this fragment sends the login result to this fragment's
	    // onActivityResult.
	    authButton.setFragment(this);
	    authButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
	         @Override
	         public void onUserInfoFetched(GraphUser user) {
	          
	        	if (user!=null){
	        		fbUserName=user.getFirstName();
	        	}
	        	 
	         }
	     });
	    
	    shareButton = (Button) view.findViewById(R.id.shareButton);
	    shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openPublishMessageDialog();
				
			}
		});
	    
	    // Restores only the pending flag; onResume refreshes the login state itself.
	    if (savedInstanceState != null) {
	        pendingPublishReauthorization = 
	            savedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false);
	    }
		
		return view;
	}
	
	
	
	/**
	 * A field initializer, so the callback exists before onCreate passes it to UiLifecycleHelper.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	        onSessionStateChange(session, state, exception);
	    }
	};
	
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
	    // Any opened state counts as logged in. Only OPENED_TOKEN_UPDATED, which follows the
	    // permission request, starts the deferred post. The flag is cleared first so that post
	    // runs only once.
	    if (state.isOpened()) {
	    	isLoggedIn =true;
	    	setFBControlVisibility(Show.Login_Publish);	    	   	    	
	    	
	        if (pendingPublishReauthorization && 
	                state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
	            pendingPublishReauthorization = false;
	            publishStory();            
	        }
	    } else if (state.isClosed()) {
	    	// A closed state clears the login flag but leaves the controls as they are.
	    	isLoggedIn = false;	    	
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	
	    // Must come before every other uiHelper call, because the later lifecycle methods forward
	    // to it.
	    uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
	    super.onResume();

	    // Trigger the session state change if the session is already open or closed.
	    Session session = Session.getActiveSession();
	    // A session opened or closed while the fragment was paused would not otherwise reach
	    // onSessionStateChange, so its current state is pushed through once on resume.
	    if (session != null &&
	           (session.isOpened() || session.isClosed()) ) {
	        onSessionStateChange(session, session.getState(), null);
	    }

	    uiHelper.onResume(); 
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    uiHelper.onActivityResult(requestCode, resultCode, data);	
	    
	    // A result that arrives while a post is under way leaves the Publishing message showing.
	    // The flag is cleared either way, so only the first result after yes is skipped.
	    if (!publishing)
	    	setFBControlVisibility(Show.Login_Publish);
	    publishing=false;
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    uiHelper.onPause();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putBoolean(PENDING_PUBLISH_KEY, 
	        pendingPublishReauthorization);
	    uiHelper.onSaveInstanceState(outState);
	}
	
	private void publishStory() {
	    Session session = Session.getActiveSession();
	
	    // Does nothing when there is no active session.
	    if (session != null){
	    	// Get permission
	        List<String> permissions = session.getPermissions();
	        // If the publish permission is missing, the post is marked pending and the permission
	        // is requested. The post then resumes in onSessionStateChange when the token update
	        // arrives, not here.
	        if (!Helper.isSubsetOf(PERMISSIONS, permissions)) {
	            pendingPublishReauthorization = true;
	            Session.NewPermissionsRequest newPermissionsRequest = new Session
	                    .NewPermissionsRequest(this, PERMISSIONS);
	        session.requestNewPublishPermissions(newPermissionsRequest);
	        return;
	        }
	
	        // The feed post carries a fixed name and link, with the score text from getMessage as
	        // its description.
	        Bundle postParams = new Bundle();
	        postParams.putString("name", App.APPNAME);
	        postParams.putString("description", getMessage());        
	        postParams.putString("link", App.WEBSITE);
	       
	        Request.Callback callback= new Request.Callback() {
	            public void onCompleted(Response response) {

	            	// The returned id is read only so that a JSON error gets logged. The outcome
	            	// shown depends only on response.getError().
	            	GraphObject graphObject = response.getGraphObject();
	            	if (graphObject != null) {
	            		JSONObject graphResponse = graphObject.getInnerJSONObject();
	            		try {
	            			graphResponse.getString("id");
	            		} catch (JSONException e) {
	            			Log.i(TAG, "JSON error "+ e.getMessage());
	            		}
	            	}
	                FacebookRequestError error = response.getError();
	                if (error != null) {
	                	setFBControlVisibility(Show.Published_Err);
	                } else {
	                	setFBControlVisibility(Show.Published_OK);
	                }
	            }
	        };
	
	        Request request = new Request(session, "me/feed", postParams, 
	                              HttpMethod.POST, callback);
	
	        // Runs off the UI thread; the callback updates the controls when the request finishes.
	        request.executeAsync();
	    } 
	    
	}
	
	public void setFBControlVisibility(Show show){
		
		String msg="";
		
		// When the cached flag is false, the active session is checked again, so a login made
		// elsewhere is picked up. A true flag is not checked again.
		if (!isLoggedIn)
			isLoggedIn =isLoggedIn();
		
		// Login_Publish shows exactly one of the two buttons, depending on the login state.
		if (show==Show.Login_Publish){
			if (!isLoggedIn){
				authButton.setVisibility(View.VISIBLE);
				shareButton.setVisibility(View.INVISIBLE);
				tvFBMessage.setVisibility(View.GONE);
			}else{
				
				authButton.setVisibility(View.INVISIBLE);
				shareButton.setVisibility(View.VISIBLE);
				tvFBMessage.setVisibility(View.GONE);
			}
		}else if (show==Show.Invisible){
			
			authButton.setVisibility(View.INVISIBLE);
			shareButton.setVisibility(View.INVISIBLE);
			tvFBMessage.setVisibility(View.GONE);
		}else if (show==Show.Published_OK || show==Show.Published_Err || show==Show.Publishing){
			authButton.setVisibility(View.INVISIBLE);
			shareButton.setVisibility(View.INVISIBLE);
			tvFBMessage.setVisibility(View.VISIBLE);
			
			switch (show){
			case Published_Err:
				msg=getString(R.string.msg_fb_score_post_failed);
				break;
			case Published_OK:
				msg=getString(R.string.msg_fb_score_posted);
				break;
			case Publishing:
				msg=getString(R.string.msg_fb_score_posting);
				break;
			default:
				break;
			}
			tvFBMessage.setText(msg);
		}
		
	}
	
    private boolean isLoggedIn() {
        Session session = Session.getActiveSession();
        return (session != null && session.isOpened());
    }
    
    private String getMessage(){
    	
    	// The duration is multiplied by 1000 before formatting, so getDuration is treated as
    	// seconds. The first three array entries are printed as two-digit fields separated by
    	// colons.
    	long [] time=Helper.getFormatedStopwatchTime(userSession.getDuration()*1000L);    	
		    	
    	// setUserSession must have been called first, because userSession is dereferenced here.
    	String msg=fbUserName+" is BedChamp! "+fbUserName+" achieved score: "+userSession.getPoints()+", elapsed time: "+
    				String.format("%02d:%02d:%02d",time[0],time[1],time[2])+", average activity: "+userSession.getActivity()+
    				", average noise: "+userSession.getSound()+"dB."+" Try to beat me!";
		
    	return msg;
    }
    
    public void setUserSession(com.quameria.bedchampslib.Session session){
    	userSession=session;
    }
    
    private  void openPublishMessageDialog() {
	
		// The dialog previews the same text that getMessage builds for the post.
		DialogYesNo dw=new DialogYesNo(getActivity(),getString(R.string.title_publish_message_on_fb),getMessage());
		dw.setOnButtonClickListener(new DialogYesNo.OnButtonClickListener() {
			
			@Override
			public void OnButtonClick(boolean isYes) {
				if (isYes){
                    // Publishing is shown before the asynchronous post starts. A no answer changes
                    // nothing.
                    publishing=true;
                    setFBControlVisibility(Show.Publishing);
					publishStory();
                }
			}
		});
		dw.show();					
	}
}
