/*
 * Drives activities under Robolectric for the tests. useStandIns starts the servers once and
 * writes their addresses into the app_prefs preferences. start builds activities through
 * ActivityController and records them in the shared running list. follow takes the next intent the
 * app started, checks its class and starts it in turn. idle advances the main looper by simulated
 * time, and waitFor polls it in real time while background threads work. useStandIns must run
 * first in each test, since it clears running and sets the addresses the app reads.
 */
package com.allelix.translator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allelix.translator.activity.MainActivity;
import com.allelix.translator.activity.VipActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StandInServers;

/** Test support: runs the app under Robolectric as Android would, against the stand-in servers. */
public final class AppRun {
    /**
     * Null until the first successful useStandIns; after that the servers are not started again
     * and the same addresses are written on every call.
     */
    private static String translateUrl, settingsUrl;
    /**
     * Controllers of the activities started here, in start order; follow removes finishing ones
     * and controller searches this list.
     */
    private static final List<ActivityController<? extends Activity>> running = new ArrayList<>();

    private AppRun() { }

    /** Starts the stand-in servers once and points the app's two addresses at them; call it first in each test. */
    public static void useStandIns() {
        // Clearing drops controllers from an earlier test, so controller and follow only see this
        // test's activities.
        running.clear();
        if (translateUrl == null) {
            try {
                translateUrl = StandInServers.startTranslate();
                settingsUrl = StandInServers.startSettings();
            } catch (Exception e) {
                // Either server failing to start fails the test at once.
                throw new AssertionError(e);
            }
        }
        // commit writes synchronously, so the addresses are stored before any activity is created
        // and reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", 0).edit()
                .putString("translate_url", translateUrl).putString("settings_url", settingsUrl).commit();
    }

    /** Starts the launcher activity of the manifest, as the home screen does. */
    public static Activity launch() {
        // Yields null when the manifest has no launcher activity, and start then fails on it.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Creates and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The class is loaded by the name in the intent's component, so the intent must be
            // explicit; an implicit intent gives a NullPointerException here.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup carries the activity through create, start, post-create, resume and visible,
            // as a real launch would.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            running.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Follows the next activity the app started, which must be of the given class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> cls) {
        // Iterates a copy because finishing controllers are removed during the loop; they are
        // paused, stopped and destroyed as Android would after finish.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(running)) {
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                running.remove(controller);
            }
        }
        // Pops the oldest intent the shadow application recorded; null when the app started
        // nothing since the last pop.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Comparing null instead of dereferencing makes a missing start fail with the expected
        // class name in the message.
        assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
        return (T) start(intent);
    }

    /** The controller that runs the given activity, to move it through its lifecycle. */
    public static ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : running) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        // Fails for activities not made by start, and for ones whose controller follow already
        // removed because they were finishing.
        throw new AssertionError(activity + " was not started here");
    }

    /** From the launcher through the splash (3 s) and the VIP screen's close button (1.5 s) to the main screen. */
    public static MainActivity launchToMain() {
        launch();
        idle(3000);
        VipActivity vip = follow(VipActivity.class);
        idle(1500);
        vip.findViewById(R.id.bt_close_free_trial).performClick();
        return follow(MainActivity.class);
    }

    /** Starts the main screen as the VIP screen does and drops what it started on its own (the speech data check). */
    public static MainActivity startMain() {
        // Started directly by class, so splash and VIP are skipped.
        MainActivity main = (MainActivity) start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        idle(1000);
        // After a second of looper time, empties the started-intent queue so later follow or next
        // calls see only intents started after this point.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        return main;
    }

    /** Lets posted work due within the given time run. */
    public static void idle(long millis) {
        // idleFor moves the paused looper's clock forward, so posts delayed by up to millis run
        // now without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs main-looper work, with background threads going on, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is measured in wall time, because results come from real threads that reach
        // the looper only when they finish.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // idle runs only work that is due now and does not move the simulated clock.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The 20 ms pause gives background threads time to post their results before the
                // next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts a person sees on the screen, in layout order. */
    public static String shown(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        // trim drops the leading space of the first " | " separator; a screen with no visible text
        // gives an empty string.
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields count as well, since they extend TextView; empty texts are left
        // out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
