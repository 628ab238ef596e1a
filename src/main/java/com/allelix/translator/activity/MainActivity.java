/*
 * Hosts the app's main screen: a three-tab pager, a navigation drawer, four toolbar shortcut
 * icons, an in-layout exit dialog and a first-run guided tutorial. It also manages ads, billing
 * and gems. Startup asks for ad consent, and only a consent outcome leads to
 * setPersonalizedConsent or setNonPersonalizedConsent, which pick and load an interstitial network
 * and the drawer native ad. Interstitials are held in static fields so showInterstitialIfReady can
 * be called from anywhere. A "gift" broadcast starts a rewarded video that adds 1 to 10 gems to
 * AppPrefs and announces the change with a "gems" broadcast. The billing callbacks unlock the
 * remove-ads purchase and record its result in AppPrefs.
 */
package com.allelix.translator.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import billing.inapp.play.store.library.PurchaseDetails;
import billing.inapp.play.store.library.PurchaseManager;

import com.allelix.translator.R;
import com.allelix.translator.adapter.TabPagerAdapter;
import com.allelix.translator.fragment.DiscoveryFragment;
import com.allelix.translator.fragment.GiftFragment;
import com.allelix.translator.fragment.TranslateFragment;
import com.allelix.translator.util.AdHelper;
import com.allelix.translator.util.AppPrefs;
import com.allelix.translator.util.Analytics;
import com.allelix.translator.util.AppUtils;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.unity3d.ads.UnityAds;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

