/*
 * Interface over the locally stored account that UserDao implements. Callers read the row with ID
 * "1" to find the current UserID and get an empty map when no account is stored.
 */
package com.example.tjgym.db;

import android.content.ContentValues;

import java.util.HashMap;

/**
 * The logged-in user, kept locally as the single row with ID 1.
 */
public interface UserService {

	/**
	 * Stores the user that has just logged in, replacing the row of the same ID.
	 * params: ID, UserID, UserNickName, UserHeadImg, IMSDKUserId, IMSDKPassWord, UserPhone, openid
	 */
	public boolean addUser(Object[] params);

	/**
	 * Changes the given columns of the matching rows; returns true only when a row changed.
	 */
	public boolean updataUser(ContentValues values, String whereClause, String[] whereArgs);

	/**
	 * Removes the rows the where clause matches (logout); vewUser is empty afterwards.
	 */
	public boolean delUser(String whereClause, String[] whereArgs);

	/**
	 * The row whose ID is selectionArgs[0], column name to its text; empty when nobody is logged in.
	 */
	public <V> HashMap<String, V> vewUser(String[] selectionArgs);
}
