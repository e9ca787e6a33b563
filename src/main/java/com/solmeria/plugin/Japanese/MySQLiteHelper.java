/*
 * Opens or creates the SQLite file jdict.db at schema version 1. On first creation it makes one
 * table with an autoincrement id and a non-null text column.
 */
package com.solmeria.plugin.Japanese;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {
	public static final String TABLE_COMMENTS = "comments";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_COMMENT = "comment";

	public static final String DB_NAME = "jdict.db";
	private static final int DB_VERSION = 1;

	private static final String DATABASE_CREATE = "create table " + TABLE_COMMENTS + "("
			+ COLUMN_ID + " integer primary key autoincrement, " + COLUMN_COMMENT + " text not null);";    

	public MySQLiteHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The framework calls this only when the file does not exist yet.
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * The body is empty, so a higher DB_VERSION would keep the existing table and its rows
	 * unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		// No schema migration
	}
}
