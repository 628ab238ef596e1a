/*
 * Subscription offer screen opened after the splash, with a native ad and a purchase button backed
 * by PurchaseManager. The button can start a purchase only after onBillingInitialized has set
 * purchaseReady. The close button appears after 1.5 seconds, and back is ignored until then.
 * Closing either just finishes, when the "id" extra was true, or opens MainActivity and shows an
 * interstitial on the way out: SplashActivity's Google ad first, else a Unity ad if one is ready.
 * A completed purchase sets the purchased and premium flags, adds 999 credits and opens
 * MainActivity.
 */
package com.allelix.translator.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import billing.inapp.play.store.library.PurchaseDetails;
import billing.inapp.play.store.library.PurchaseManager;

import com.allelix.translator.R;
import com.allelix.translator.adapter.SettingConfigs;
import com.allelix.translator.util.AdHelper;
import com.allelix.translator.util.AppPrefs;
import com.allelix.translator.util.AppUtils;
import com.unity3d.ads.UnityAds;

/**
 * For Vip Member purpose
 */
public class VipActivity extends Activity implements PurchaseManager.BillingCallback {
    private PurchaseManager billingProcessor;
    /**
     * Set true only in onBillingInitialized(); until then the purchase button shows a toast instead.
     */
    private boolean purchaseReady = false;
    private Button purchaseButton;
    private ImageView closeButton;
    ProgressDialog loadingDialog;

    /**
     * Read from the boolean "id" extra; true makes close and back simply finish, without opening
     * MainActivity or showing an ad.
     */
    boolean finishOnExit = false;
    /**
     * Set true by the 1.5 second timer in onCreate; until then onBackPressed does nothing.
     */
    boolean delayElapsed = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PurchaseManager gets the result first; only results it does not claim go to the default
        // handling.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if(delayElapsed) {
                if(finishOnExit)
                    finish();
                else {
                    // The dialog covers the switch to MainActivity and the ad; onDestroy dismisses
                    // it.
                    showLoadingDialog();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    try {
                        // Unity is tried only when neither Google interstitial is loaded and its
                        // placement reports ready; finish runs whether or not any ad was shown.
                        if(!SplashActivity.showInterstitialIfLoaded()) {
                            if (UnityAds.isInitialized()) {
                                if (UnityAds.isReady(getString(R.string.INTER_UNI))) {
                                    UnityAds.show(this, getString(R.string.INTER_UNI));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.vip_activity);
        AppUtils.setStatusBarColor(this, R.color.status_bar);

        purchaseButton = findViewById(R.id.bt_start_free_trial);
        closeButton = findViewById(R.id.bt_close_free_trial);
        try {
            LinearLayout ln = findViewById(R.id.lnNative);
            AdHelper.loadNativeAd(ln, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            delayElapsed = false;
            // Without the extra, finishOnExit keeps its false default, as when SplashActivity
            // opens this screen.
            if (getIntent().hasExtra("id")) {
                finishOnExit = getIntent().getBooleanExtra("id", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        closeButton.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                delayElapsed = true;
                closeButton.setVisibility(View.VISIBLE);
            }
        }, 1500L);
        // Applied before billing setup, so a billing failure cannot skip it.
        applyMoreGameConfigOnce();
        try {
            billingProcessor = PurchaseManager.create(this, getString(R.string.BASE64), this);
            billingProcessor.initialize();
            purchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Until onBillingInitialized runs, a tap only shows a toast and no purchase
                    // flow starts.
                    if (purchaseReady) {
                        billingProcessor.purchase(VipActivity.this, getString(R.string.ID_SUBSCRIPTION));
                    } else {
                        Toast.makeText(getApplicationContext(), "Unable to initiate purchase", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(finishOnExit)
                        finish();
                    else {
                        showLoadingDialog();
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        try {
                            if(!SplashActivity.showInterstitialIfLoaded()) {
                                if (UnityAds.isInitialized()) {
                                    if (UnityAds.isReady(getString(R.string.INTER_UNI))) {
                                        UnityAds.show(VipActivity.this, getString(R.string.INTER_UNI));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        try {
            // Dismisses the dialog before the activity goes away, so its window does not stay
            // attached to a destroyed activity.
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when PurchaseManager.create threw in onCreate, so there is nothing to release.
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }

    private void applyMoreGameConfigOnce() {
        try {
            // The config is copied only while the stored value is "false"; once another value is
            // saved, later config changes are ignored here. For example, stored "false" and config
            // "x" saves "x", and a later config of "y" leaves "x" in place.
            if (AppPrefs.getMoreGame(this).equals("false")) {
                String str = SettingConfigs.getInstance().getConfig().getString("config_moregame");
                if (!str.equals("false")) {
                    AppPrefs.setMoreGame(this, str);
                } else {
                    AppPrefs.setMoreGame(this, "false");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoadingDialog() {
        try {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setIcon(R.drawable.icon);
            loadingDialog.setTitle("Loading data...");
            loadingDialog.setMessage("Please wait");
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProductPurchased(String productId, PurchaseDetails details) {
        try {
            Toast.makeText(VipActivity.this, "Thanks for your Purchased!", Toast.LENGTH_SHORT).show();

            AppPrefs.setPurchased(this, true);
            AppPrefs.setPremium(this, true);
            // Adds 999 to the stored credit count rather than setting a fixed total, so each
            // purchase callback adds more.
            AppPrefs.setCredits(this, AppPrefs.getCredits(this) + 999);
            finish();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Restoring purchase history clears both flags; nothing in this class sets them back to
        // true except onProductPurchased.
        AppPrefs.setPurchased(this, false);
        AppPrefs.setPremium(this, false);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Toast.makeText(this, "Unable to process billing", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBillingInitialized() {
        purchaseReady = true;
    }
}