/**
 * Acts as its own drawer listener, click listener for the toolbar icons and billing callback, so
 * all three kinds of events arrive in the methods below.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, PurchaseManager.BillingCallback {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Icons are indexed by tab position and must stay in the same order as the fragments added to
     * pagerAdapter in initViews: discovery, translator, gift.
     */
    private int[] tabIcons = {
            R.drawable.ic_crown_main,
            R.drawable.ic_translate_main,
            R.drawable.ic_gift
    };
    private TabPagerAdapter pagerAdapter;
    /**
     * Static tab index shared by this class; onBackPressed reads it, and both initViews and the
     * tab listener write it.
     */
    public static int selectedTab;
    /**
     * Static so showInterstitialIfReady can reach it without an instance; it is replaced each time
     * loadGoogleInterstitial runs.
     */
    public static InterstitialAd interstitialAd;
    RewardedVideoAd rewardedVideoAd;
    NavigationView navigationView;
    /**
     * Static publisher interstitial, created by loadPublisherInterstitial and checked second by
     * showInterstitialIfReady.
     */
    public static PublisherInterstitialAd publisherInterstitialAd;
    /**
     * Drawer-header label that shows the gem total from AppPrefs; each reward path rewrites it
     * after saving the new total.
     */
    TextView gemsCountView;
    BroadcastReceiver exitReceiver;
    BroadcastReceiver giftReceiver;
    /**
     * Overlay that serves as the exit confirmation; onBackPressed toggles it with the GONE and
     * VISIBLE states.
     */
    LinearLayout exitDialogLayout;
    TextView yesExitButton;
    TextView cancelExitButton;
    /**
     * Built only when showRewardedVideo runs with showLoadingDialog set; dismissed by the load
     * callback, the failure callback or the 15 second timeout, whichever comes first.
     */
    ProgressDialog loadingDialog;
    //Guide tutorial views
    ImageView settingIcon, languageIcon, historyIcon, favoriteIcon;
    /**
     * Counts finished tutorial steps so onSequenceStep knows which icon to highlight next;
     * showTutorial sets it back to 0.
     */
    int tutorialStep;
    /**
     * Set true in onCreate and false in onDestroy, so code elsewhere can see whether this screen
     * exists.
     */
    public static boolean isActivityAlive;
    private PurchaseManager billingProcessor;
    /**
     * Becomes true only in onBackPressed's sibling callback onBillingInitialized;
     * purchaseRemoveAds refuses to buy until then.
     */
    private boolean billingReady = false;
    /**
     * Records which interstitial network was tried first so each failure listener falls back to
     * the other network only once. With true, a Google failure loads the publisher unit, but a
     * publisher failure then stops, because its listener needs false.
     */
    boolean googleAdFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AppUtils.setStatusBarColor(this, R.color.status_bar);

        // Exit-dialog wiring and the native ad are inside one try, so a missing view here logs the
        // error instead of stopping onCreate.
        try {
            exitDialogLayout = findViewById(R.id.lnDialogExitApp);
            yesExitButton = findViewById(R.id.tvYesExitApp);
            cancelExitButton = findViewById(R.id.tvCancelExitApp);
            exitDialogLayout.setVisibility(View.GONE);
            // Tapping the dim area outside the buttons closes the dialog the same way Cancel does.
            exitDialogLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialogLayout.setVisibility(View.GONE);
                }
            });
            cancelExitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialogLayout.setVisibility(View.GONE);
                }
            });
            yesExitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialogLayout.setVisibility(View.GONE);
                    MainActivity.this.finish();
                }
            });
            LinearLayout lnNative1 = findViewById(R.id.lnNative1);
            AdHelper.loadNativeAd(lnNative1, this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set before billing and consent start, so callbacks that read the flag see the screen as
        // alive.
        isActivityAlive = true;
        try {
            // Billing results come back through this activity's BillingCallback methods;
            // onBillingInitialized is what later enables purchaseRemoveAds.
            billingProcessor = PurchaseManager.create(this, getString(R.string.BASE64), this);
            billingProcessor.initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Consent must be requested before initViews is done only in call order: its callbacks run
        // later and use navigationView, which initViews assigns.
        requestConsentInfo();
        initViews();
        // Any "gift" broadcast, such as one from the gift tab, starts a rewarded video with the
        // loading dialog shown.
        giftReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showRewardedVideo(true);
            }
        };
        registerReceiver(giftReceiver, new IntentFilter("gift"));
        // The tutorial runs once: the preference is cleared right after the first start, and it
        // can be replayed only from the drawer.
        if (AppPrefs.isShowTutorial(this)) {
            showTutorial();
            AppPrefs.setShowTutorial(this, false);
        }
    }

    /**
     * Walks the user through the language, history, favorite and settings icons in that order. The
     * icon being explained is tinted orange and every other icon is reset to white.
     */
    private void showTutorial() {
        tutorialStep = 0;
        resetIconColors();
        // The first target is languageIcon, so it is highlighted before the sequence starts; the
        // listener tints each following icon.
        languageIcon.setColorFilter(getResources().getColor(R.color.orange));
        try {
            TapTargetSequence tutorial = new TapTargetSequence(this);
            tutorial.targets(TapTarget.forView(languageIcon, getString(R.string.turorial_3), getString(R.string.turorial_4))
                            .outerCircleColor(R.color.black)
                            .targetCircleColor(R.color.gray)
                            .titleTextColor(R.color.white)
                            .descriptionTextColor(R.color.white)
                            .textColor(R.color.white)
                            .outerCircleAlpha(0.9f)
                            .drawShadow(true)
                            .cancelable(false)
                            .tintTarget(true)
                    ,
                    TapTarget.forView(historyIcon, getString(R.string.turorial_5), getString(R.string.turorial_6))
                            .outerCircleColor(R.color.black)
                            .targetCircleColor(R.color.gray)
                            .titleTextColor(R.color.white)
                            .descriptionTextColor(R.color.white)
                            .textColor(R.color.white)
                            .drawShadow(true)
                            .cancelable(false)
                            .tintTarget(true),
                    TapTarget.forView(favoriteIcon, getString(R.string.turorial_7), getString(R.string.turorial_8))
                            .outerCircleColor(R.color.black)
                            .targetCircleColor(R.color.gray)
                            .titleTextColor(R.color.white)
                            .descriptionTextColor(R.color.white)
                            .textColor(R.color.white)
                            .outerCircleAlpha(0.9f)
                            .drawShadow(true)
                            .cancelable(false)
                            .tintTarget(true),
                    TapTarget.forView(settingIcon, getString(R.string.turorial_9), getString(R.string.turorial_10))
                            .outerCircleColor(R.color.black)
                            .targetCircleColor(R.color.gray)
                            .titleTextColor(R.color.white)
                            .descriptionTextColor(R.color.white)
                            .textColor(R.color.white)
                            .outerCircleAlpha(0.9f)
                            .drawShadow(true)
                            .cancelable(false)
                            .tintTarget(true))
                    .listener(new TapTargetSequence.Listener() {
                        @Override
                        public void onSequenceStep(TapTarget shape, boolean clicked) {
                            try {
                                tutorialStep++;
                                resetIconColors();
                                if (tutorialStep == 1) {
                                    historyIcon.setColorFilter(getResources().getColor(R.color.orange));
                                } else if (tutorialStep == 2) {
                                    favoriteIcon.setColorFilter(getResources().getColor(R.color.orange));
                                } else if (tutorialStep == 3) {
                                    settingIcon.setColorFilter(getResources().getColor(R.color.orange));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSequenceCanceled(TapTarget model) {

                        }

                        @Override
                        public void onSequenceFinish() {
                            resetIconColors();
                        }
                    })
                    .continueOnCancel(true)
                    .start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the toolbar, drawer, shortcut icons and tab pager, and registers the exit receiver. It
     * must run after setContentView because every lookup here reads that layout.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        settingIcon = findViewById(R.id.imgSettingMain);
        languageIcon = findViewById(R.id.imgLanguageMain);
        historyIcon = findViewById(R.id.imgHistoryMain);
        favoriteIcon = findViewById(R.id.imgFavoriteMain);
        favoriteIcon.setOnClickListener(this);
        historyIcon.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        languageIcon.setOnClickListener(this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //set text for gems count
        View header = navigationView.getHeaderView(0);
        gemsCountView = header.findViewById(R.id.tvGemsMain);
        gemsCountView.setText("" + AppPrefs.getGems(this));
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new DiscoveryFragment(), getString(R.string.main_discovery));
        pagerAdapter.addFragment(new TranslateFragment(), getString(R.string.main_translator));
        pagerAdapter.addFragment(new GiftFragment(), getString(R.string.main_gift));

        // The translator tab at index 1 opens first; the value is stored before setCurrentItem so
        // that onBackPressed treats the start page as a tab other than 0.
        selectedTab = 1;
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every fragment alive on either side of any selected
        // page, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(selectedTab);

        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        // Starting tints match selectedTab 1: the selected tab is white and the others are
        // white_3, the same rule the listener below applies on every change.
        tabLayout.getTabAt(0).getIcon().setColorFilter(ContextCompat.getColor(this, R.color.white_3), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(1).getIcon().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(2).getIcon().setColorFilter(ContextCompat.getColor(this, R.color.white_3), PorterDuff.Mode.SRC_IN);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the static selectedTab in step with swipes and tab taps, which is what
                // onBackPressed relies on.
                selectedTab = tab.getPosition();
                tab.getIcon().setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.white), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.white_3), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // RateAppActivity can broadcast "exitFromRateApp" to close this screen after it was opened
        // from the back-press flow with isExit.
        exitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        IntentFilter intentFilter = new IntentFilter("exitFromRateApp");
        registerReceiver(exitReceiver, intentFilter);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (selectedTab != 0) {
                selectedTab = 0;
                viewPager.setCurrentItem(0);
            } else {
                // The rating screen is offered only while the rate state is 0 to 3, and then only
                // when nextInt(2) returns 1, about half of the presses; otherwise the exit dialog
                // path runs.
                if ((AppPrefs.getRateState(this) == 0 || AppPrefs.getRateState(this) == 1 || AppPrefs.getRateState(this) == 2 || AppPrefs.getRateState(this) == 3) && (new Random().nextInt(2) == 1)) {
                    Intent intent = new Intent(this, RateAppActivity.class);
                    // The isExit extra tells RateAppActivity that it was opened from the exit
                    // flow.
                    intent.putExtra("isExit", true);
                    startActivity(intent);
                    //load ads
                    try {
                        // Google's interstitial is tried first and Unity Ads is the fallback; if
                        // neither is ready, no ad is shown.
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                            UnityAds.show(this, getString(R.string.INTER_UNI));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A first press shows an ad and then the dialog; a second press while the
                    // dialog is visible just hides it.
                    if (exitDialogLayout.getVisibility() == View.GONE) {
                        try {
                            if (interstitialAd != null && interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            } else if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                                UnityAds.show(this, getString(R.string.INTER_UNI));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The 300 ms delay lets the interstitial open before the exit dialog
                        // appears behind it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                exitDialogLayout.setVisibility(View.VISIBLE);
                            }
                        }, 300);
                    } else {
                        exitDialogLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase results are passed to the billing processor, any other result to the superclass
        // once. If billingProcessor is null, the exception is caught and printed.
        try {
            if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Release the billing connection before dropping the activity flag and both receivers
            // registered in onCreate and initViews.
            if (billingProcessor != null)
                billingProcessor.release();
            isActivityAlive = false;
            if (exitReceiver != null)
                unregisterReceiver(exitReceiver);
            if (giftReceiver != null)
                unregisterReceiver(giftReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_rate_us) {
            startActivity(new Intent(this, RateAppActivity.class));
        } else if (id == R.id.nav_tutorial) {
            showTutorial();
            // showInterstitialIfReady returns false when no AdMob or publisher ad is loaded, and
            // only then is the Unity Ads interstitial tried.
            if (!MainActivity.showInterstitialIfReady() && UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                UnityAds.show(this, getString(R.string.INTER_UNI));
            }
        } else if (id == R.id.nav_setting) {
            startActivity(new Intent(this, SettingActivity.class));
            if (!MainActivity.showInterstitialIfReady() && UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                UnityAds.show(this, getString(R.string.INTER_UNI));
            }
        } else if (id == R.id.nav_feedback) {
            AppUtils.sendFeedback(this);
        } else if (id == R.id.nav_policy) {
            startActivity(new Intent(this, PolicyActivity.class));
            if (!MainActivity.showInterstitialIfReady() && UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                UnityAds.show(this, getString(R.string.INTER_UNI));
            }
        } else if (id == R.id.nav_share) {
            AppUtils.shareApp(this);
        } else if (id == R.id.nav_vip) {
            try {
                Intent intent = new Intent(this, VipActivity.class);
                // Passes a boolean extra named "id" to VipActivity, as the history screens also
                // do.
                intent.putExtra("id", true);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_RemoveAds) {
            try {
                // The remove-ads purchase starts only if billing has reported initialization;
                // otherwise purchaseRemoveAds shows a toast.
                purchaseRemoveAds();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSettingMain: {
                Intent intentToSetting = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intentToSetting);
                if (!MainActivity.showInterstitialIfReady() && UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                    UnityAds.show(this, getString(R.string.INTER_UNI));
                }
            }
            break;
            case R.id.imgLanguageMain: {
                Intent intentToLanguage = new Intent(MainActivity.this, SelectLanguageActivity.class);
                startActivity(intentToLanguage);
                if (!MainActivity.showInterstitialIfReady() && UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                    UnityAds.show(this, getString(R.string.INTER_UNI));
                }
            }
            break;
            case R.id.imgHistoryMain: {
                // History and favorites share HistoryActivity; the boolean "id" extra is true for
                // history and false for favorites.
                Intent intentToHistory = new Intent(MainActivity.this, HistoryActivity.class).putExtra("id", true);
                startActivity(intentToHistory);
                if (!MainActivity.showInterstitialIfReady() && UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                    UnityAds.show(this, getString(R.string.INTER_UNI));
                }
            }
            break;
            case R.id.imgFavoriteMain: {
                Intent intentToFavorite = new Intent(MainActivity.this, HistoryActivity.class).putExtra("id", false);
                startActivity(intentToFavorite);
                if (!MainActivity.showInterstitialIfReady() && UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                    UnityAds.show(this, getString(R.string.INTER_UNI));
                }
            }
            break;
        }
    }

    @Override
    public void onProductPurchased(String productId, PurchaseDetails details) {
        Toast.makeText(this, R.string.thank_you_purchased, Toast.LENGTH_SHORT).show();
        updateRemoveAdsFlag();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Toast.makeText(this, R.string.purchase_cancel, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingInitialized() {
        billingReady = true;
    }


    /**
     * Loads an AdMob rewarded video and shows it as soon as it loads; each reward path adds 1 to
     * 10 gems to the saved total. When showLoadingDialog is true, the user sees a blocking dialog
     * with a 15 second timeout, and a load failure falls back to Unity Ads. When false, a failure
     * does nothing visible.
     */
    private void showRewardedVideo(final boolean showLoadingDialog) {
        try {
            if (AppUtils.isNetworkAvailable(this)) {
                // The shared rewarded instance is fetched on every call and given a new listener,
                // so only the most recent request's callbacks run.
                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
                rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        // The ad is shown straight from the load callback, so a video that loads
                        // after the timeout has dismissed the dialog still plays.
                        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                            rewardedVideoAd.show();
                        }
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRewardedVideoStarted() {

                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int i) {
                        try {
                            // The fallback runs only for user-started requests; a silent preload
                            // that fails shows nothing.
                            if (showLoadingDialog) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.VIDEO_UNI))) {
                                    UnityAds.show(MainActivity.this, getString(R.string.VIDEO_UNI));
                                    // nextInt(10) gives 0 to 9, so the gift is 1 to 10 gems. For
                                    // example, with a saved total of 20 and a draw of 4, the new
                                    // total is 25.
                                    int unityGems = new Random().nextInt(10) + 1;
                                    AppPrefs.setGems(MainActivity.this, AppPrefs.getGems(MainActivity.this) + unityGems);
                                    gemsCountView.setText("" + AppPrefs.getGems(MainActivity.this));
                                    Toast.makeText(MainActivity.this, getString(R.string.congratulation_2, unityGems), Toast.LENGTH_SHORT).show();
                                    // The "gems" broadcast lets other listeners, such as the gift
                                    // tab, refresh their own gem displays.
                                    sendBroadcast(new Intent("gems"));
                                } else {
                                    Toast.makeText(MainActivity.this, getString(R.string.load_video_fail), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {

                    }

                    @Override
                    public void onRewardedVideoCompleted() {

                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        try {
                            Toast.makeText(MainActivity.this, getString(R.string.thanks_watch_video), Toast.LENGTH_SHORT).show();
                            int admobGems = new Random().nextInt(10) + 1;
                            AppPrefs.setGems(MainActivity.this, AppPrefs.getGems(MainActivity.this) + admobGems);
                            gemsCountView.setText("" + AppPrefs.getGems(MainActivity.this));
                            Toast.makeText(MainActivity.this, getString(R.string.congratulation_2, admobGems), Toast.LENGTH_SHORT).show();
                            sendBroadcast(new Intent("gems"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {

                    }

                    @Override
                    public void onRewardedVideoAdClosed() {

                    }
                });

                PublisherAdRequest adRequest;
                // A personalized request is built when consent is PERSONALIZED or when the user is
                // known to be outside the EEA; every other case adds the non-personalized extras
                // from AdHelper.
                if (ConsentInformation.getInstance(this).getConsentStatus().toString().equals(ConsentStatus.PERSONALIZED.toString())
                        || !ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                    adRequest = new PublisherAdRequest.Builder().build();
                } else {
                    Bundle bundle = AdHelper.buildNonPersonalizedExtras();
                    adRequest = new PublisherAdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                            .build();
                }
                rewardedVideoAd.loadAd(getString(R.string.VIDEO_M), adRequest);
                if (showLoadingDialog) {
                    try {
                        loadingDialog = new ProgressDialog(MainActivity.this);
                        loadingDialog.setIcon(R.drawable.ic_gift);
                        loadingDialog.setTitle(R.string.gift_for_you);
                        loadingDialog.setMessage(getString(R.string.wait_video));
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // After 15 seconds, a dialog that is still showing means the video never
                    // loaded, so the user is told. An ad that has not loaded by then is also
                    // destroyed, which stops a late load from popping up.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                    Toast.makeText(MainActivity.this, R.string.load_video_fail, Toast.LENGTH_SHORT).show();
                                }
                                if (rewardedVideoAd != null && !rewardedVideoAd.isLoaded()) {
                                    rewardedVideoAd.destroy(MainActivity.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 15000);
                }
            } else {
                Toast.makeText(this, R.string.check_connect_internet, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the publisher interstitial, attaches its listener and starts the first load. It is
     * called directly when this network wins the draw, or as the fallback after a Google failure.
     */
    private void loadPublisherInterstitial() {
        try {
            publisherInterstitialAd = new PublisherInterstitialAd(this);
            publisherInterstitialAd.setAdUnitId(getString(R.string.INTER_M));
            publisherInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failure falls back to Google only when the publisher network was tried
                    // first; as the fallback itself it stops here, so the two cannot keep calling
                    // each other.
                    if (!googleAdFirst) {
                        loadGoogleInterstitial();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        // Logs an analytics event for each publisher interstitial opened, tagged
                        // with this activity's simple class name.
                        Analytics.logEvent(MainActivity.this, "ads_view_inter_mog", "position", MainActivity.this.getClass().getSimpleName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClosed() {
                    // After a close, the next ad is requested at once so that
                    // showInterstitialIfReady has one ready next time.
                    loadPublisherAd();
                }
            });

            loadPublisherAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the Google interstitial and starts loading it. It mirrors loadPublisherInterstitial,
     * with the fallback direction reversed.
     */
    private void loadGoogleInterstitial() {
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.INTER_G));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        // Falls back to the publisher network only when Google was tried first,
                        // which ends the chain after one fallback.
                        if (googleAdFirst) {
                            loadPublisherInterstitial();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        Analytics.logEvent(MainActivity.this, "ads_view_inter_gg", "position", MainActivity.this.getClass().getSimpleName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClosed() {
                    loadGoogleAd();
                }
            });
            loadGoogleAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AppPrefs' ratio sets the share of launches that start with Google. nextInt(100) gives 0 to
     * 99 and the test is inclusive, so with a ratio of 30 the values 0 to 30, 31 of 100, pick
     * Google, and 31 to 99 pick the publisher.
     */
    private void loadInterstitialByChance() {
        //decides which interstitial network is loaded first
        int chance = new Random().nextInt(100);
        if (chance <= AppPrefs.getAdxRatio(this)) {
            googleAdFirst = true;
            loadGoogleInterstitial();
        } else {
            googleAdFirst = false;
            loadPublisherInterstitial();
        }
    }

    /**
     * Interstitial and drawer ads are loaded only from this flow's outcomes. If the update fails,
     * the empty failure callback leaves both unloaded for this session.
     */
    private void requestConsentInfo() {
        try {
            String[] publisherIds = {getString(R.string.ID_PUBLISHER)};
            ConsentInformation.getInstance(this).requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    switch (consentStatus) {
                        case PERSONALIZED:
                            setPersonalizedConsent();
                            break;
                        case NON_PERSONALIZED:
                            setNonPersonalizedConsent();
                            break;
                        case UNKNOWN:
                            // An unknown status asks the user only inside the EEA, or when
                            // location is unknown; elsewhere personalized ads are assumed.
                            if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                                showConsentForm();
                            } else {
                                setPersonalizedConsent();
                            }
                            break;
                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String s) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a consent form offering personalized ads, non-personalized ads or going ad-free, then
     * loads it; the form is shown from onConsentFormLoaded, not here.
     */
    private void showConsentForm() {
        try {
            URL privacyUrl = null;
            try {
                // If the policy link cannot be parsed, privacyUrl stays null and the builder still
                // gets it; any error that follows is caught by the outer try.
                privacyUrl = new URL(getString(R.string.LINK_POLICY));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            consentForm = new ConsentForm.Builder(this, privacyUrl)
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                            showConsentFormIfReady();
                        }

                        @Override
                        public void onConsentFormOpened() {

                        }

                        @Override
                        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                            // Choosing ad-free starts the remove-ads purchase and sets no consent,
                            // so no interstitials are loaded along this path.
                            if (userPrefersAdFree) {
                                try {
                                    purchaseRemoveAds();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Consent form was closed.
                                switch (consentStatus) {
                                    case PERSONALIZED:
                                        setPersonalizedConsent();
                                        break;
                                    case NON_PERSONALIZED:
                                        setNonPersonalizedConsent();
                                        break;
                                    // A form closed without a choice is treated like a
                                    // non-personalized answer.
                                    case UNKNOWN:
                                        setNonPersonalizedConsent();
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onConsentFormError(String errorDescription) {
                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .withAdFreeOption()
                    .build();
            consentForm.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the next publisher interstitial unless remove-ads has been stored. It uses
     * publisherInterstitialAd, so it must run only after loadPublisherInterstitial has created it.
     */
    private void loadPublisherAd() {
        try {
            // With ads removed, no load is requested, so showInterstitialIfReady later finds
            // nothing loaded and returns false.
            if (!AppPrefs.isAdsRemoved(this)) {
                //load ads of publisher
                PublisherAdRequest publisherAdRequest;
                if (ConsentInformation.getInstance(MainActivity.this).getConsentStatus().toString().equals(ConsentStatus.PERSONALIZED.toString())
                        || !ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown()) {
                    publisherAdRequest = new PublisherAdRequest.Builder().build();
                } else {
                    Bundle bundle = AdHelper.buildNonPersonalizedExtras();
                    publisherAdRequest = new PublisherAdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                            .build();
                }
                publisherInterstitialAd.loadAd(publisherAdRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Google counterpart of loadPublisherAd, using the same ads-removed check and consent-based
     * choice between personalized and non-personalized requests.
     */
    private void loadGoogleAd() {
        try {
            if (!AppPrefs.isAdsRemoved(this)) {
                AdRequest adRequest;
                if (ConsentInformation.getInstance(MainActivity.this).getConsentStatus().toString().equals(ConsentStatus.PERSONALIZED.toString())
                        || !ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown()) {
                    adRequest = new AdRequest.Builder().build();
                } else {
                    Bundle bundle = AdHelper.buildNonPersonalizedExtras();
                    adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                            .build();
                }
                interstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onConsentFormLoaded, so the form is loaded whenever this runs; the null check
     * covers a missing form.
     */
    private void showConsentFormIfReady() {
        if (consentForm != null) {
            consentForm.show();
        }
    }

    /**
     * Shows whichever interstitial is loaded, checking Google before the publisher network. It
     * returns false when neither is loaded or neither was created, which lets callers try Unity
     * Ads instead.
     */
    public static boolean showInterstitialIfReady() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        }
        if (publisherInterstitialAd != null && publisherInterstitialAd.isLoaded()) {
            publisherInterstitialAd.show();
            return true;
        }
        return false;
    }

    /**
     * Starts the Play purchase flow for the remove-ads product; the result arrives through
     * onProductPurchased or onBillingError.
     */
    private void purchaseRemoveAds() {
        try {
            if (billingReady) {
                billingProcessor.purchase(this, getString(R.string.ID_REMOVE_ADS));
            } else {
                Toast.makeText(this, R.string.billing_not_initialized, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the stored remove-ads flag from billing's current ownership, clearing it when the
     * product is not owned. The load methods read this flag before every request.
     */
    private void updateRemoveAdsFlag() {
        try {
            if (billingProcessor.isPurchased(getString(R.string.ID_REMOVE_ADS))) {
                AppPrefs.setAdsRemoved(this, true);
            } else {
                AppPrefs.setAdsRemoved(this, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves personalized consent, then starts the interstitial draw and loads the drawer native
     * ad. Running it more than once repeats both loads.
     */
    private void setPersonalizedConsent() {
        ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
        loadInterstitialByChance();
        try {
            View header = navigationView.getHeaderView(0);
            LinearLayout lnNative = header.findViewById(R.id.lnNative);
            try {
                // The drawer native ad lives in the navigation header, so navigationView from
                // initViews must already be set when a consent callback arrives.
                AdHelper.loadDrawerNativeAd(lnNative, this, true, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as setPersonalizedConsent, except that the status saved is NON_PERSONALIZED; the
     * load methods then add the non-personalized extras outside the personalized and non-EEA
     * cases.
     */
    private void setNonPersonalizedConsent() {
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        loadInterstitialByChance();
        try {
            View header = navigationView.getHeaderView(0);
            LinearLayout lnNative = header.findViewById(R.id.lnNative);
            try {
                AdHelper.loadDrawerNativeAd(lnNative, this, true, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all four toolbar icons to white, so the tutorial can then tint only the current
     * target orange.
     */
    private void resetIconColors() {
        languageIcon.setColorFilter(getResources().getColor(R.color.white));
        historyIcon.setColorFilter(getResources().getColor(R.color.white));
        favoriteIcon.setColorFilter(getResources().getColor(R.color.white));
        settingIcon.setColorFilter(getResources().getColor(R.color.white));
    }

    /**
     * Assigned in showConsentForm and read by showConsentFormIfReady once loading has finished.
     */
    private ConsentForm consentForm;
}
