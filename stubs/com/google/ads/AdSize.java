/* Stand-in for the ad service's banner sizes (not the real ad SDK). */
package com.google.ads;

public final class AdSize {
    public static final AdSize a = new AdSize();
    public static final AdSize c = new AdSize();
    public static final AdSize d = new AdSize();
}
