/*
 * Splash screen that either sends a VIP user straight to MainActivity or starts loading an
 * interstitial and moves on to VipActivity after three seconds. Remote config values are copied
 * into AppPrefs first, because the provider choice reads the stored AdX ratio. One of two Google
 * interstitial sources is picked at random and loaded; if it fails, its listener loads the other
 * one, and adMobFirst stops a second bounce. The loaded ads sit in static fields so VipActivity
 * can show one through showInterstitialIfLoaded after this screen has finished. On destroy it
 * schedules SettingLevelWork through WorkManager as a one-off job and as a periodic job.
 */
package com.allelix.translator.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.allelix.translator.R;
import com.allelix.translator.adapter.SettingConfigs;
import com.allelix.translator.adapter.SettingLevelWork;
import com.allelix.translator.util.AdHelper;
import com.allelix.translator.util.Analytics;
import com.allelix.translator.util.AppPrefs;
import com.allelix.translator.util.AppUtils;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends AppCompatActivity {
    /**
     * Static so VipActivity can reach it after this activity finishes; null until
     * loadAdMobInterstitial runs, and each call replaces the previous instance.
     */
    public static InterstitialAd interstitialAd;
    public static PublisherInterstitialAd publisherInterstitialAd;
    /**
     * Records which source was tried first, so only the first source's failure triggers the
     * fallback load; chooseInterstitialProvider sets it before any load starts.
     */
    boolean adMobFirst = true;
    /** Holds the timed move to VipActivity, which onDestroy cancels. */
    private final Handler handler = new Handler();

    /**
     * Casts the remote long to int and stores it as the AdMob share used by
     * chooseInterstitialProvider; on any exception the ratio stored earlier stays as it was.
     */
    private void applyAdxConfig() {
        try {
            AppPrefs.setAdxRatio(this, (int) SettingConfigs.getInstance().getConfig().getLong("config_gg_adx"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches store the config string itself, so the stored value always matches the config;
     * a missing or null value throws inside the try and leaves the saved preference unchanged.
     */
    private void applyMoreGameConfig() {
        try {
            String str = SettingConfigs.getInstance().getConfig().getString("config_moregame");
            if (!str.equals("false")) {
                AppPrefs.setMoreGame(this, str);
            } else {
                AppPrefs.setMoreGame(this, "false");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showVersionAndDelayVip(){
        // Fires 3000 ms after onCreate whether or not an ad has loaded, unless the splash is
        // destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, VipActivity.class));
                finish();
            }
        }, 3000L);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            ((TextView) findViewById(R.id.tvVersion)).setText("Version " + packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of loadAdMobInterstitial for the publisher source; the listener loads AdMob only when
     * the publisher was the first choice.
     */
    private void loadPublisherInterstitial() {
        try {
            publisherInterstitialAd = new PublisherInterstitialAd(this);
            publisherInterstitialAd.setAdUnitId(getString(R.string.INTER_M));
            publisherInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // When the publisher was the fallback after AdMob failed, adMobFirst is true
                    // and nothing more is loaded, so at most two load attempts happen per launch.
                    if(!adMobFirst) {
                        loadAdMobInterstitial();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {

                }
            });
            requestPublisherAd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAdMobInterstitial(){
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.INTER_G));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    try {
                        // Loads the publisher ad only when AdMob went first; if AdMob itself was
                        // the fallback, the chain stops here.
                        if(adMobFirst) {
                            loadPublisherInterstitial();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {

                }
            });
            requestAdMobAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void chooseInterstitialProvider(){
        Random random = new Random();
        // nextInt(100) gives 0 to 99 and the test is inclusive, so a ratio of 30 picks AdMob for
        // values 0 to 30, about 31 of 100 launches; a ratio of 0 still picks it 1 time in 100, and
        // 99 or more always picks it.
        boolean adMobChosen = random.nextInt(100) <= AppPrefs.getAdxRatio(this);
        if(adMobChosen) {
            adMobFirst = true;
            loadAdMobInterstitial();
        }else {
            adMobFirst = false;
            loadPublisherInterstitial();
        }
        // Unity Ads is set up whichever Google source was chosen, so VipActivity has a third
        // interstitial to fall back on.
        initUnityAds();
    }

    /**
     * Initializes Unity Ads with a randomly chosen game id.
     */
    private void initUnityAds(){
        try {
            // With ads removed Unity is never initialized, so VipActivity's UnityAds.isInitialized
            // check fails and no Unity ad is shown.
            if (!AppPrefs.isAdsRemoved(this)) {
                String gameId = new Random().nextBoolean() ? getString(R.string.GAME_ID) : "YOUR_UNITY_GAME_ID";
                UnityAds.initialize(this, gameId, new IUnityAdsListener() {
                    @Override
                    public void onUnityAdsReady(String s) {
                    }

                    @Override
                    public void onUnityAdsStart(String s) {
                    }

                    @Override
                    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                        try {
                            // Only the interstitial placement is logged as an interstitial view;
                            // every other placement is counted as a video view.
                            if (placementId.equals(getString(R.string.INTER_UNI))) {
                                Analytics.logEvent(SplashActivity.this, "ads_view_inter_unity", "position", SplashActivity.this.getClass().getSimpleName());
                            } else
                                Analytics.logEvent(SplashActivity.this, "ads_view_video_unity", "position", SplashActivity.this.getClass().getSimpleName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

                    }

                }, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Load ads
     */
    private void requestPublisherAd() {
        try {
            // When ads are removed no request is sent, so the listener never fires and the
            // fallback to the other source never starts.
            if (!AppPrefs.isAdsRemoved(this)) {
                PublisherAdRequest adRequest = null;
                String statusConsent = ConsentInformation.getInstance(this).getConsentStatus().toString();
                // A personalized request is built when consent is PERSONALIZED or the device is
                // known to be outside the EEA; otherwise the AdMob extras bundle marks the request
                // as non-personalized. The statuses are compared by their toString values.
                if (statusConsent.equals(ConsentStatus.PERSONALIZED.toString())
                        || !ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                    adRequest = new PublisherAdRequest.Builder().build();
                } else {
                    adRequest = new PublisherAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, AdHelper.buildNonPersonalizedExtras()).build();
                }
                // Loading is asynchronous; success or failure arrives later at the listener set in
                // loadPublisherInterstitial.
                publisherInterstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestAdMobAd() {
        try {
            if (!AppPrefs.isAdsRemoved(this)) {
                AdRequest adRequest = null;
                String statusConsent = ConsentInformation.getInstance(this).getConsentStatus().toString();
                if (statusConsent.equals(ConsentStatus.PERSONALIZED.toString())
                        || !ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                    adRequest = new AdRequest.Builder().build();
                } else {
                    adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, AdHelper.buildNonPersonalizedExtras()).build();
                }
                interstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AdMob is checked before the publisher ad whichever was chosen first; false means neither has
     * finished loading, which tells VipActivity to try Unity instead.
     */
    public static boolean showInterstitialIfLoaded() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        } else if(publisherInterstitialAd != null && publisherInterstitialAd.isLoaded()) {
            publisherInterstitialAd.show();
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // FLAG_FULLSCREEN as both value and mask hides the status bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.actvity_splash);
        AppUtils.setStatusBarColor(this, R.color.status_bar);
        applyAdxConfig();
        applyMoreGameConfig();
        // The VIP path skips ad loading and the timer, so the static ad fields stay as they were.
        if(AppPrefs.isVip(this)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }else {
            chooseInterstitialProvider();
            // The timer starts only after the ad loads were requested, giving them about three
            // seconds before VipActivity may try to show one.
            showVersionAndDelayVip();
        }
    }

    /**
     * Left empty so back cannot leave the splash before the timed move to VipActivity.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainActivity.isActivityAlive = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending move so VipActivity is not started after this screen is gone.
        handler.removeCallbacksAndMessages(null);
        try {
            Constraints.Builder netConstraintsBuilder = new Constraints.Builder();
            // NOT_REQUIRED lets the work run without any network connection.
            netConstraintsBuilder.setRequiredNetworkType(NetworkType.NOT_REQUIRED);
            Constraints netConstraints = netConstraintsBuilder.build();

            // Define your network work
            OneTimeWorkRequest networkWork = new OneTimeWorkRequest.Builder(SettingLevelWork.class)
                    .setConstraints(netConstraints)
                    .setInitialDelay(120, TimeUnit.SECONDS)
                    .build();
            // REPLACE restarts the 120 second delay every time a splash is destroyed; this also
            // runs on the VIP path, since onCreate calls finish there.
            WorkManager.getInstance(getApplicationContext()).enqueueUniqueWork(getApplicationContext().getPackageName() + "SettingLevelWork", ExistingWorkPolicy.REPLACE, networkWork);

            // Fifteen minutes is the shortest interval WorkManager allows for periodic work.
            PeriodicWorkRequest settingWorkPeriodic = new PeriodicWorkRequest.Builder(SettingLevelWork.class, 15, TimeUnit.MINUTES)
                    .setConstraints(netConstraints)
                    .setInitialDelay(10, TimeUnit.SECONDS)
                    .build();
            // KEEP leaves an existing periodic schedule untouched, so later launches do not reset
            // its timing.
            WorkManager.getInstance(getApplicationContext()).enqueueUniquePeriodicWork(getApplicationContext().getPackageName() + "LevSettingLevelWork1", ExistingPeriodicWorkPolicy.KEEP, settingWorkPeriodic);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
}
