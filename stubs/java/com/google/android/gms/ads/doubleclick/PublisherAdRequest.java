// Stand-in for the Ad Manager part of the AdMob SDK: a test-mode ad network with no network use.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

/**
 * Ad Manager request; it shares AdRequest, so PublisherInterstitialAd can load it.
 */
public class PublisherAdRequest extends AdRequest {

    public static class Builder extends AdRequest.Builder {
        @Override
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        @Override
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
