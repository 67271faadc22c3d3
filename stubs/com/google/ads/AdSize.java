// Stand-in for the ad SDK's banner size (com.google.ads); see AdView.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
