/*
 * Launches the app from its manifest launcher activity under Robolectric, waits out the splash,
 * closes the VIP screen and prints the visible texts of the splash, VIP and main screens. AppRun
 * does the server setup, starting, following and idling.
 */
package com.allelix.translator;

import android.app.Activity;

import com.allelix.translator.activity.MainActivity;
import com.allelix.translator.activity.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on this machine (its host is Robolectric): starts the launcher activity with the stand-in
 * servers running, follows the screens it opens and prints what each one shows.
 * Run: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() {
        AppRun.useStandIns();
        Activity splash = AppRun.launch();
        System.out.println("Splash: " + AppRun.shown(splash));
        // Simulated looper time lets the splash's delayed start of the next screen run, so follow
        // finds its intent.
        AppRun.idle(3000);
        VipActivity vip = AppRun.follow(VipActivity.class);
        System.out.println("VIP: " + AppRun.shown(vip));
        AppRun.idle(1500);
        vip.findViewById(R.id.bt_close_free_trial).performClick();
        MainActivity main = AppRun.follow(MainActivity.class);
        AppRun.idle(1000);
        System.out.println("Main: " + AppRun.shown(main));
    }
}
