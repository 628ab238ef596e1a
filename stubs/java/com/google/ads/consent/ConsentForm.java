// Stand-in for the ads consent SDK: keeps the status on the device. No network use.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Consent form: a list dialog with the options the builder enabled. A pick stores its status
 * (ad-free stores none); cancelling reports UNKNOWN.
 */
public class ConsentForm {
    private final Context context;
    private final ConsentFormListener listener;
    private final List<String> labels;
    /** Status of each label; null for ad-free. */
    private final List<ConsentStatus> statuses;

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        labels = builder.labels;
        statuses = builder.statuses;
    }

    public void load() {
        // Reports the form loaded on the next main-looper turn without fetching anything, so
        // onConsentFormError is never called; the SDK first loads the form page over the network
        // and can fail.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormLoaded();
            }
        });
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Ad consent")
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConsentStatus status = statuses.get(which);
                        if (status != null) {
                            ConsentInformation.getInstance(context).setConsentStatus(status);
                        }
                        listener.onConsentFormClosed(status == null ? ConsentStatus.UNKNOWN : status, status == null);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onConsentFormClosed(ConsentStatus.UNKNOWN, false);
                    }
                })
                .show();
        listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;
        private final List<String> labels = new ArrayList<>();
        private final List<ConsentStatus> statuses = new ArrayList<>();

        /**
         * The policy link is not shown by the stand-in.
         */
        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return withOption("Personalized ads", ConsentStatus.PERSONALIZED);
        }

        public Builder withNonPersonalizedAdsOption() {
            return withOption("Non-personalized ads", ConsentStatus.NON_PERSONALIZED);
        }

        public Builder withAdFreeOption() {
            return withOption("Ad-free", null);
        }

        private Builder withOption(String label, ConsentStatus status) {
            labels.add(label);
            statuses.add(status);
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
