/*
 * Wraps the one-table language.db. States are read with getLanguages and getLanguage and written
 * back with update, and every read goes through the private query, which sorts by name. Failures
 * are printed and swallowed, so a failed read returns an empty list and a failed update changes
 * nothing.
 */
package com.allelix.translator.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.allelix.translator.model.LanguageItem;

import java.util.ArrayList;

/**
 * SQLite store of the selectable languages and their selection state (see LanguageItem).
 */
public class LanguageDb extends SQLiteOpenHelper {
    public LanguageDb(Context context) {
        // Version 1. Raising it runs onUpgrade, which drops the table with every stored state;
        // DatabaseSetup then refills the empty table.
        super(context, "language.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table language(code text primary key, name text, flag text, state integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS language");
        onCreate(db);
    }

    /**
     * State 0 returns every row ordered by name; any other state only the rows in that state.
     */
    public ArrayList<LanguageItem> getLanguages(int state) {
        // Here 0 means every row, not the rows whose state is 0.
        if (state == 0) {
            return query(null, null);
        }
        return query("state=?", new String[]{String.valueOf(state)});
    }

    /** The first row in the given state, or null. */
    public LanguageItem getLanguage(int state) {
        ArrayList<LanguageItem> items = getLanguages(state);
        // Rows are sorted by name, so when several share a state the alphabetically first one is
        // returned.
        return items.isEmpty() ? null : items.get(0);
    }

    /** The row with this code, or null. */
    public LanguageItem getLanguage(String code) {
        ArrayList<LanguageItem> items = query("code=?", new String[]{code});
        return items.isEmpty() ? null : items.get(0);
    }

    /** Stores the item's state. */
    public void update(LanguageItem item) {
        try {
            ContentValues values = new ContentValues();
            values.put("state", item.getState());
            // Rows are matched by code. An unknown code updates no row and raises no error.
            getWritableDatabase().update("language", values, "code=?", new String[]{item.getCode()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ArrayList<LanguageItem> query(String selection, String[] args) {
        ArrayList<LanguageItem> items = new ArrayList<>();
        try {
            // The column order here fixes the indexes 0 to 3 read below.
            Cursor rs = getReadableDatabase().query("language", new String[]{"code", "name", "flag", "state"},
                    selection, args, null, null, "name");
            while (rs.moveToNext()) {
                items.add(new LanguageItem(rs.getString(0), rs.getString(1), rs.getString(2), rs.getInt(3)));
            }
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
}
