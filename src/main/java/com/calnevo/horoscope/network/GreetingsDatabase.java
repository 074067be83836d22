/*
 * Stores greeting entries in a single SQLite table, Greetings_table, inside the database file
 * LSME_database at schema version 1. saveGreeting inserts one row, getAllGreetings reads every row
 * back into GreetingEntry objects, updateGreeting rewrites matching rows and clearGreetings
 * deletes all rows. Each method opens the database through the helper and closes it before
 * returning. Save and read also create the table first if it is missing.
 */
package com.calnevo.horoscope.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class GreetingsDatabase extends SQLiteOpenHelper {

    public GreetingsDatabase(Context context) {
        super(context, "LSME_database", null, 1);

    }

    /**
     * Columns map from entry getters: getSent fills UserStatus and getSubType fills UserType. No
     * uniqueness is enforced, so saving the same entry twice gives two rows with different ids.
     */
    public void saveGreeting(GreetingEntry entry) {


        SQLiteDatabase db = getWritableDatabase();
        if (!tableExists(db))
            onCreate(db);

        ContentValues contentValues = new ContentValues();
        contentValues.put("UserName", entry.getName());
        contentValues.put("UserAddress", entry.getAddress());
        contentValues.put("UserContact", entry.getContact());
        contentValues.put("UserStatus", entry.getSent());
        contentValues.put("UserType", entry.getSubType());
        db.insert("Greetings_table", null, contentValues);

        db.close();
    }

    /**
     * Deletes every row but keeps the table, and AUTOINCREMENT makes new ids continue past the old
     * ones instead of restarting.
     */
    public void clearGreetings() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("Greetings_table", null, null);
        db.close();
    }

    /**
     * Returns a new list in the order SELECT * yields rows; an empty table gives an empty list,
     * never null. Constructor arguments follow name, address, contact, status, type.
     */
    public List<GreetingEntry> getAllGreetings() {

        List<GreetingEntry> greetingEntriesList = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        if (!tableExists(db))
            onCreate(db);

        Cursor cursor = db.rawQuery("SELECT * FROM Greetings_table", null);
        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String user_name = cursor.getString(cursor.getColumnIndex("UserName"));
                    String user_address = cursor.getString(cursor.getColumnIndex("UserAddress"));
                    String contact_number = cursor.getString(cursor.getColumnIndex("UserContact"));
                    String user_status = cursor.getString(cursor.getColumnIndex("UserStatus"));
                    String user_type = cursor.getString(cursor.getColumnIndex("UserType"));

                    GreetingEntry greetingEntry = new GreetingEntry(user_name, user_address, contact_number, user_status, user_type);
                    greetingEntriesList.add(greetingEntry);
                } while (cursor.moveToNext());
            }
        }
        if(cursor!=null)
            cursor.close();
        db.close();

        return greetingEntriesList;
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS Greetings_table(id INTEGER PRIMARY KEY AUTOINCREMENT,UserName TEXT,UserAddress TEXT,UserContact TEXT,UserStatus TEXT,UserType TEXT)");
    }

    /**
     * Any version change drops the table and recreates it empty, so stored greetings are lost on
     * upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Greetings_table");
        onCreate(sqLiteDatabase);
    }

    /**
     * Looks up the table by name in sqlite_master; a count above zero means it exists.
     */
    public boolean tableExists(SQLiteDatabase db) {
        Cursor cursor = db
                .rawQuery(
                        "SELECT name FROM sqlite_master WHERE type='table' AND name='Greetings_table'",
                        null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();

        return false;
    }

    /**
     * Matches rows on name, address, contact and type but not status, so in effect only UserStatus
     * can change. If any of the matched fields in the entry has changed, no row is found.
     */
    public int updateGreeting(GreetingEntry entry) {

        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("UserName", entry.getName());
        contentValues.put("UserAddress", entry.getAddress());
        contentValues.put("UserContact", entry.getContact());
        contentValues.put("UserStatus", entry.getSent());
        contentValues.put("UserType", entry.getSubType());
        // Only the rows holding this greeting change; it returns how many did, 0 when none holds it.
        int updatedRows = db.update("Greetings_table", contentValues, "UserName = ? AND UserAddress = ? AND UserContact = ? AND UserType = ?",
                new String[]{entry.getName(), entry.getAddress(), entry.getContact(), entry.getSubType()});
        db.close();

        return updatedRows;
    }
}
