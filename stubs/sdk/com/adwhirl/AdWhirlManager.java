// Stand-in for the AdWhirl SDK: keeps how long a fetched configuration stays valid.
package com.adwhirl;

public class AdWhirlManager {
	static public long configExpireTimeout = 0;

	static public void setConfigExpireTimeout(long timeout) {
		configExpireTimeout = timeout;
	}
}
