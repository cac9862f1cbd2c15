/*
 * Keeps favorite program items in a local database through DataBaseHelper, and getInstance creates
 * one shared instance lazily. The id list returned by getFavorites is parsed once from the
 * comma-separated "key_content_set" preference at construction. addFavorite and removeFavorite
 * change only the database rows, not that list.
 */
package com.ixsavel.radio.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.ixsavel.radio.dto.ProgramItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Determines which content items are marked as favorite by the user.  
 * This implementation has the ability to persist the fact that a content item is favorite so that upon restart
 * the user does not lose the favorite information
 *
 */
public class FavoriteContentHelper {

	public static final String KEY_CONTENT_SET = "key_content_set";
	public static final String TAG = "FavoriteContentHelper";
	private List<Long> mContentList;
	private static FavoriteContentHelper sFavoriteContentHelper;
	private SharedPreferences mSharedPrefs;
	private DataBaseHelper mDataBaseHelper;

	
	public FavoriteContentHelper(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be null");
		}
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// An absent preference yields "" and therefore an empty list.
		mContentList = csvToList(mSharedPrefs.getString(KEY_CONTENT_SET, ""));
		mDataBaseHelper = new DataBaseHelper(context);
	}

	public FavoriteContentHelper(SharedPreferences sharedPreferences) {
		if (sharedPreferences == null) {
			throw new IllegalArgumentException(
					"mSharedPrefs cannot be null");
		}
		mSharedPrefs = sharedPreferences;
		mContentList = csvToList(mSharedPrefs.getString(KEY_CONTENT_SET, ""));
}
	
	public static FavoriteContentHelper getInstance(Context context) {
		// Created on the first call from the given context; later calls ignore their argument and
		// return the same object.
		if (sFavoriteContentHelper == null)
			sFavoriteContentHelper = new FavoriteContentHelper(context);
		return sFavoriteContentHelper;
	}
	
	
	

	public void addFavorite(ProgramItem item) {

		// The contains check prevents a second insert of the same id.
		if (!mDataBaseHelper.contains(item.getId()))
			mDataBaseHelper.insertToTable(item);
	}

	public void removeFavorite(long contentId) {
		mDataBaseHelper.deleteEntry(contentId);
	}

	public List<Long> getFavorites() {
		return mContentList;
	}
	
	public DataBaseHelper getDataBaseHelper() {
		return mDataBaseHelper;
	}

	private String getItemField(Cursor cur, String field) {
		return cur.getString(cur.getColumnIndex(field));
	}

	private String listToCsv(List<Long> list) {
		// For example, the list [3, 5] prints as "[3, 5]" and becomes "3,5", the format that
		// csvToList reads back.
		return list.toString().replace("[", "").replace("]", "")
				.replace(", ", ",");
	}

	private List<Long> csvToList(String csv) {
		if (csv == null || csv.length() <= 0) {
			return new ArrayList<Long>();
		}
		// Each piece must parse as a long, so "3,x" throws NumberFormatException.
		String[] array = csv.split(",");
		List<Long> list = new ArrayList<Long>();
		for (int i = 0; i < array.length; ++i) {
			list.add(Long.parseLong(array[i]));
		}

		return list;
	}
}
