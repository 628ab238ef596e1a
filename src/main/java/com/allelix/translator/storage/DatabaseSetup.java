/*
 * Seeds LanguageDb from a bundled CSV. It opens the database, does nothing if any row exists, and
 * otherwise inserts one row per line inside a single transaction. The current source and target
 * preferences decide which rows start selected.
 */
package com.allelix.translator.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.allelix.translator.util.AppPrefs;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Fills the language table once from assets/languages.csv (lines "code,name,flag").
 */
public class DatabaseSetup {
    private final Context context;

    public DatabaseSetup(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when the table already has rows. The default source language gets state 2,
     * the default target state 4, all others 0.
     */
    public void initialize() {
        try {
            SQLiteDatabase db = new LanguageDb(context).getWritableDatabase();
            // Counting rows first makes the call repeatable: after a full import, a second run
            // inserts nothing.
            if (DatabaseUtils.queryNumEntries(db, "language") > 0) {
                return;
            }
            String source = AppPrefs.getSourceLanguage(context);
            String target = AppPrefs.getTargetLanguage(context);
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("languages.csv"), "UTF-8"));
            // One transaction makes the import all or nothing. A bad line throws before
            // setTransactionSuccessful, endTransaction rolls back, and the still-empty table makes
            // the next call try again.
            db.beginTransaction();
            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    // split treats every comma as a separator, so a name cannot contain one. A
                    // line with fewer than three fields throws on parts[1] or parts[2].
                    String[] parts = line.split(",");
                    ContentValues values = new ContentValues();
                    values.put("code", parts[0].trim());
                    values.put("name", parts[1].trim());
                    values.put("flag", parts[2].trim());
                    // Source is tested first, so if both preferences name one code, that row gets
                    // 2. With the defaults en and es, en gets 2 and es gets 4.
                    values.put("state", parts[0].trim().equals(source) ? 2 : parts[0].trim().equals(target) ? 4 : 0);
                    // insert returns -1 rather than throwing when a code repeats, because code is
                    // the primary key; the first row for that code is kept.
                    db.insert("language", null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
