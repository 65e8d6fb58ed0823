/*
 * Opens the app's SQLite file and creates its one user table. It can also drop every other table
 * while keeping that one, and re-runs table creation on upgrade.
 */
package com.example.classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "piotrademob.db";

	public static final String TABLE_USER = "usrmst";

	public static final String UM_ID = "_id";
	public static final String UM_CM_Name = "CmpName";
	public static final String UM_Name = "Name";
	public static final String UM_UsrID = "UsrID";
	public static final String UM_UsrTyp = "UsrTyp";
	public static final String UM_Mobile = "UsrMob";
	public static final String UM_Pwd = "UsrPwd";

	/**
	 * IF NOT EXISTS lets onUpgrade run this again on an existing database without error.
	 */
	private String createusrmst = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_USER + "(" + UM_ID + " INTEGER PRIMARY KEY," + UM_CM_Name
			+ " TEXT," + UM_Name + " TEXT," + UM_UsrID + " TEXT," + UM_UsrTyp
			+ " TEXT," + UM_Mobile + " TEXT," + UM_Pwd
			+ " TEXT)";

	public DatabaseHandler(Context c) {
		super(c, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createusrmst);

		Log.i("Pioneer", "Table " + TABLE_USER + " Created");

	}

	public void onDeleteAll(SQLiteDatabase db) {

		List<String> tables = new ArrayList<String>();

		Cursor cursor = db.rawQuery(
				"SELECT * FROM sqlite_master WHERE type='table';", null);
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped.
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			// Column 1 of sqlite_master is the object's name.
			String tableName = cursor.getString(1);

			if (!tableName.equals("android_metadata")
					&& !tableName.equals("sqlite_sequence")) {
				tables.add(tableName);
			}
			cursor.moveToNext();
		}
		cursor.close();
		// Names are collected first and dropped only after the cursor is closed, so no table is
		// dropped while sqlite_master is still being read. The user table is kept whatever its
		// letter case.
		for (String tableName : tables) {
			if (!tableName.equalsIgnoreCase(TABLE_USER)) {
				db.execSQL("DROP TABLE IF EXISTS " + tableName);
				Log.i("Pioneer", "Table " + tableName + " Deleted");
			}
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Ensures the user table exists before DBUpdation.tableUpgrade is given the table name and
		// its create statement.
		onCreate(db);

		DBUpdation.tableUpgrade(db, TABLE_USER, createusrmst);

	}
}
