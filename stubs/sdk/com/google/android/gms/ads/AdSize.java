// Stand-in for the AdMob SDK: banner sizes in dp; a width of -1 fills the parent.
package com.google.android.gms.ads;

public final class AdSize {
	static public final AdSize BANNER = new AdSize(320, 50);
	/**
	 * The height stays at 50 dp here, where the SDK picks the smart banner's height from the
	 * screen.
	 */
	static public final AdSize SMART_BANNER = new AdSize(-1, 50);
	static public final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
	static public final AdSize LEADERBOARD = new AdSize(728, 90);

	public final int width;
	public final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
