/*
 * Opens or creates mydb.db through SQLiteOpenHelper, whose onCreate runs the single statement that
 * builds the comments table with an autoincrement key and a required text column.
 */
package com.solmeria.plugin.Japanese;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper0 extends SQLiteOpenHelper {
	public static final String TABLE_COMMENTS = "comments";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_COMMENT = "comment";    
	/**
	 * DctServiceTest expects this same file to hold 173 tables whose names start with JPN, and
	 * this helper never creates them.
	 */
	public static final String DB_NAME = "mydb.db";
	private static final int DB_VERSION = 1;

	/**
	 * If the file already exists, onCreate does not run again, so schema changes here reach only
	 * new installs.
	 */
	private static final String DATABASE_CREATE = "create table " + TABLE_COMMENTS + "("
			+ COLUMN_ID + " integer primary key autoincrement, " + COLUMN_COMMENT + " text not null);";    

	public MySQLiteHelper0(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		// No schema migration
	}
}
