// Stand-in for the PlayHaven SDK: the publisher token and secret that its requests use.
package com.playhaven.src.common;

public class PHConfig {
	static public String token = null;
	static public String secret = null;
}
