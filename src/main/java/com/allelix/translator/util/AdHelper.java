/*
 * Every public loader ends in loadAd with a chosen AdSize. loadAd hides the container at once when
 * ads are removed; otherwise it swaps in a new AdView and lets the listener show or hide the
 * container by the load result. The request asks for non-personalized ads unless the user
 * consented to personalized ones or is known to be outside the EEA.
 */
package com.allelix.translator.util;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.allelix.translator.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Fills ad containers with a banner ad; the container shows once the ad loads and is hidden when
 * the request fails or ads are removed.
 */
public class AdHelper {
    /** Medium rectangle when large, else a banner. */
    public static void loadNativeAd(LinearLayout container, Context context, boolean large) {
        loadAd(container, context, large ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER);
    }

    /** Large banner when the flag is set, else a banner. */
    public static void loadSmallNativeAd(LinearLayout container, Context context, boolean largeBanner) {
        loadAd(container, context, largeBanner ? AdSize.LARGE_BANNER : AdSize.BANNER);
    }

    /** The drawer header ad, sized as loadNativeAd; inDrawer does not change the ad. */
    public static void loadDrawerNativeAd(LinearLayout container, Context context, boolean large, boolean inDrawer) {
        loadNativeAd(container, context, large);
    }

    /** Network extras that ask for non-personalized ads. */
    public static Bundle buildNonPersonalizedExtras() {
        Bundle bundle = new Bundle();
        bundle.putString("npa", "1");
        return bundle;
    }

    private static void loadAd(final LinearLayout container, Context context, AdSize size) {
        try {
            // Checked first, so for ad-free or VIP users the container is hidden and no AdView is
            // ever added.
            if (AppPrefs.isAdsRemoved(context)) {
                container.setVisibility(View.GONE);
                return;
            }
            AdView adView = new AdView(context);
            adView.setAdSize(size);
            // Every size uses the same NATIVE_G unit id.
            adView.setAdUnitId(context.getString(R.string.NATIVE_G));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Visibility is left as laid out until one of these callbacks runs.
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    container.setVisibility(View.GONE);
                }
            });
            // Clearing first means a repeated call replaces the previous ad instead of stacking a
            // second one.
            container.removeAllViews();
            container.addView(adView);
            // Personalized only with that consent or outside the EEA, as in MainActivity.
            AdRequest.Builder builder = new AdRequest.Builder();
            // Statuses are compared as strings. NON_PERSONALIZED in the EEA adds the extras;
            // UNKNOWN outside the EEA does not, because the location check is false.
            if (!ConsentInformation.getInstance(context).getConsentStatus().toString().equals(ConsentStatus.PERSONALIZED.toString())
                    && ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                builder.addNetworkExtrasBundle(AdMobAdapter.class, buildNonPersonalizedExtras());
            }
            adView.loadAd(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
