/*
 * Keeps the logged-in account in the user table. addUser writes it at login, updataUser changes
 * fields, delUser removes it at logout, and vewUser reads it back; callers pass "1" as the ID.
 * Each call opens and closes its own database.
 */
package com.example.tjgym.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class UserDao implements UserService {

	private DBOpenHelper helper;

	public UserDao(Context context) {
		helper = new DBOpenHelper(context);
	}

	@Override
	public boolean addUser(Object[] params) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Every login writes the row of the same ID; an existing row is replaced.
			db.execSQL("REPLACE INTO user (ID, UserID, UserNickName, UserHeadImg, IMSDKUserId, IMSDKPassWord,"
					+ " UserPhone, openid) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", params);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	@Override
	public boolean updataUser(ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// True only when at least one row matched; a where clause that matches nothing gives
			// false without an error.
			return db.update("user", values, whereClause, whereArgs) > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	@Override
	public boolean delUser(String whereClause, String[] whereArgs) {
		// Unlike addUser and updataUser, an exception here reaches the caller; the finally block
		// still closes the database.
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			return db.delete("user", whereClause, whereArgs) > 0;
		} finally {
			db.close();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <V> HashMap<String, V> vewUser(String[] selectionArgs) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM user WHERE ID = ?", selectionArgs);
		try {
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Every column, including the integer ID, is read as text, which is why
					// callers cast the values to String.
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}
			}
		} finally {
			cursor.close();
			db.close();
		}
		// The unchecked cast lets the caller choose V, but the values are always Strings or null,
		// so any other V fails when a value is used.
		return (HashMap<String, V>) map;
	}
}
