/*
 * Exercises MainActivity's translator tab: text typed or spoken into either pane, the translated
 * text, the rows WordDatabase saves, the favorite and copy buttons, and text-to-speech. Most tests
 * build MainActivity directly through open, which also answers the text-to-speech data check the
 * activity starts for result; the first test arrives through the app's launch path instead. The
 * helpers read and drive views inside the TranslateFragment found in the activity. Expected
 * translations put the target code before each sentence, e.g. Good night. into Spanish gives [es]
 * Good night.
 */
package com.allelix.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.allelix.translator.activity.HistoryActivity;
import com.allelix.translator.activity.MainActivity;
import com.allelix.translator.fragment.TranslateFragment;
import com.allelix.translator.model.HistoryItem;
import com.allelix.translator.storage.WordDatabase;
import com.allelix.translator.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The translator tab of MainActivity against the stand-in translate server. */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set in each test by open or the launch path; view is the fragment's root, and every pane id
     * is looked up in it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View view;

    @Test
    public void doneFromAppStartShowsTranslationAndHistory() {
        AppRun.useStandIns();
        main = AppRun.launchToMain();
        view = translator(main).getView();
        done(R.id.edtInputMain, "Good morning. How are you?");
        AppRun.waitFor(() -> text(R.id.edtoutputMain).equals("[es] Good morning. [es] How are you?"));
        main.findViewById(R.id.imgHistoryMain).performClick();
        Activity history = AppRun.follow(HistoryActivity.class);
        AppRun.waitFor(() -> AppRun.shown(history).contains("[es] Good morning. [es] How are you?"));
    }

    @Test
    public void textTypedInTargetPaneTranslatesBackIntoHistory() {
        open(1);
        // Text entered in the target pane is translated the other way, from es to en, and the
        // Spanish text becomes the saved row's source.
        done(R.id.edtoutputMain, "Hola");
        AppRun.waitFor(() -> text(R.id.edtInputMain).equals("[en] Hola"));
        assertRow("es", "en", "Hola", "[en] Hola");
        assertEquals(1, history().size());
    }

    @Test
    public void speechResultIsTranslatedIntoTheOtherPane() {
        open(1);
        // The source mic asks the recognizer for en; only the first candidate is used as input and
        // translated into Spanish.
        view.findViewById(R.id.lnSrcSpeakMain).performClick();
        speak("Good night.", "en");
        AppRun.waitFor(() -> text(R.id.edtoutputMain).equals("[es] Good night."));
        assertEquals("Good night.", text(R.id.edtInputMain));
        assertRow("en", "es", "Good night.", "[es] Good night.");

        // The target mic asks for es and fills the target pane, so the translation lands in the
        // source pane.
        view.findViewById(R.id.lnTarSpeakMain).performClick();
        speak("Buenas noches", "es");
        AppRun.waitFor(() -> text(R.id.edtInputMain).equals("[en] Buenas noches"));
        assertRow("es", "en", "Buenas noches", "[en] Buenas noches");
    }

    @Test
    public void nothingIsSentWithoutTextOrNetwork() {
        open(1);
        // Empty text in either pane sends nothing, so no progress dialog appears.
        done(R.id.edtInputMain, "");
        done(R.id.edtoutputMain, "");
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // A null active network counts as offline: Done and the mic only show the no-internet
        // toast, start no recognizer, and save nothing even after 1000 ms.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        done(R.id.edtInputMain, "Hello");
        assertEquals(ctx.getString(R.string.main_no_internet), ShadowToast.getTextOfLatestToast());
        // Clearing the toast record makes the next check prove that the mic showed the toast
        // itself.
        ShadowToast.reset();
        view.findViewById(R.id.lnTarSpeakMain).performClick();
        assertEquals(ctx.getString(R.string.main_no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        AppRun.idle(1000);
        assertEquals(0, history().size());
    }

    @Test
    public void favoriteCopyAndLanguageLabels() {
        open(1);
        // The defaults are English to Spanish. After de is stored, the labels refresh on resume,
        // so the pause and resume cycle is needed before German shows.
        assertEquals("English", text(R.id.tvSrcSpeakMain));
        assertEquals("Spanish", ((EditText) view.findViewById(R.id.edtoutputMain)).getHint().toString());
        AppPrefs.setTargetLanguage(ctx, "de");
        controller.pause().resume();
        assertEquals("German", text(R.id.tvTarSpeakMain));

        done(R.id.edtInputMain, "Thanks.");
        AppRun.waitFor(() -> text(R.id.edtoutputMain).equals("[de] Thanks."));
        ImageView favorite = view.findViewById(R.id.imgFavoriteMain);
        // The favorite icon flips the newest row's favorite between 1 and 0 and swaps its drawable
        // to match.
        favorite.performClick();
        assertEquals(1, history().get(0).getFavorite());
        assertEquals(R.drawable.ic_like_2, shadowOf(favorite.getDrawable()).getCreatedFromResId());
        favorite.performClick();
        assertEquals(0, history().get(0).getFavorite());
        assertEquals(R.drawable.ic_dislike, shadowOf(favorite.getDrawable()).getCreatedFromResId());

        // Copy puts the target pane's text on the clipboard.
        view.findViewById(R.id.imgTarCopyMain).performClick();
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("[de] Thanks.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void speakIconAndAutoSpeakUseTheEngineFromTheDataCheck() {
        // A check result of 0 is not TextToSpeech.Engine.CHECK_VOICE_DATA_PASS (1), so the app
        // asks to install voice data and creates no engine.
        open(0);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        open(1);
        // With result 1 an engine exists. Auto speak reads the translation once it arrives, and
        // the source speaker icon reads the input. Speed 0 appears as rate 50 in the engine's
        // private mParams bundle.
        AppPrefs.setSpeakSpeed(ctx, 0);
        AppPrefs.setAutoSpeak(ctx, true);
        done(R.id.edtInputMain, "Where is it?");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        AppRun.waitFor(() -> "[es] Where is it?".equals(shadowOf(tts).getLastSpokenText()));
        view.findViewById(R.id.imgSrcSpeakMain).performClick();
        assertEquals("Where is it?", shadowOf(tts).getLastSpokenText());
        assertEquals(50, ((Bundle) ReflectionHelpers.getField(tts, "mParams")).getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
    }

    /** Builds MainActivity as VipActivity opens it and answers the TTS data check with the given result. */
    private void open(int ttsCheck) {
        AppRun.useStandIns();
        // setup runs create, start and resume and makes the activity visible without the splash
        // path. The first activity started for result must be the data check, and receiveResult
        // hands it ttsCheck as the result code.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        view = translator(main).getView();
        ShadowActivity.IntentForResult check = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        shadowOf(main).receiveResult(check.intent, ttsCheck, null);
    }

    /**
     * Throws AssertionError when no TranslateFragment is attached, failing the test with that
     * message.
     */
    private static TranslateFragment translator(MainActivity activity) {
        AppRun.idle(0);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TranslateFragment) {
                return (TranslateFragment) f;
            }
        }
        throw new AssertionError("no TranslateFragment");
    }

    /**
     * onEditorAction with IME_ACTION_DONE runs the field's editor action listener as the
     * keyboard's Done key would, even for empty text.
     */
    private void done(int pane, String typed) {
        EditText edit = view.findViewById(pane);
        edit.setText(typed);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Answers the speech recognizer the last tap started. */
    private void speak(String said, String language) {
        // Checks the recognizer intent's action and language, then replies RESULT_OK with two
        // candidates; the tests expect only the first one to be used.
        ShadowActivity.IntentForResult recognizer = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.intent.getAction());
        assertEquals(language, recognizer.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(said, "other")));
        shadowOf(main).receiveResult(recognizer.intent, Activity.RESULT_OK, result);
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Opens a new WordDatabase on each call so every read sees the current rows; the speech test
     * expects the newest row at index 0.
     */
    private List<HistoryItem> history() {
        return new WordDatabase(ctx).loadItems(0);
    }

    private void assertRow(String sl, String tl, String source, String target) {
        // Waits until the newest row has the given source text, then compares its codes and target
        // text in one list so a failure shows all three, and checks that a time was stored.
        AppRun.waitFor(() -> !history().isEmpty() && history().get(0).getSourceText().equals(source));
        HistoryItem row = history().get(0);
        assertEquals(Arrays.asList(sl, tl, target), Arrays.asList(row.getSourceCode(), row.getTargetCode(), row.getTargetText()));
        assertTrue(row.getTime() > 0);
    }
}
