/*
 * Follows the app from the splash screen through the subscription screen to MainActivity, and
 * checks the purchase path and the background settings fetch. AppRun.idle moves time forward, so
 * the splash wait and the close button's appearance are checked at exact millisecond marks. Shared
 * singletons are cleared around each test: the WorkManager instance and the fetched config before
 * it, and the owned purchases after it.
 */
package com.allelix.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.allelix.translator.activity.MainActivity;
import com.allelix.translator.activity.SettingActivity;
import com.allelix.translator.activity.VipActivity;
import com.allelix.translator.adapter.SettingConfigs;
import com.allelix.translator.util.AppPrefs;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import billing.inapp.play.store.library.PurchaseManager;

/** androidx.work is instrumented (robolectric.properties) so that WorkManager's clock follows the looper's time (idle). */
@RunWith(RobolectricTestRunner.class)
public class SplashVipTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Drops the WorkManager of earlier tests, so the app's own Configuration.Provider starts a new one. */
    @Before
    public void reset() throws Exception {
        WorkManagerImpl.setDelegate(null);
        // sDefaultInstance is private, so it is cleared by reflection.
        Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // An empty config keeps settings fetched by an earlier test's worker out of this one.
        SettingConfigs.getInstance().setConfig(new JSONObject());
    }

    /** The stand-in store forgets a purchase a test marked owned. */
    @After
    public void nothingOwned() {
        PurchaseManager.reset();
    }

    @Test
    public void splashLeadsToVipScreenThenMainAndVipUserStraightToMain() {
        AppRun.useStandIns();
        Activity splash = AppRun.launch();
        assertTrue(AppRun.shown(splash).contains("Version 1.0"));
        // Nothing has started at 2900 ms and VipActivity has started by 3000 ms. peek leaves the
        // queue as it is, so follow can still take that intent.
        AppRun.idle(2900);
        assertNull(shadowOf(app).peekNextStartedActivity());
        AppRun.idle(100);
        VipActivity vip = AppRun.follow(VipActivity.class);
        View close = vip.findViewById(R.id.bt_close_free_trial);
        // The close button stays invisible and back is ignored until 1500 ms have passed; after
        // that, close leads to MainActivity.
        assertEquals(View.INVISIBLE, close.getVisibility());
        vip.onBackPressed();
        assertFalse(vip.isFinishing());
        AppRun.idle(1500);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        AppRun.follow(MainActivity.class);

        // When opened directly, the screen accepts back after the same delay and also leads to
        // MainActivity.
        VipActivity again = (VipActivity) AppRun.start(new Intent(app, VipActivity.class));
        AppRun.idle(1500);
        again.onBackPressed();
        AppRun.follow(MainActivity.class);

        // A VIP user skips the subscription screen: launch leads straight to MainActivity.
        AppPrefs.setVip(app, true);
        AppRun.launch();
        AppRun.follow(MainActivity.class);
    }

    @Test
    public void subscribeGrantsVipOnlyForAnOwnedPurchase() {
        AppRun.useStandIns();
        VipActivity vip = (VipActivity) AppRun.start(new Intent(app, VipActivity.class));
        View buy = vip.findViewById(R.id.bt_start_free_trial);
        // With no owned purchase, buying shows the billing error toast, grants nothing and opens
        // no screen.
        buy.performClick();
        assertEquals("Unable to process billing", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.isVip(app));
        assertNull(shadowOf(app).peekNextStartedActivity());

        // Once the subscription id is marked owned, the same button sets VIP and opens
        // MainActivity.
        PurchaseManager.markOwned(app.getString(R.string.ID_SUBSCRIPTION));
        buy.performClick();
        assertTrue(AppPrefs.isVip(app));
        AppRun.follow(MainActivity.class);
    }

    /** The worker's fetch makes the more-games list appear on the Discovery tab and in Settings. */
    @Test
    public void workerFetchBringsMoreGamesToDiscoveryAndSettings() throws Exception {
        AppRun.useStandIns();
        // Before any fetch, launch keeps the stored ratio 20 and the more-games value false.
        AppPrefs.setAdxRatio(app, 20);
        AppRun.launch();
        assertEquals(20, AppPrefs.getAdxRatio(app));
        assertEquals("false", AppPrefs.getMoreGame(app));
        AppRun.idle(3000);
        AppRun.follow(VipActivity.class);
        // The unique work name is the package name plus SettingLevelWork. Before time advances the
        // work is enqueued, not yet run; get waits on the returned future.
        List<WorkInfo> work = WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork(app.getPackageName() + "SettingLevelWork").get();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        // Advancing 120000 ms lets the worker run, and waitFor holds until the fetched config has
        // a config_moregame entry.
        AppRun.idle(120_000);
        AppRun.waitFor(() -> SettingConfigs.getInstance().getConfig().has("config_moregame"));

        // The next launch applies the fetched settings, changing the ratio to 70, and both the
        // Discovery tab (tab 0) and Settings list the fetched games.
        AppRun.launch();
        assertEquals(70, AppPrefs.getAdxRatio(app));
        AppRun.idle(3000);
        VipActivity vip = AppRun.follow(VipActivity.class);
        AppRun.idle(1500);
        vip.findViewById(R.id.bt_close_free_trial).performClick();
        MainActivity main = AppRun.follow(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(0).view.performClick();
        AppRun.waitFor(() -> AppRun.shown(main).contains("Word Puzzle | Install"));
        main.findViewById(R.id.imgSettingMain).performClick();
        SettingActivity settings = AppRun.follow(SettingActivity.class);
        AppRun.waitFor(() -> AppRun.shown(settings).contains("Flag Quiz | Install"));
    }
}
