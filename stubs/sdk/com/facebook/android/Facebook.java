// Stand-in for the Facebook SDK's session, with no sign-in service: authorize starts sign-in as an
// activity for result, and authorizeCallback completes it from the result that activity returns
// (RESULT_OK with "access_token" and "expires_in" seconds, 0 for never; RESULT_OK with "error";
// RESULT_CANCELED). Dialogs complete with what they were given.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {
	static public final int AUTHORIZE_ACTIVITY_RESULT_CODE = 32665;
	static public final String AUTHORIZE_ACTION = "com.facebook.android.AUTHORIZE";

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public interface ServiceListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(Error e);
	}

	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;
	private DialogListener authorizeListener = null;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		authorizeListener = listener;
		Intent intent = new Intent(AUTHORIZE_ACTION);
		intent.putExtra("client_id", appId);
		intent.putExtra("scope", String.join(",", permissions));
		activity.startActivityForResult(intent, AUTHORIZE_ACTIVITY_RESULT_CODE);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != AUTHORIZE_ACTIVITY_RESULT_CODE || authorizeListener == null) {
			return;
		}
		DialogListener listener = authorizeListener;
		authorizeListener = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		} else if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onError(new DialogError("sign-in failed"));
		} else if (data.hasExtra("error")) {
			listener.onFacebookError(new FacebookError(data.getStringExtra("error")));
		} else {
			accessToken = data.getStringExtra("access_token");
			long expiresIn = Long.parseLong(data.getStringExtra("expires_in"));
			accessExpires = expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000;
			listener.onComplete(data.getExtras());
		}
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		// The listener is called before dialog returns, with no dialog shown, where the SDK shows
		// a web dialog and calls back only once the user acts on it.
		listener.onComplete(new Bundle(parameters));
	}

	/**
	 * No service can extend the token here, so the session stays as it is and true is returned.
	 */
	public boolean extendAccessTokenIfNeeded(Context context, ServiceListener listener) {
		return true;
	}

	public void logout(Context context) {
		accessToken = null;
		accessExpires = 0;
	}
}
