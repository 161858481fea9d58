// Stand-in for the Facebook SDK's graph requests, with no service: while the session is valid a
// request is answered with a JSON of its path, method and params, else with a Facebook error.
package com.facebook.android;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook fb) {
		facebook = fb;
	}

	public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener, Object state) {
		// Unlike the SDK's runner, which makes the request on a new thread, this stub calls the
		// listener on the caller's thread before request returns.
		if (!facebook.isSessionValid()) {
			listener.onFacebookError(new FacebookError("no valid session"), state);
			return;
		}
		try {
			JSONObject params = new JSONObject();
			for (String key : parameters.keySet()) {
				params.put(key, parameters.getString(key));
			}
			JSONObject response = new JSONObject();
			response.put("path", graphPath != null ? graphPath : JSONObject.NULL);
			response.put("method", httpMethod);
			response.put("params", params);
			listener.onComplete(response.toString(), state);
		} catch (JSONException e) {
			listener.onIOException(new IOException(e), state);
		}
	}
}
