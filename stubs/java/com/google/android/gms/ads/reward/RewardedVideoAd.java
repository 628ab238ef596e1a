// Stand-in for the AdMob SDK: a test-mode ad network with no network use.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

/**
 * Rewarded video (from MobileAds.getRewardedVideoAdInstance): a full-screen ad that loads and shows
 * as InterstitialAd does; a show plays the whole video and rewards.
 */
public class RewardedVideoAd {
    private InterstitialAd ad = new InterstitialAd(null);
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, PublisherAdRequest request) {
        ad.setAdUnitId(adUnitId);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                listener.onRewardedVideoAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onRewardedVideoAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewardedVideoCompleted();
                // All four events fire together as the ad opens, before it closes; the SDK spreads
                // them over the video's playback.
                listener.onRewarded(new RewardItem());
            }

            @Override
            public void onAdClosed() {
                listener.onRewardedVideoAdClosed();
            }
        });
        ad.loadAd(request);
    }

    public boolean isLoaded() {
        return ad.isLoaded();
    }

    public void show() {
        ad.show();
    }

    /**
     * Drops a loaded ad.
     */
    public void destroy(Context context) {
        ad = new InterstitialAd(context);
    }
}
