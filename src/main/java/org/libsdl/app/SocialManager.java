/*
 * Bridges native SDL code to the Facebook Android SDK through string commands and a shared table
 * of string keys and values. The native-facing static methods queue command names such as "fbauth"
 * or "fbrequest" on a Handler. getMessage later runs the matching SDK call on that handler's
 * thread. Inputs for each call (permissions, dialog or request parameters, the app ID) are read
 * from the config map, and results and tokens are written back into it. Outcomes are reported to
 * native code as messageToNative strings that start with "FB:". initialise must run first, because
 * it creates the config map and turns the module on.
 */
package org.libsdl.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

public class SocialManager {

	/**
	 * Holds both settings supplied from outside and results written back by the callbacks; it is
	 * created in initialise, so config calls made before that have no map to use.
	 */
	private static  HashMap<String,String>	configmap;

	static  final int COMMAND_SOCMANAGER_MESSAGE = 4;
	/**
	 * Turned on by initialise and can then be switched by the "enable" config key; while it is
	 * false, SocInit and the FB* entry points queue nothing.
	 */
	private static  boolean					enabled = false;

	private static  SDLActivity				activity;
	private static  FrameLayout				mainLayout;

	/**
	 * Created lazily by createFB from the "FBAppID" value present at first use, so later changes
	 * to that key do not affect the existing instance.
	 */
	private static  Facebook				facebook = null;
	private static  AsyncFacebookRunner 	asyncRunner = null;
	
