/* Stand-in for the ad service's banner sizes (not the real ad SDK), in dp. */
package com.google.ads;

public final class AdSize {
    public static final AdSize a = new AdSize(320, 50);
    public static final AdSize c = new AdSize(468, 60);
    public static final AdSize d = new AdSize(728, 90);

    final int width;
    final int height;

    private AdSize(int width, int height) {
	this.width = width;
	this.height = height;
    }
}
