/*
 * Creates the local database file on first open with two tables: user, keyed by ID, and msg, keyed
 * by Msg_Id. UserDao and MsgDao each build their own helper over this same file.
 */
package com.example.tjgym.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: the logged-in user (table user) and the system messages (table msg).
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "tjgym.db";
	/**
	 * onCreate runs only when the file is new; raising this number makes SQLiteOpenHelper call
	 * onUpgrade on existing databases.
	 */
	private static final int VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user (ID INTEGER PRIMARY KEY, UserID TEXT, UserNickName TEXT, UserHeadImg TEXT,"
				+ " IMSDKUserId TEXT, IMSDKPassWord TEXT, UserPhone TEXT, openid TEXT)");
		db.execSQL("CREATE TABLE msg (Msg_Id INTEGER PRIMARY KEY, Msg_Type TEXT, Msg_Content TEXT,"
				+ " Msg_ItemId INTEGER, Msg_Time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