	// Handler of queued commands
	static Handler commandHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
			// arg1 selects the kind of command; obj carries the command name that getMessage
			// dispatches on.
			switch( msg.arg1 ) {
	        case COMMAND_SOCMANAGER_MESSAGE:
				SocialManager.getMessage((String)msg.obj);
				break;
			}	            
	    }
	};
	
	//send a message to the SDL code
	public static native void messageToNative(String msg);
    public static native void initSocialFunctionPointers();
	
	//queue a command on the handler
	static void sendCommand(String msg, long at_time) {
		Message message = commandHandler.obtainMessage();
		
		message.arg1 = COMMAND_SOCMANAGER_MESSAGE;
		message.obj = msg;
		
		// at_time is a delay in milliseconds; zero or a negative value posts the message at once.
		if( at_time > 0 )
			commandHandler.sendMessageDelayed(message, at_time);
		else
			commandHandler.sendMessage(message);
	}
		
	public static void SocInit()
	{
		if( enabled ) {
			sendCommand("fbinit",0);
		}
	}
	
	public static synchronized void SocSetConfigParam(String param, String value)
	{
		configmap.put(param,value);
		
		// Every key is stored first; "enable" is also parsed as an integer, so "0" disables and
		// any other number such as "2" enables, while non-numeric text makes parseInt throw after
		// the value is already stored.
		if( param.equals("enable") ) {
			int e = Integer.parseInt(value);
			enabled = (e!=0);
		}
	}
	
	public static synchronized String SocGetConfigParam(String param)
	{
		String result = configmap.get(param);
		
		// Missing keys come back as an empty string rather than null, so callers can use length()
		// or equals() on the result directly.
		if( result == null ) result = "";
		return result;
	}
	
	public static void FBRequest() {
		if( enabled )
			sendCommand("fbrequest",0);
	}
	
	public static void FBDialog() {
		if( enabled ) 
			sendCommand("fbdialog",0);
	}
	
	public static void FBLogin() {
		if( enabled ) 
			sendCommand("fbauth",0);
	}
	
	public static void FBLogout() {
		if( enabled ) 
			sendCommand("fblogout",0);
	}
	
	/**
	 * The activity must forward its results here so the SDK can finish a login started by
	 * authorize; results are ignored until a Facebook object exists.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {	
		if( facebook != null ) {
			facebook.authorizeCallback(requestCode, resultCode, data);
		}
	}
	
	//Initialise plugin
	public static void initialise(SDLActivity act, FrameLayout mainlay)
	{
		//register module with SDL layer
		enabled = true;
			
		activity = act;
		mainLayout = mainlay;
		
		configmap = new HashMap<String,String>();
		
		initSocialFunctionPointers();
	}
		
	public static void terminate()
	{
	}
	
	static void createFB()
	{
		if( facebook == null ) {
			facebook = new Facebook( SocGetConfigParam("FBAppID") );
		}	
	}
	
	static void createAsync()
	{
		createFB();
		// The runner wraps the single Facebook instance, which createFB makes sure exists first.
		if( asyncRunner == null ) {
			asyncRunner = new AsyncFacebookRunner(facebook);
		}
	}
	
	static void setAccessToken()
	{
		createFB();
		String acessToken = SocGetConfigParam("FBAccessToken");
		String acessExpires = SocGetConfigParam("FBAccessExpires");
		
		// Empty values, as written by storeAccessToken when there is no token, leave the SDK's
		// current token and expiry unchanged.
		if( acessToken != null && acessToken.length() > 0 ) {
			facebook.setAccessToken(acessToken);
		}
		if( acessExpires != null && acessExpires.length() > 0 ) {
			long expires = 0;
			// The stored expiry is the decimal text written by storeAccessToken, parsed back into
			// the long that the SDK expects.
			if( acessExpires.length() > 0 ) expires = Long.parseLong(acessExpires);
			facebook.setAccessExpires(expires);
		}
	}
	
	static boolean storeAccessToken()
	{
		boolean isloggedin = false;
		String accesstoken = facebook.getAccessToken();
		long accessexpires = facebook.getAccessExpires();
		// A null token counts as logged out and clears both keys to empty strings, so a later
		// setAccessToken restores nothing.
		if( accesstoken != null ) {
			isloggedin = true;
			SocSetConfigParam("FBAccessToken", accesstoken);
			SocSetConfigParam("FBAccessExpires",String.valueOf(accessexpires));
		}
		else {
			isloggedin = false;
			SocSetConfigParam("FBAccessToken", "");
			SocSetConfigParam("FBAccessExpires", "");
		}
		return isloggedin;
	}
	
	// add named parameters to a bundle
	static Bundle expandParams(String[] plist, int i0) 
	{
		Bundle b = new Bundle();
		// Walks name/value pairs: the extra i++ in the body plus the loop's own step move ahead by
		// two. For {"feed","to","123","message"} with i0=1 it stores to=123, then reaches index 3,
		// which has no following value, so "message" is dropped.
		for( int i=i0; i<plist.length; i++ ) {
			if( i < (plist.length-1) )
				 b.putString(plist[i], plist[i+1]);
			i++;
		}
		return b;
	}

	
	//Message Handler
	public static void getMessage(String msg)
	{		
		/////////////////////////////////////////////////////////////
		// FB Authorise user
		if( msg == "fbauth" ) 
		{
			createFB();
			// A value of "1" shows the login dialog even when the current session is still valid.
			boolean forcelogin = SocGetConfigParam("FBForeceLogin").equals("1");
			if( forcelogin || !facebook.isSessionValid() ) 
			{
				String permstring = SocGetConfigParam("FBPermissions");
				String[] permissions = new String[] {""};
				// SocGetConfigParam never returns null, so an unset key splits into a single empty
				// permission.
				if( permstring != null ) permissions = permstring.split(",");
				
				// Results arrive through the listener; on completion the new token is saved into
				// the config map before native code is sent AuthComplete and LoggedIn.
				facebook.authorize(activity,permissions,new Facebook.DialogListener() {
		            public void onCancel() { 
		            	SocialManager.messageToNative("FB:AuthCancel"); 
		            }
		            public void onComplete(Bundle values) {
		            	if( storeAccessToken() ) {
		            		SocialManager.messageToNative("FB:AuthComplete");
		            		SocialManager.messageToNative("FB:LoggedIn");
		            	}
		            	else {
		            		SocialManager.messageToNative("FB:AuthError");
		            	}
		            }
		            public void onError(DialogError e) { 
		            	SocialManager.messageToNative("FB:AuthError");
		            }
	                public void onFacebookError(FacebookError error) { //FBError
	                    SocialManager.messageToNative("FB:AuthFBError");
	                }
	            });					
			} 
			else { //already logged in
            	SocialManager.messageToNative("FB:LoggedIn");
			}
		}
		
		/////////////////////////////////////////////////////////////
		// FB Dialog
		else if( msg == "fbdialog" ) 
		{
			// Cleared first so native code never reads a result left over from an earlier dialog.
			SocSetConfigParam("FBLastDialogResult", "");
				
			// The expected form is "action|name|value|...": element 0 names the dialog and the
			// rest become the parameter bundle.
			String request = SocGetConfigParam("FBDialogParams");
			if( request.length() > 0 ) {
				String[] params = request.split("\\|");
				// A request such as "|" splits into an empty array, because trailing empty strings
				// are removed, and is reported as invalid.
				if( params.length > 0 ) {
					createFB();
					Bundle pars = expandParams(params,1);
					facebook.dialog(activity, params[0], pars,
							new Facebook.DialogListener() {
				                public void onComplete(Bundle values) {
					         		String result = "";
					        		for (String key : values.keySet()) {
					        		    Object o = values.get(key);
					        		    // Joins every returned entry as key=value separated by
					        		    // "&", so entries post_id=7 and x=1 give "post_id=7&x=1"
					        		    // in the bundle's key order; values are not escaped.
					        		    result += (result.length() != 0 ? "&" : "") + key + "=" + o.toString(); 
					        		}
					        		SocialManager.SocSetConfigParam("FBLastDialogResult",result);
				                	SocialManager.messageToNative("FB:DialogComplete");
					    		}
	
				                public void onFacebookError(FacebookError e) {
				                	SocialManager.messageToNative("FB:DialogFBError");
				                }
				
				                public void onError(DialogError e) {
				                	SocialManager.messageToNative("FB:DialogError");
				                }
	
				                public void onCancel() {
				                	SocialManager.messageToNative("FB:DialogCancel");
				                }
				            });
				}
				else {
					messageToNative("FB:InvalidDialogRequest");
				}
			}
			else {
				messageToNative("FB:InvalidDialogRequest");
			}
		}
		
		/////////////////////////////////////////////////////////////
		// FB Request
		else if( msg == "fbrequest" ) 
		{		
			// The expected form is "graphpath|method|name|value|...", with name/value pairs
			// starting at index 2.
			String request = SocGetConfigParam("FBRequestParams");
			if( request != null ) {
				String[] params = request.split("\\|");
				// An unset key yields "", which splits into one element and so falls through to
				// InvalidRequest.
				if( params.length >= 2 ) {
					createAsync();
					// An empty path or the literal text "null" becomes a null graph path for the
					// runner.
					String graphpath = params[0].equals("null") || params[0].length()==0 ? null : params[0];
					// AsyncFacebookRunner calls the listener from its background thread, so
					// FBLastResult is written and native code is notified from that thread, not
					// from the handler thread.
					asyncRunner.request(	graphpath,
									expandParams(params,2),
									params[1], 
									new AsyncFacebookRunner.RequestListener() {
		                    @Override
		                    public void onComplete(String response, Object state) {
		                    	// The raw response text is stored as it is; native code is only
		                    	// told that it is ready.
		                    	SocialManager.SocSetConfigParam("FBLastResult", response);
		                    	SocialManager.messageToNative("FB:RequestComplete");
		                    }

		                    @Override
		                    public void onIOException(IOException e, Object state) {
		                    	SocialManager.messageToNative("FB:RequestError");
		                    }

		                    @Override
		                    public void onFileNotFoundException(FileNotFoundException e, Object state) {
		                    	SocialManager.messageToNative("FB:RequestError");
		                    }

		                    @Override
		                    public void onMalformedURLException(MalformedURLException e, Object state) {
		                    	SocialManager.messageToNative("FB:RequestError");
		                    }

		                    @Override
		                    public void onFacebookError(FacebookError e, Object state) {
		                    	SocialManager.messageToNative("FB:RequestFBError");
		                    }
		                }, new Object() );
				}
				else {
					messageToNative("FB:InvalidRequest");
				}
			}
			else {
				messageToNative("FB:InvalidRequest");
			}
		}
		
		/////////////////////////////////////////////////////////////
		// FB Logout
		else if( msg == "fblogout" )
		{
			createFB();
			facebook.logout(activity);
			// Records whatever token the SDK reports after logout; a null token clears the stored
			// keys.
			storeAccessToken();
			messageToNative("FB:LoggedOut");
		}
		
		/////////////////////////////////////////////////////////////
		// FB Initialise
		else if( msg == "fbinit" )
		{
			// The stored token and expiry are loaded right after creation so the SDK can judge
			// whether the session needs extending.
			createFB();

			//set the access token
			setAccessToken();
			
			
			// The callback saves the refreshed token and then sends TokenExtended and LoggedIn;
			// errors reported to the callback are ignored.
			if (facebook.extendAccessTokenIfNeeded(activity, new Facebook.ServiceListener() {
		           @Override
		           public void onComplete(Bundle values) {
		        	   SocialManager.storeAccessToken();
		        	   SocialManager.messageToNative("FB:TokenExtended");
		        	   SocialManager.messageToNative("FB:LoggedIn"); //Only get this token if currently logged in so send logged in event now	               
		           }
		           @Override
		           public void onFacebookError(FacebookError e) {}
		           @Override
		           public void onError(Error e) {}
		       }))
		    {
				// When the extension call returns true, a non-empty current token also reports
				// LoggedIn at once, so native code may receive LoggedIn both here and from the
				// callback.
				String at = facebook.getAccessToken();
		    	if( at != null && at.length() > 0 ) {
		            messageToNative("FB:LoggedIn");
		    	}
		    }
		}
	}
	                
}
