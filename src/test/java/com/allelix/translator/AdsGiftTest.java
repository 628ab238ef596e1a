/*
 * Robolectric tests that drive MainActivity through its Gift tab, Discovery list, consent dialog
 * and ad containers, checking results through AppPrefs, toasts, started intents and view state.
 * Each test starts with fresh preferences and shadows, but static fields persist, so startMain
 * clears MainActivity's two interstitials and the first test empties SettingConfigs. GAMES holds
 * one live and one not-live entry so both branches of a card tap run.
 */
package com.allelix.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allelix.translator.activity.MainActivity;
import com.allelix.translator.activity.SplashActivity;
import com.allelix.translator.activity.VipActivity;
import com.allelix.translator.adapter.SettingConfigs;
import com.allelix.translator.util.AppPrefs;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The Gift and Discovery tabs, the consent form and the ad containers. */
@RunWith(RobolectricTestRunner.class)
public class AdsGiftTest {
    /**
     * Stored as the more_game text before launch; its stateInstall values are the exact strings
     * the assertions expect.
     */
    private static final String GAMES = "[{\"name\":\"Live Game\",\"pathImage\":\"\",\"packageName\":\"com.example.live\","
            + "\"stateInstall\":\"Install\",\"isLive\":true},{\"name\":\"Soon Game\",\"pathImage\":\"\","
            + "\"packageName\":\"com.example.soon\",\"stateInstall\":\"Coming soon\",\"isLive\":false}]";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fromStartWatchRaisesBothCountsAndDiscoveryListsStoredGames() {
        AppRun.useStandIns();
        // Static singleton state survives between tests, so the remote config is emptied before
        // this launch.
        SettingConfigs.getInstance().setConfig(new JSONObject());
        AppPrefs.setMoreGame(app, GAMES);
        MainActivity main = AppRun.launchToMain();
        AppRun.idle(1000);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Tab index 2 is the Gift tab and index 0 the Discovery tab.
        tabs.getTabAt(2).select();
        main.findViewById(R.id.btWatchNowGift).performClick();
        AppRun.idle(1000);
        int gems = AppPrefs.getGems(app);
        // The reward is random, so only its range 1 to 10 is fixed. Both gem counters must show
        // the stored value.
        assertTrue(gems >= 1 && gems <= 10);
        assertEquals("" + gems, text(main, R.id.tvGemsGift));
        assertEquals("" + gems, text(main, R.id.tvGemsMain));
        tabs.getTabAt(0).select();
        AppRun.idle(100);
        // Expects both games and their stateInstall texts in stored order, joined by " | " in
        // AppRun.shown's output.
        assertTrue(AppRun.shown(main).contains("Live Game | Install | Soon Game | Coming soon"));
    }

