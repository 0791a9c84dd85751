/* Stand-in for the ad service's request (not the real ad SDK): carries nothing. */
package com.google.ads;

public class AdRequest {
}
