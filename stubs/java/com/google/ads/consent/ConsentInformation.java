// Stand-in for the ads consent SDK: keeps the status on the device. No network use.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The stored consent status (UNKNOWN until set). The user's location is always unknown.
 */
public class ConsentInformation {
    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("consent_standin", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString("status", status.name()).apply();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    /**
     * Reports the stored status, posted to the main looper.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        // Ignores the publisher ids and never calls onFailedToUpdateConsentInfo, whereas the SDK
        // asks its server and can fail.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }
}