    @Test
    public void watchNeedsNetworkAndBuyNeedsThousandGems() {
        MainActivity main = startMain();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, AppUtils.isNetworkAvailable returns false, so watching must
        // toast and award no gems.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.btWatchNowGift).performClick();
        AppRun.idle(1000);
        assertEquals(app.getString(R.string.check_connect_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppPrefs.getGems(app));

        // 999 is one gem short of the 1000-gem price. The 1500 case then checks that exactly 1000
        // is taken, leaving 500.
        AppPrefs.setGems(app, 999);
        main.findViewById(R.id.btBuyNowGift).performClick();
        assertEquals("You don't have enough gems to purchase this upgrade!", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.isVip(app));
        assertEquals(999, AppPrefs.getGems(app));
        AppPrefs.setGems(app, 1500);
        main.findViewById(R.id.btBuyNowGift).performClick();
        assertTrue(AppPrefs.isVip(app));
        assertEquals(500, AppPrefs.getGems(app));
        // Buying restarts the app at SplashActivity in a cleared task; the mask ignores any other
        // flags on the intent.
        Intent restart = next();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        int restartFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(restartFlags, restart.getFlags() & restartFlags);
    }

    @Test
    public void discoveryCardsHideExpandDeveloperUpgradeAndNoList() {
        AppPrefs.setMoreGame(app, GAMES);
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.rvListMoregame);
        // Child 0 is the live game and opens its store page; child 1 is not live and only toasts
        // its stateInstall text.
        list.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.live", next().getDataString());
        list.getChildAt(1).performClick();
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
        TextView hide = main.findViewById(R.id.tvHideMoreGame);
        // The hide label switches the list between GONE and VISIBLE and its own text between
        // Expand and Hide.
        hide.performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Expand", hide.getText().toString());
        hide.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Hide", hide.getText().toString());
        main.findViewById(R.id.tvMoreGame).performClick();
        assertEquals("market://search?q=pub:" + app.getString(R.string.PLAY_STORE_DEV_NAME), next().getDataString());
        main.findViewById(R.id.tvUpgradeNowMain).performClick();
        Intent intent = next();
        assertEquals(VipActivity.class.getName(), intent.getComponent().getClassName());
        // VipActivity must receive the boolean extra "id" set to true.
        assertTrue(intent.getBooleanExtra("id", false));

        // The text "false" means there are no games, so a fresh launch hides the whole section.
        AppPrefs.setMoreGame(app, "false");
        main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.lnMoregame).getVisibility());
    }

    @Test
    public void consentChoicesLoadInterstitialsOrStartRemoveAdsPurchase() {
        // Expected status for each dialog item: items 0 and 1 store a consent, while item 2 leaves
        // UNKNOWN.
        ConsentStatus[] chosen = {ConsentStatus.PERSONALIZED, ConsentStatus.NON_PERSONALIZED, ConsentStatus.UNKNOWN};
        for (int choice = 0; choice < 3; choice++) {
            // Reset before every launch so the consent form appears each time.
            ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.UNKNOWN);
            startMain();
            AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(3, form.getListView().getCount());
            shadowOf(form).clickOnItem(choice);
            AppRun.idle(100);
            assertEquals(chosen[choice], ConsentInformation.getInstance(app).getConsentStatus());
            // Either consent loads an interstitial. The third item loads none, ends with the
            // purchase-cancel toast and leaves ads on.
            assertEquals(choice < 2, interstitialLoaded());
            if (choice == 2) {
                assertEquals(app.getString(R.string.purchase_cancel), ShadowToast.getTextOfLatestToast());
                assertFalse(AppPrefs.isAdsRemoved(app));
            }
        }
    }

    @Test
    public void noAdsForAdFreeOrVipUser() {
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED);
        for (int vip = 0; vip < 2; vip++) {
            // Round 0 sets only the bought flag and round 1 only VIP; both reach
            // AppPrefs.isAdsRemoved, which also checks isVip.
            AppPrefs.setAdsRemoved(app, vip == 0);
            AppPrefs.setVip(app, vip == 1);
            MainActivity main = startMain();
            List<View> containers = new ArrayList<>();
            adContainers(main.getWindow().getDecorView(), containers);
            // Five views carry lnNative or lnNative1. Each must be hidden and empty, since
            // AdHelper.loadAd returns before adding an AdView.
            assertEquals(5, containers.size());
            for (View container : containers) {
                assertEquals(View.GONE, container.getVisibility());
                assertEquals(0, ((ViewGroup) container).getChildCount());
            }
            assertFalse(interstitialLoaded());
        }
    }

    private MainActivity startMain() {
        AppRun.useStandIns();
        MainActivity.interstitialAd = null;
        MainActivity.publisherInterstitialAd = null;
        return AppRun.startMain();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static boolean interstitialLoaded() {
        return loaded(MainActivity.interstitialAd) || loaded(MainActivity.publisherInterstitialAd);
    }

    private static boolean loaded(InterstitialAd ad) {
        return ad != null && ad.isLoaded();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first walk of the view tree that collects every view with either ad container id; a
     * view that is not a group ends its branch.
     */
    private static void adContainers(View view, List<View> found) {
        if (view.getId() == R.id.lnNative || view.getId() == R.id.lnNative1) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                adContainers(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
