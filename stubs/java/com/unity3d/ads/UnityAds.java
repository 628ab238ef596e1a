// Stand-in for the Unity Ads SDK: a test-mode ad network with no network use.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Every placement is ready once initialized; a show reports start then a completed finish,
 * posted to the main looper.
 */
public class UnityAds {

    public enum FinishState {
        COMPLETED
    }

    public enum UnityAdsError {
    }

    private static IUnityAdsListener listener;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
        listener = adsListener;
    }

    public static boolean isInitialized() {
        return listener != null;
    }

    public static boolean isReady(String placementId) {
        return isInitialized();
    }

    public static void show(Activity activity, final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsStart(placementId);
                // Finish follows start at once; the SDK reports it only when the ad has finished
                // playing or been skipped.
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }
}
