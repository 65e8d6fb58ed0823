/*
 * Caches one writable database, opened on the first synchronized call; later calls return it and
 * ignore dbh.
 */
package com.example.classes;

import android.database.sqlite.SQLiteDatabase;

public class MySqliteDb {

	private static SQLiteDatabase db;

    public static synchronized SQLiteDatabase getInstance(DatabaseHandler dbh) {
        if (db == null) {
            db = dbh.getWritableDatabase();
        } 
        return db;
    }
}
