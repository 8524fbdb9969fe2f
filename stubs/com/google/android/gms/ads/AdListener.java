/*
 * Stand-in for the ad service's ad listener, which can't be had here. Nothing calls it: no ad ever loads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
