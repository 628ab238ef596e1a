/*
 * Keeps translation history in the SQLite table my_word inside my_word.db. Each row holds source
 * and target language codes, input and output text, a favorite flag and a timestamp. insert
 * appends a row, loadItems returns the newest 500 rows (all, or favorites only), delete removes a
 * row by id, and updateFavorite sets the flag on rows matching a timestamp. Every method catches
 * and prints its exceptions, so callers never see an error.
 */
package com.allelix.translator.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.allelix.translator.model.HistoryItem;

import java.util.ArrayList;

public class WordDatabase extends SQLiteOpenHelper {
    public WordDatabase(Context context) {
        // Schema version 1. Raising this number makes SQLite call onUpgrade on existing installs.
        super(context, "my_word.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String str = "create table my_word(id integer primary key autoincrement, " +
                "src_language text," +
                "tar_langage text," +
                "input_text text," +
                "output_text text," +
                "favorite integer," +
                "time long)";
        db.execSQL(str);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops all stored history and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS my_word");
        onCreate(db);
    }

    public void insert(HistoryItem item) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String str = "insert into my_word(src_language,tar_langage,input_text,output_text,favorite,time) values (?,?,?,?,?,?)";
            // The bound values follow the column order in the statement, and the id is left for
            // autoincrement to assign.
            db.execSQL(str, new Object[]{
                    item.getSourceCode(),
                    item.getTargetCode(),
                    item.getSourceText(),
                    item.getTargetText(),
                    item.getFavorite(),
                    item.getTime()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<HistoryItem> loadItems(int mode){
        ArrayList<HistoryItem> mItems = new ArrayList<>();
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            String str = "";
            if(mode == 0){
                // Autoincrement ids grow with each insert, so ordering by id descending lists the
                // newest entries first.
                str= "select * from my_word order by id desc limit 500";
            }
            else if(mode == 1){
                // The integer column's affinity converts the text '1' to the integer 1, so rows
                // stored with favorite 1 match.
                str= "select * from my_word where favorite='1' order by id desc limit 500";
            }
            Cursor rs = db.rawQuery(str, null);
            HistoryItem item;
            if (rs.moveToFirst()) {
                do {
                    item = new HistoryItem();
                    // Columns are read by position, so these indices rely on the column order in
                    // onCreate's CREATE TABLE.
                    item.setId(rs.getInt(0));
                    item.setSrcLanguage(rs.getString(1));
                    item.setTarLanguage(rs.getString(2));
                    item.setInputText(rs.getString(3));
                    item.setOutputText(rs.getString(4));
                    item.setFavorite(rs.getInt(5));
                    item.setTime(rs.getLong(6));
                    mItems.add(item);
                } while (rs.moveToNext());
            }
            rs.close();
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        // If the query or a read throws, the list holds only the rows added before the failure.
        return mItems;
    }

    public void delete(HistoryItem item){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            String str = "delete from my_word where id=" + item.getId();
            db.execSQL(str);
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void updateFavorite(HistoryItem item){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            // Rows are matched by time, not id, so every row with the same timestamp gets the new
            // favorite value.
            String str = "update my_word set favorite='" + item.getFavorite() + "' where time='" + item.getTime() + "'";
            db.execSQL(str);
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
