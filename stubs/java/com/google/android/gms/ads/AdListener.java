// Stand-in for the AdMob SDK: a test-mode ad network with no network use.
package com.google.android.gms.ads;

/**
 * Ad events; every callback is empty so listeners override only what they need.
 */
public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
