// Stand-in for the Facebook SDK: a sign-in or dialog that failed before the service answered.
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
