/*
 * Tests the main screen, reached either from the app's start through launchToMain or directly
 * through startMain, which also points the app at the servers. drawer fires a NavigationView menu
 * item as a tap would, and next pops the next intent the app started. tint builds the color filter
 * the icons are expected to carry, and tutorials collects TapTargetView overlays attached to the
 * decor view. The tests cover the tabs and their icons, the header icons, the drawer items, back
 * handling with the exit overlay, the rate screen and the first-run tutorial.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.allelix.translator.activity.HistoryActivity;
import com.allelix.translator.activity.MainActivity;
import com.allelix.translator.activity.PolicyActivity;
import com.allelix.translator.activity.RateAppActivity;
import com.allelix.translator.activity.SelectLanguageActivity;
import com.allelix.translator.activity.SettingActivity;
import com.allelix.translator.activity.VipActivity;
import com.allelix.translator.util.AppPrefs;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The main screen's tabs, header icons, drawer, tutorial, back and exit overlay, rate screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fromStartTabsAndDrawerItems() {
        AppRun.useStandIns();
        // Set before launch, so the header shows 42 gems.
        AppPrefs.setGems(app, 42);
        MainActivity main = AppRun.launchToMain();
        AppRun.idle(1000);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals("Discovery", tabs.getTabAt(0).getText());
        assertEquals("Translator", tabs.getTabAt(1).getText());
        assertEquals("Gift", tabs.getTabAt(2).getText());
        assertEquals(3, tabs.getTabCount());
        assertEquals("42", ((TextView) main.findViewById(R.id.tvGemsMain)).getText().toString());

        drawer(main, R.id.nav_rate_us);
        // Rate from the drawer carries isExit false, unlike the rate screen reached on exit.
        assertFalse(AppRun.follow(RateAppActivity.class).getIntent().getBooleanExtra("isExit", false));
        drawer(main, R.id.nav_policy);
        PolicyActivity policy = AppRun.follow(PolicyActivity.class);
        // The policy screen's content is a single WebView, whose last loaded address must be
        // LINK_POLICY.
        WebView web = (WebView) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.LINK_POLICY), shadowOf(web).getLastLoadedUrl());
        drawer(main, R.id.nav_setting);
        // Intents read with next are only checked, not started, so main stays in front for the
        // following drawer items.
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
        drawer(main, R.id.nav_vip);
        Intent intent = next();
        assertEquals(VipActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("id", false));
        drawer(main, R.id.nav_feedback);
        intent = next();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:feedback@example.com", intent.getDataString());
        drawer(main, R.id.nav_share);
        // Sharing goes through a chooser; the inner send text ends with the app's package id.
        intent = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + app.getPackageName()));
        drawer(main, R.id.nav_RemoveAds);
        AppRun.idle(0);
        // Remove Ads ends with the purchase_cancel toast here, so ads stay on and the first native
        // ad container remains visible.
        assertEquals(app.getString(R.string.purchase_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.isAdsRemoved(app));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lnNative1).getVisibility());
    }

    @Test
    public void translatorTabFirstAndHeaderIconsOpenTheirScreens() {
        MainActivity main = startMain();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // The pager opens on the Translator tab, index 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        int[] icons = {R.drawable.ic_crown_main, R.drawable.ic_translate_main, R.drawable.ic_gift};
        for (int i = 0; i < 3; i++) {
            assertEquals(icons[i], shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId());
        }
        // The selected tab's icon is tinted white and the others white_3; selecting Gift also sets
        // the static MainActivity.selectedTab to 2.
        assertEquals(tint(R.color.white, PorterDuff.Mode.SRC_IN), tabs.getTabAt(1).getIcon().getColorFilter());
        tabs.getTabAt(2).select();
        assertEquals(2, MainActivity.selectedTab);
        assertEquals(tint(R.color.white, PorterDuff.Mode.SRC_IN), tabs.getTabAt(2).getIcon().getColorFilter());
        assertEquals(tint(R.color.white_3, PorterDuff.Mode.SRC_IN), tabs.getTabAt(1).getIcon().getColorFilter());

        int[] ids = {R.id.imgLanguageMain, R.id.imgHistoryMain, R.id.imgFavoriteMain, R.id.imgSettingMain};
        Class<?>[] screens = {SelectLanguageActivity.class, HistoryActivity.class, HistoryActivity.class, SettingActivity.class};
        for (int i = 0; i < 4; i++) {
            main.findViewById(ids[i]).performClick();
            Intent intent = next();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (i == 1 || i == 2) {
                // History must carry id true and favorites id false; the default i != 1 makes a
                // missing extra fail in both cases.
                assertEquals(i == 1, intent.getBooleanExtra("id", i != 1));
            }
        }
    }

    @Test
    public void backClosesDrawerThenTogglesOverlayWithoutRateOfferAndYesCloses() {
        // Rate state 4, the value the rate screen's Rate Now button stores, keeps back presses
        // from starting the rate screen, as assertNull(next()) checks later.
        AppPrefs.setRateState(app, 4);
        MainActivity main = startMain();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it and the pager stays on tab 1; the next back
        // moves it to tab 0.
        main.onBackPressed();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        View overlay = main.findViewById(R.id.lnDialogExitApp);
        // On tab 0, each back shows the exit overlay exactly 300 ms later (still gone at 299).
        // Even rounds hide it with another back and odd rounds with Cancel, and neither finishes
        // main.
        for (int i = 0; i < 6; i++) {
            main.onBackPressed();
            AppRun.idle(299);
            assertEquals(View.GONE, overlay.getVisibility());
            AppRun.idle(1);
            assertEquals(View.VISIBLE, overlay.getVisibility());
            if (i % 2 == 0) {
                main.onBackPressed();
            } else {
                main.findViewById(R.id.tvCancelExitApp).performClick();
            }
            assertEquals(View.GONE, overlay.getVisibility());
        }
        assertNull(next());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        AppRun.idle(300);
        // Yes on the overlay is what finishes main.
        main.findViewById(R.id.tvYesExitApp).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateScreenCountsDeclinesAndOnExitClosesMain() {
        MainActivity main = startMain();
        drawer(main, R.id.nav_rate_us);
        RateAppActivity rate = AppRun.follow(RateAppActivity.class);
        rate.findViewById(R.id.btNoThanks).performClick();
        AppRun.idle(0);
        // No Thanks raises the rate state from 0 to 1 and finishes only the rate screen.
        assertEquals(1, AppPrefs.getRateState(app));
        assertTrue(rate.isFinishing());
        assertFalse(main.isFinishing());

        // The first back moves to tab 0; further backs with 300 ms idles, at most 60, continue
        // until the app starts an activity. With state 1 that is the rate screen with isExit true.
        main.onBackPressed();
        Intent intent = null;
        for (int i = 0; i < 60 && intent == null; i++) {
            main.onBackPressed();
            AppRun.idle(300);
            intent = next();
        }
        assertTrue(intent.getBooleanExtra("isExit", false));
        rate = (RateAppActivity) AppRun.start(intent);
        // Rate Now stores state 4 and opens the store page; because of isExit, main finishes too.
        rate.findViewById(R.id.btRateNow).performClick();
        AppRun.idle(0);
        assertEquals(4, AppPrefs.getRateState(app));
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void tutorialRunsOnceThroughFourIconsAndReplaysFromDrawer() {
        MainActivity main = startMain();
        // The tutorial flag is already false once main has started.
        assertFalse(AppPrefs.isShowTutorial(app));
        int[] ids = {R.id.imgLanguageMain, R.id.imgHistoryMain, R.id.imgFavoriteMain, R.id.imgSettingMain};
        for (int id : ids) {
            AppRun.idle(1000);
            ImageView icon = main.findViewById(id);
            // The icon of the current tutorial step is tinted orange with SRC_ATOP.
            assertEquals(tint(R.color.orange, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
            List<TapTargetView> shown = tutorials(main);
            // The newest overlay is the last TapTargetView child of the decor view.
            TapTargetView target = shown.get(shown.size() - 1);
            int[] at = new int[2];
            int[] own = new int[2];
            icon.getLocationOnScreen(at);
            target.getLocationOnScreen(own);
            // The touch point is the icon's centre in the overlay's own coordinates: the icon's
            // screen position minus the overlay's, plus half the icon's size.
            target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                    at[0] - own[0] + icon.getWidth() / 2f, at[1] - own[1] + icon.getHeight() / 2f, 0));
            target.performClick();
        }
        AppRun.idle(1000);
        // After four steps no overlay remains and all four icons are white again.
        assertEquals(0, tutorials(main).size());
        for (int id : ids) {
            assertEquals(tint(R.color.white, PorterDuff.Mode.SRC_ATOP), ((ImageView) main.findViewById(id)).getColorFilter());
        }

        // A second main screen shows no tutorial on its own; the drawer's tutorial item replays
        // it, one overlay at a time.
        MainActivity again = (MainActivity) AppRun.start(new Intent(app, MainActivity.class));
        AppRun.idle(1000);
        assertEquals(0, tutorials(again).size());
        drawer(again, R.id.nav_tutorial);
        AppRun.idle(1000);
        assertEquals(1, tutorials(again).size());
    }

    private MainActivity startMain() {
        AppRun.useStandIns();
        return AppRun.startMain();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private PorterDuffColorFilter tint(int color, PorterDuff.Mode mode) {
        return new PorterDuffColorFilter(app.getColor(color), mode);
    }

    private static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    private static List<TapTargetView> tutorials(Activity activity) {
        List<TapTargetView> found = new ArrayList<>();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                found.add((TapTargetView) decor.getChildAt(i));
            }
        }
        return found;
    }
}
