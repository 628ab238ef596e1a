/*
 * Goes from the main screen's language icon to SelectLanguageActivity, picks source and target
 * languages, and checks the recent and all-languages lists, the AppPrefs choices and the states
 * LanguageDb stores. It then returns to main and translates through the translate server. list and
 * tap find rows by their name text. states joins the states of the given codes, and translate
 * types into the TranslateFragment's input and waits for the reply.
 */
package com.allelix.translator;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.allelix.translator.activity.MainActivity;
import com.allelix.translator.activity.SelectLanguageActivity;
import com.allelix.translator.fragment.TranslateFragment;
import com.allelix.translator.model.LanguageItem;
import com.allelix.translator.storage.DatabaseSetup;
import com.allelix.translator.storage.LanguageDb;
import com.allelix.translator.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The language screen from the translator, and the translator after it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageScreenTest {
    /** The list's languages, a ticked one followed by "*"; with ticked, only those. */
    private static String list(Activity screen, int id, boolean ticked) {
        AppRun.idle(0);
        RecyclerView list = screen.findViewById(id);
        String out = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            boolean tick = list.getChildAt(i).findViewById(R.id.imgTickItemLanguage).getVisibility() == View.VISIBLE;
            // Each row adds its name and "* " when its tick is visible, or " " when not; with
            // ticked set, unticked rows add nothing. For example French ticked before English
            // gives "French* English" after trim.
            out += tick || !ticked ? ((TextView) list.getChildAt(i).findViewById(R.id.tvCountryNameItemLanguage)).getText() + (tick ? "* " : " ") : "";
        }
        return out.trim();
    }

    private static void tap(Activity screen, int id, String language) {
        RecyclerView list = screen.findViewById(id);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows laid out as children can be found, so a language that is not laid out
            // fails with "not listed".
            if (((TextView) list.getChildAt(i).findViewById(R.id.tvCountryNameItemLanguage)).getText().equals(language)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(language + " not listed");
    }

    private static String states(String... codes) {
        LanguageDb store = new LanguageDb(RuntimeEnvironment.getApplication());
        String out = "";
        for (String code : codes) {
            // The states are joined with no separator: "112" for en, fr, de means 1, 1 and 2.
            out += store.getLanguage(code).getState();
        }
        return out;
    }

    /** Types the text on the translator tab and returns what the target pane shows then. */
    private static String translate(MainActivity main, String text) {
        View pane = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The last TranslateFragment in the list wins; if there is none, pane stays null and
            // the next line throws.
            pane = fragment instanceof TranslateFragment ? fragment.getView() : pane;
        }
        EditText input = pane.findViewById(R.id.edtInputMain);
        TextView output = pane.findViewById(R.id.edtoutputMain);
        input.setText(text);
        // Sends the done action, as the keyboard's done key would, to start the translation.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Waits for text that ends in "] " plus the input, the form the final check shows as "[it]
        // bonjour".
        AppRun.waitFor(() -> output.getText().toString().endsWith("] " + text));
        return output.getText().toString();
    }

    @Test
    public void pickedLanguagesReachTheTranslator() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppRun.useStandIns();
        new DatabaseSetup(app).initialize();
        ActivityController<? extends Activity> main = AppRun.controller(AppRun.launchToMain());
        main.get().findViewById(R.id.imgLanguageMain).performClick();
        // Main is paused and stopped by hand while the language screen is in front, so restart and
        // resume later run its return path as Android would.
        main.pause().stop();
        SelectLanguageActivity screen = AppRun.follow(SelectLanguageActivity.class);
        assertEquals("English*", list(screen, R.id.rvRecentLanguage, false));
        // The all-languages list lays out 47 rows.
        assertEquals(47, ((RecyclerView) screen.findViewById(R.id.rvAlltLanguage)).getChildCount());
        for (LanguageItem item : new LanguageDb(app).getLanguages(0)) {
            // Opening each language's flag asset throws if any file named by the database is
            // missing.
            app.getAssets().open("flags/" + item.getFlag()).close();
        }
        assertEquals("English*", list(screen, R.id.rvAlltLanguage, true));

        // Tapping French makes it the ticked source and puts it first in the recent list, ahead of
        // English.
        tap(screen, R.id.rvAlltLanguage, "French");
        assertEquals("French* English", list(screen, R.id.rvRecentLanguage, false));
        assertEquals("French*", list(screen, R.id.rvAlltLanguage, true));
        tap(screen, R.id.rvAlltLanguage, "German");
        assertEquals("German* English French", list(screen, R.id.rvRecentLanguage, false));
        // After German is picked, the source preference is de and the stored states of en, fr and
        // de are 1, 1 and 2.
        assertEquals("de 112", AppPrefs.getSourceLanguage(app) + " " + states("en", "fr", "de"));
        // Picking French from the recent list moves it to the front again, and the states of en,
        // fr and de become 1, 2 and 1.
        tap(screen, R.id.rvRecentLanguage, "French");
        assertEquals("French* English German", list(screen, R.id.rvRecentLanguage, false));
        assertEquals("fr 121", AppPrefs.getSourceLanguage(app) + " " + states("en", "fr", "de"));

        // The target button switches both lists to the target side, where Spanish is the current
        // choice.
        screen.findViewById(R.id.btToLanguage).performClick();
        assertEquals("Spanish*", list(screen, R.id.rvRecentLanguage, false));
        assertEquals("Spanish*", list(screen, R.id.rvAlltLanguage, true));
        tap(screen, R.id.rvAlltLanguage, "Italian");
        assertEquals("Italian* Spanish", list(screen, R.id.rvRecentLanguage, false));
        // Italian becomes the target preference; the states of it and es read 4 and 3.
        assertEquals("it 43", AppPrefs.getTargetLanguage(app) + " " + states("it", "es"));
        // Back on the source side, French is still the one ticked.
        screen.findViewById(R.id.btFromLanguage).performClick();
        assertEquals("French*", list(screen, R.id.rvAlltLanguage, true));

        // Closing the language screen and resuming main shows French and Italian in its header.
        screen.onBackPressed();
        main.restart().resume();
        AppRun.idle(0);
        assertEquals("French Italian", ((TextView) main.get().findViewById(R.id.tvSrcSpeakMain)).getText() + " "
                + ((TextView) main.get().findViewById(R.id.tvTarSpeakMain)).getText());
        // The server's reply carries the code it, so the picked target reached the translate
        // request.
        assertEquals("[it] bonjour", translate((MainActivity) main.get(), "bonjour"));
    }
}
