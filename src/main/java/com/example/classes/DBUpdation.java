/*
 * Rebuilds a table under a new CREATE statement and carries over the columns the old and new
 * tables share. The old table is renamed aside, the new one is created, the shared columns are
 * copied across, and the renamed copy is dropped. All of this runs in one transaction, so a failed
 * step leaves the original table in place.
 */
package com.example.classes;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings an existing table to the columns of its CREATE statement and keeps its rows.
 */
public class DBUpdation {

	public static void tableUpgrade(SQLiteDatabase db, String table, String createSql) {
		// These names are read before the rename, because afterwards table names the new layout.
		List<String> oldColumns = columns(db, table);
		String tmp = table + "_old";
		db.beginTransaction();
		try {
			db.execSQL("DROP TABLE IF EXISTS " + tmp);
			db.execSQL("ALTER TABLE " + table + " RENAME TO " + tmp);
			// createSql must create a table with this same name, or the copy and the column list
			// find nothing.
			db.execSQL(createSql);
			List<String> kept = columns(db, table);
			// Keeps the new table's column order. Example: old (a,b,c) and new (a,c,d) copy a and
			// c. Column b's data is dropped, and d takes its default.
			kept.retainAll(oldColumns);
			String cols = android.text.TextUtils.join(",", kept);
			db.execSQL("INSERT INTO " + table + " (" + cols + ") SELECT " + cols + " FROM " + tmp);
			db.execSQL("DROP TABLE " + tmp);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static List<String> columns(SQLiteDatabase db, String table) {
		List<String> names = new ArrayList<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (c.moveToNext())
			names.add(c.getString(1));
		c.close();
		return names;
	}
}
