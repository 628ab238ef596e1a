// Stand-in for the Ad Manager part of the AdMob SDK: a test-mode ad network with no network use.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Ad Manager interstitial: behaves as InterstitialAd, whose loadAd takes a PublisherAdRequest.
 */
public class PublisherInterstitialAd extends InterstitialAd {

    public PublisherInterstitialAd(Context context) {
        super(context);
    }
}
