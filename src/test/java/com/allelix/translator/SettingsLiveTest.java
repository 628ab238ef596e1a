/*
 * Drives the settings screen under Robolectric. It checks what the controls store in AppPrefs,
 * which activities and services they start or stop, and what the live-translate services put on
 * screen. Each test opens SettingActivity, either directly or by following the app from launch,
 * clicks views, and then reads the results through Robolectric shadows: the application's queues
 * of started and stopped services and activities, the window manager's list of added views, and
 * the last TextToSpeech instance. The helpers take intents off shared queues, so the order of
 * clicks decides which intent each helper consumes.
 */
package com.allelix.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allelix.translator.activity.MainActivity;
import com.allelix.translator.activity.SettingActivity;
import com.allelix.translator.activity.VipActivity;
import com.allelix.translator.transfloating.FloatingTransService;
import com.allelix.translator.transfloating.LiveTranslateService;
import com.allelix.translator.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsLiveTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The isRunning flags are static, so a value left by an earlier test could carry over;
     * clearing them makes the assertions on them start from a stopped state.
     */
    @Before
    public void reset() {
        LiveTranslateService.isRunning = false;
        FloatingTransService.isRunning = false;
        AppRun.useStandIns();
    }

    private SettingActivity settings() {
        return (SettingActivity) AppRun.start(new Intent(app, SettingActivity.class));
    }

    /** The windows on the screen, the latest last. */
    private List<View> windows() {
        // Shadow.extract reaches the window manager's Robolectric shadow, whose getViews lists
        // every view added as a window, including popup menus and service overlays.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /**
     * Throws IndexOutOfBoundsException when no window has been added, so callers must open one
     * first.
     */
    private View topWindow() {
        return windows().get(windows().size() - 1);
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null if there is none;
     * for a view that is not a ViewGroup the loop condition fails at once.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Creates the service the app started next, which must be of the given class. */
    private <T extends Service> ServiceController<T> nextService(Class<T> cls) {
        // getNextStartedService removes the intent from the queue, so each call moves on to the
        // next service started. With nothing queued the intent is null and the name check fails
        // against it; otherwise the service is created and given start id 1.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    @Test
    public void switchesAndSpeedMenuStoreTheirSettingsAndUnlockOpensVip() {
        SettingActivity screen = settings();
        // One click is expected to turn each setting on, so both start off.
        screen.findViewById(R.id.swAutoSpeakSetting).performClick();
        assertTrue(AppPrefs.isAutoSpeak(app));
        screen.findViewById(R.id.swBugSetting).performClick();
        assertTrue(AppPrefs.isBugReportEnabled(app));

        TextView speed = screen.findViewById(R.id.tvTypeSpeedSetting);
        String[] names = {"Slow", "Normal", "Fast"};
        // Each pass reopens the speed menu. Picking row i stores speed i and shows names[i], e.g.
        // i = 2 stores 2 and shows Fast. Every pick also speaks translate once, so after pass i
        // the engine's spoken list holds i + 1 entries.
        for (int i = 0; i < 3; i++) {
            screen.findViewById(R.id.imgSoundHelpSetting).performClick();
            // The menu opens as a new window, so its list is searched in the newest one.
            ListView menu = listIn(topWindow());
            menu.performItemClick(null, i, menu.getItemIdAtPosition(i));
            assertEquals(i, AppPrefs.getSpeakSpeed(app));
            assertEquals(names[i], speed.getText().toString());
            List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
            assertEquals(i + 1, spoken.size());
            assertEquals("translate", spoken.get(i));
        }

        // Without VIP the live-translate switch is hidden, and the unlock row opens VipActivity
        // with the boolean extra id set to true.
        assertEquals(View.GONE, screen.findViewById(R.id.swLiveTranslateSetting).getVisibility());
        screen.findViewById(R.id.tvUnlockSetting).performClick();
        Intent vip = shadowOf(app).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertTrue(vip.getBooleanExtra("id", false));
    }

    @Test
    public void liveSwitchAsksForOverlayPermissionThenStartsAndStopsTheService() {
        // With VIP but no overlay permission, the first click only asks for the permission, with
        // request code 156; neither the setting nor the service changes yet.
        AppPrefs.setVip(app, true);
        ShadowSettings.setCanDrawOverlays(false);
        SettingActivity screen = settings();
        View live = screen.findViewById(R.id.swLiveTranslateSetting);
        live.performClick();
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals(156, ask.requestCode);
        assertFalse(AppPrefs.isLiveTranslate(app));
        assertNull(shadowOf(app).getNextStartedService());

        // The permission is granted before the result is delivered, so handling the result turns
        // the setting on and starts LiveTranslateService.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertTrue(AppPrefs.isLiveTranslate(app));
        nextService(LiveTranslateService.class).destroy();

        // Once the permission is held, the switch toggles directly: off stops the service
        // (filterEquals compares the component, not extras), and on starts it again.
        live.performClick();
        assertFalse(AppPrefs.isLiveTranslate(app));
        assertTrue(new Intent(app, LiveTranslateService.class).filterEquals(shadowOf(app).getNextStoppedService()));
        live.performClick();
        assertTrue(AppPrefs.isLiveTranslate(app));
        // Running the service sets its static flag and posts a foreground notification; destroying
        // it clears the flag.
        ServiceController<LiveTranslateService> service = nextService(LiveTranslateService.class);
        assertTrue(LiveTranslateService.isRunning);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        service.destroy();
        assertFalse(LiveTranslateService.isRunning);
    }

    @Test
    public void moreGamesListHidesExpandsAndIsGoneWithoutGames() {
        // One stored game fills the More apps section, and the texts are expected in the order the
        // screen shows them.
        AppPrefs.setMoreGame(app, "[{\"name\":\"Word Puzzle\",\"pathImage\":\"\",\"packageName\":\"com.example.w\","
                + "\"stateInstall\":\"Install\",\"isLive\":true}]");
        SettingActivity screen = settings();
        AppRun.waitFor(() -> AppRun.shown(screen).contains("More apps | Hide | Word Puzzle | Install"));
        TextView hide = screen.findViewById(R.id.tvHideMoreGame);
        // Hide toggles the list: the first click removes the game rows and relabels itself Expand,
        // and the second click shows them again.
        hide.performClick();
        assertFalse(AppRun.shown(screen).contains("Word Puzzle"));
        assertEquals("Expand", hide.getText().toString());
        hide.performClick();
        assertTrue(AppRun.shown(screen).contains("Word Puzzle"));

        // The stored value false means no games, so a new settings screen has no More apps section
        // at all.
        AppPrefs.setMoreGame(app, "false");
        assertFalse(AppRun.shown(settings()).contains("More apps"));
    }

    /** A VIP user with the permission turns live translate on and translates in the floating window. */
    @Test
    public void vipUserTranslatesInTheFloatingWindow() {
        AppPrefs.setVip(app, true);
        ShadowSettings.setCanDrawOverlays(true);
        // Reaches settings through MainActivity's settings icon, starting from launch.
        AppRun.launch();
        MainActivity main = AppRun.follow(MainActivity.class);
        main.findViewById(R.id.imgSettingMain).performClick();
        SettingActivity screen = AppRun.follow(SettingActivity.class);
        screen.findViewById(R.id.swLiveTranslateSetting).performClick();
        ServiceController<LiveTranslateService> live = nextService(LiveTranslateService.class);

        // The live service adds an ImageView as its own window; tapping it starts
        // FloatingTransService, whose window then becomes the newest one.
        View control = topWindow();
        assertTrue(control instanceof ImageView && control.isShown());
        control.performClick();
        ServiceController<FloatingTransService> floating = nextService(FloatingTransService.class);
        View window = topWindow();
        ((EditText) window.findViewById(R.id.edFloatInput)).setText("Good morning. See you");
        // Two sentences come back as two prefixed parts; waitFor is used because the result is not
        // set within the click.
        window.findViewById(R.id.btFloatTranslate).performClick();
        TextView result = window.findViewById(R.id.tvFloatResult);
        AppRun.waitFor(() -> result.getText().toString().equals("[es] Good morning. [es] See you"));
        // Close makes the floating service stop itself. The controller never runs its onDestroy,
        // so its static flag is still true below.
        window.findViewById(R.id.btFloatClose).performClick();
        assertTrue(shadowOf(floating.get()).isStoppedBySelf());

        live.destroy();
        assertTrue(FloatingTransService.isRunning);
        // With that flag set, opening MainActivity stops FloatingTransService and, because live
        // translate is still on, starts LiveTranslateService again.
        AppRun.start(new Intent(app, MainActivity.class));
        assertTrue(new Intent(app, FloatingTransService.class).filterEquals(shadowOf(app).getNextStoppedService()));
        nextService(LiveTranslateService.class);
    }
}
