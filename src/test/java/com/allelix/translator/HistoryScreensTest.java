/*
 * Tests the history, favorites and delete screens against a WordDatabase that each test fills. add
 * stores English-to-Spanish items with a favorite flag and a time. open starts a screen with the
 * boolean "id" extra, true for the history list and false for favorites. rows, ticks and stored
 * read back what the list shows and what the database holds. The last test reaches the screens
 * from the app's start and checks that a favorite set in history appears in favorites and leaves
 * it when deleted.
 */
package com.allelix.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.allelix.translator.activity.DeleteHistoryActivity;
import com.allelix.translator.activity.HistoryActivity;
import com.allelix.translator.activity.MainActivity;
import com.allelix.translator.model.HistoryItem;
import com.allelix.translator.storage.DatabaseSetup;
import com.allelix.translator.storage.WordDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** History, Favorites and Delete screens, and the way to them from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HistoryScreensTest {
    /**
     * JUnit makes a new instance for each test, so app and db belong to the test's own
     * application.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final WordDatabase db = new WordDatabase(app);

    @Before
    public void setUp() {
        AppRun.useStandIns();
        // Runs before any screen opens; historyScreen's first check shows the history list is
        // empty right after it.
        new DatabaseSetup(app).initialize();
    }

    /** Each stored item as "source=target:favorite", in list order. */
    private String stored(int favorites) {
        StringBuilder out = new StringBuilder();
        // With 1 only favorites are returned and with 0 every item, newest time first: after
        // adding times 1, 2 and 3, stored(0) lists dog, cat, hello.
        for (HistoryItem item : db.loadItems(favorites)) {
            out.append(item.getSourceText()).append('=').append(item.getTargetText()).append(':').append(item.getFavorite()).append(';');
        }
        return out.toString();
    }

    private void add(String source, String target, int favorite, long time) {
        // Every item is English to Spanish, which the row's flag texts show as "English Spanish".
        HistoryItem item = new HistoryItem("en", "es", source, target);
        item.setFavorite(favorite);
        item.setTime(time);
        db.insert(item);
    }

    private Activity open(Class<? extends Activity> screen, boolean history) {
        // The "id" extra picks the list: true gives the history list, false the favorites list, as
        // the tests' results show.
        return AppRun.start(new Intent(app, screen).putExtra("id", history));
    }

    /** The rows shown, as "source=target;". */
    private static String rows(Activity screen) {
        // idle(0) lets pending adapter updates from a click or search run before the children are
        // read; only laid-out rows are counted.
        AppRun.idle(0);
        RecyclerView list = screen.findViewById(R.id.rvHistory);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(text(row(screen, i), R.id.tvSrcItemHistory)).append('=').append(text(row(screen, i), R.id.tvTarItemHistory)).append(';');
        }
        return out.toString();
    }

    private static View row(Activity screen, int i) {
        // Idles before each lookup, because a click just before may have rebound the rows.
        AppRun.idle(0);
        return ((RecyclerView) screen.findViewById(R.id.rvHistory)).getChildAt(i);
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
    }

    private static void search(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.edtSearchHistory)).setText(text);
    }

    private static void menuDelete(Activity screen) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_delete, 0);
    }

    private static void confirmDelete(Activity screen) {
        // With rows ticked, the delete icon opens an AlertDialog and its positive button confirms;
        // getLatestDialog is the most recent dialog from any screen.
        screen.findViewById(R.id.imgDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String ticks(Activity screen) {
        AppRun.idle(0);
        String out = "";
        for (int i = 0; i < ((RecyclerView) screen.findViewById(R.id.rvHistory)).getChildCount(); i++) {
            // Appends 1 or 0 per laid-out row, so three unticked rows give "000".
            out += ((CheckBox) row(screen, i).findViewById(R.id.cbSelectItemHistory)).isChecked() ? 1 : 0;
        }
        return out;
    }

    @Test
    public void historyScreen() {
        // With an empty database the placeholder is shown instead of the list.
        assertTrue(open(HistoryActivity.class, true).findViewById(R.id.lnNothingHistory).isShown());
        add("hello", "hola", 0, 1);
        add("good night", "buenas noches", 0, 2);
        Activity history = open(HistoryActivity.class, true);
        // Newest first: good night (time 2) comes before hello (time 1).
        assertEquals("good night=buenas noches;hello=hola;", rows(history));
        assertEquals("English Spanish", text(row(history, 1), R.id.tvFlagCountrySrcItemHistory) + " " + text(row(history, 1), R.id.tvFlagCountryTarItemHistory));
        assertFalse(history.findViewById(R.id.lnNothingHistory).isShown());
        // Tapping hello's heart marks it favorite in the database at once and switches its icon to
        // ic_like; the second tap clears it again, and the row stays in the history list.
        click(row(history, 1), R.id.imgFavoriteItemHistory);
        assertEquals("hello=hola:1;", stored(1));
        assertEquals(R.drawable.ic_like, shadowOf(((ImageView) row(history, 1).findViewById(R.id.imgFavoriteItemHistory)).getDrawable()).getCreatedFromResId());
        click(row(history, 1), R.id.imgFavoriteItemHistory);
        assertEquals("", stored(1));
        assertEquals("good night=buenas noches;hello=hola;", rows(history));

        // Keeps the text view itself: tapping the row toggles it between unlimited lines and one
        // line.
        TextView source = row(history, 0).findViewById(R.id.tvSrcItemHistory);
        row(history, 0).performClick();
        assertEquals(Integer.MAX_VALUE, source.getMaxLines());
        row(history, 0).performClick();
        assertEquals(1, source.getMaxLines());

        click(row(history, 1), R.id.imgSrcShareItemHistory);
        // Sharing goes through a chooser whose EXTRA_INTENT holds the send intent; its text is the
        // source, a dashed line and the target.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello\n--------- \nhola", share.getStringExtra(Intent.EXTRA_TEXT));
        // Search ignores case and surrounding spaces and matches either side: " HOLA " finds the
        // target hola, "Night" finds the source good night.
        search(history, " HOLA ");
        assertEquals("hello=hola;", rows(history));
        search(history, "Night");
        assertEquals("good night=buenas noches;", rows(history));
        menuDelete(history);
        // The toolbar's delete item opens the delete screen carrying the same "id" value, here
        // true.
        assertTrue(AppRun.follow(DeleteHistoryActivity.class).getIntent().getBooleanExtra("id", false));
    }

    @Test
    public void favoritesScreen() {
        add("hello", "hola", 0, 1);
        add("cat", "gato", 1, 2);
        add("dog", "perro", 1, 3);
        Activity favorites = open(HistoryActivity.class, false);
        // Only items with favorite 1 are listed, newest first: dog (time 3) before cat (time 2).
        assertEquals("dog=perro;cat=gato;", rows(favorites));
        // Unhearting in favorites removes the row at once and clears the flag in the database,
        // while the item itself is kept with 0.
        click(row(favorites, 1), R.id.imgFavoriteItemHistory);
        assertEquals("dog=perro;", rows(favorites));
        assertEquals("dog=perro:1;cat=gato:0;hello=hola:0;", stored(0));
        // Search only covers favorites, so hello, which is not one, gives no rows.
        search(favorites, "hello");
        assertEquals("", rows(favorites));
        search(favorites, "PERRO");
        assertEquals("dog=perro;", rows(favorites));
        menuDelete(favorites);
        assertFalse(AppRun.follow(DeleteHistoryActivity.class).getIntent().getBooleanExtra("id", true));
    }

    @Test
    public void deleteScreen() {
        add("hello", "hola", 0, 1);
        add("cat", "gato", 1, 2);
        add("dog", "perro", 1, 3);
        Activity delete = open(DeleteHistoryActivity.class, true);
        assertEquals("dog=perro;cat=gato;hello=hola;", rows(delete));
        // With nothing ticked, delete shows the history_select_none toast and opens no dialog.
        delete.findViewById(R.id.imgDelete).performClick();
        assertEquals(app.getString(R.string.history_select_none), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // The select-all icon toggles: the first tap ticks every row, the second unticks them all.
        delete.findViewById(R.id.imgSelectDelete).performClick();
        assertEquals("111", ticks(delete));
        delete.findViewById(R.id.imgSelectDelete).performClick();
        assertEquals("000", ticks(delete));
        // Ticking rows 0 and 2 (dog and hello) and confirming removes both from the database,
        // leaving cat.
        click(row(delete, 0), R.id.cbSelectItemHistory);
        click(row(delete, 2), R.id.cbSelectItemHistory);
        confirmDelete(delete);
        assertEquals("cat=gato;", rows(delete));
        assertEquals("cat=gato:1;", stored(0));

        // In favorites mode deleting cat empties the list but keeps the item in the database with
        // favorite 0.
        Activity favorites = open(DeleteHistoryActivity.class, false);
        click(row(favorites, 0), R.id.cbSelectItemHistory);
        confirmDelete(favorites);
        assertEquals("", rows(favorites));
        assertEquals("cat=gato:0;", stored(0));
    }

    @Test
    public void favoritedInHistoryReachesFavoritesFromMainAndLeavesOnDelete() {
        add("good morning", "buenos dias", 0, 1);
        add("thank you", "gracias", 0, 2);
        // Main stays in the running list underneath, so its header icons can be clicked later.
        MainActivity main = AppRun.launchToMain();
        Activity history = open(HistoryActivity.class, true);
        search(history, "morning");
        assertEquals("good morning=buenos dias;", rows(history));
        click(row(history, 0), R.id.imgFavoriteItemHistory);
        // Only after the second back press is the screen checked to be finishing.
        history.onBackPressed();
        history.onBackPressed();
        assertTrue(history.isFinishing());

        // Main's favorite icon opens HistoryActivity in favorites mode; follow first destroys the
        // finishing history screen.
        main.findViewById(R.id.imgFavoriteMain).performClick();
        Activity favorites = AppRun.follow(HistoryActivity.class);
        assertEquals("good morning=buenos dias;", rows(favorites));
        menuDelete(favorites);
        Activity delete = AppRun.follow(DeleteHistoryActivity.class);
        click(row(delete, 0), R.id.cbSelectItemHistory);
        confirmDelete(delete);
        assertEquals("", rows(delete));
        main.findViewById(R.id.imgFavoriteMain).performClick();
        // A fresh favorites screen from main shows the placeholder, since the only favorite was
        // deleted.
        assertTrue(AppRun.follow(HistoryActivity.class).findViewById(R.id.lnNothingHistory).isShown());
    }
}
