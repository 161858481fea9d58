// Stand-in for the AdWhirl SDK: keeps the targeting keywords and the test mode.
package com.adwhirl;

public class AdWhirlTargeting {
	static public String keywords = null;
	static public boolean testMode = false;

	static public void setKeywords(String words) {
		keywords = words;
	}

	static public void setTestMode(boolean mode) {
		testMode = mode;
	}
}
