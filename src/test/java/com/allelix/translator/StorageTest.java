package com.allelix.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.allelix.translator.model.HistoryItem;
import com.allelix.translator.model.LanguageItem;
import com.allelix.translator.storage.DatabaseSetup;
import com.allelix.translator.storage.LanguageDb;
import com.allelix.translator.storage.WordDatabase;
import com.allelix.translator.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The history and language stores and the language data they start from. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Each item as "source=target:favorite", in list order. */
    static String texts(List<HistoryItem> items) {
        StringBuilder out = new StringBuilder();
        for (HistoryItem item : items) {
            out.append(item.getSourceText()).append('=').append(item.getTargetText()).append(':').append(item.getFavorite()).append(';');
        }
        return out.toString();
    }

    private static String codes(List<LanguageItem> items) {
        StringBuilder out = new StringBuilder();
        for (LanguageItem item : items) {
            out.append(item.getCode()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void historyStoreRoundTrip() {
        WordDatabase db = new WordDatabase(app);
        HistoryItem hello = new HistoryItem("en", "es", "hello", "hola");
        hello.setTime(100);
        db.insert(hello);
        HistoryItem cat = new HistoryItem("en", "fr", "cat", "chat");
        cat.setFavorite(1);
        cat.setTime(200);
        db.insert(cat);
        List<HistoryItem> all = db.loadItems(0);
        assertEquals("cat=chat:1;hello=hola:0;", texts(all));
        assertEquals("en fr 200", all.get(0).getSourceCode() + " " + all.get(0).getTargetCode() + " " + all.get(0).getTime());
        assertEquals("cat=chat:1;", texts(db.loadItems(1)));

        hello.setFavorite(1);
        db.updateFavorite(hello);
        assertEquals("cat=chat:1;hello=hola:1;", texts(db.loadItems(1)));
        db.delete(all.get(0));
        assertEquals("hello=hola:1;", texts(db.loadItems(0)));
    }

    @Test
    public void firstRunLanguageData() throws Exception {
        new DatabaseSetup(app).initialize();
        new DatabaseSetup(app).initialize();
        LanguageDb store = new LanguageDb(app);
        List<LanguageItem> all = store.getLanguages(0);
        assertEquals(47, all.size());
        assertEquals("Afrikaans", all.get(0).getName());
        for (LanguageItem item : all) {
            app.getAssets().open("flags/" + item.getFlag()).close();
        }
        assertEquals(AppPrefs.getSourceLanguage(app) + " English", store.getLanguage(2).getCode() + " " + store.getLanguage(2).getName());
        assertEquals(AppPrefs.getTargetLanguage(app) + " Spanish", store.getLanguage(4).getCode() + " " + store.getLanguage(4).getName());
        assertEquals("", codes(store.getLanguages(1)) + codes(store.getLanguages(3)));
    }

    @Test
    public void languageStates() {
        new DatabaseSetup(app).initialize();
        LanguageDb store = new LanguageDb(app);
        LanguageItem english = store.getLanguage("en");
        english.setState(1);
        store.update(english);
        LanguageItem french = store.getLanguage("fr");
        french.setState(2);
        store.update(french);
        LanguageItem german = store.getLanguage("de");
        german.setState(1);
        store.update(german);
        assertEquals("fr", store.getLanguage(2).getCode());
        assertEquals("en de", codes(store.getLanguages(1)));
        assertEquals("French", store.getLanguage("fr").getName());
        assertNull(store.getLanguage("xx"));
        assertNull(store.getLanguage(3));
    }
}
