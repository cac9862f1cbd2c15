/*
 * Stores one time string per episode id in an SQLite table and reads it back as a long.
 * SQLiteOpenHelper calls onCreate when the database is first opened, and onUpgrade or onDowngrade
 * when DATABASE_VERSION differs from the stored version; both of those drop and recreate the
 * table, losing every row. create, update, delete and insertOrUpdate write rows, and read looks a
 * row up by its exact id. Because episodeId is UNIQUE there is at most one row per episode, and
 * insertOrUpdate relies on that to replace a row instead of adding a second one.
 */
package com.ixsavel.radio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class EpisodeDbHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;

    private static final String TEXT_TYPE = " TEXT";

    private static final String COMMA_SEP = ",";

    /**
     * Refers to the table and column names declared further down; they are compile-time constants
     * qualified by the class name, so their values are inlined and declaration order does not
     * matter. _ID is an INTEGER PRIMARY KEY, and time is stored as TEXT, so read has to parse it.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + EpisodeDbHelper.TABLE_NAME + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    EpisodeDbHelper.COLUMN_NAME_EPISODE_ID + " TEXT DEFAULT 0 NOT NULL UNIQUE " + COMMA_SEP +
                    EpisodeDbHelper.COLUMN_NAME_TIME + TEXT_TYPE +
                    " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + EpisodeDbHelper.TABLE_NAME;

    public static final String DATABASE_NAME = "EpisodeTrack.db";

    public static final String TABLE_NAME = "episodes";
    public static final String COLUMN_NAME_EPISODE_ID = "episodeId";
    public static final String COLUMN_NAME_TIME = "time";

    public EpisodeDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * SQLiteOpenHelper's default downgrade throws; this override makes a lower version reset the
     * table in the same way as an upgrade.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * insert returns the new row id, or -1 when the row is rejected, for example when episodeId
     * already exists and breaks the UNIQUE constraint.
     */
    public long create(String episodeId, String time) {

        SQLiteDatabase db = this.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(EpisodeDbHelper.COLUMN_NAME_EPISODE_ID, episodeId);
        values.put(EpisodeDbHelper.COLUMN_NAME_TIME, time);

        return db.insert(EpisodeDbHelper.TABLE_NAME, null, values);
    }

    /**
     * Returns the stored time parsed as a long, or 0 when no row matches; a stored time that is
     * not a number makes Long.parseLong throw NumberFormatException.
     */
    public long read(String episodeId) {

        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                BaseColumns._ID,
                EpisodeDbHelper.COLUMN_NAME_EPISODE_ID,
                EpisodeDbHelper.COLUMN_NAME_TIME
        };

        // With a unique episodeId at most one row matches, so this order has no effect on the
        // result.
        String sortOrder =
                EpisodeDbHelper.COLUMN_NAME_EPISODE_ID + " DESC";

        String where = EpisodeDbHelper.COLUMN_NAME_EPISODE_ID + " = ?";
        String[] args = {episodeId};

        Cursor cursor = db.query(
                EpisodeDbHelper.TABLE_NAME,  // The table to query
                projection,            // The array of columns to return (pass null to get all)
                where,                  // The columns for the WHERE clause
                args,                  // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                sortOrder              // The sort order
        );

        if (cursor != null) {

            cursor.moveToFirst();

            if (cursor.getCount() > 0) {

                // Index 2 is the time column, the third entry in the projection.
                String time = cursor.getString(2);
                cursor.close();

                return Long.parseLong(time);
            } else {

                cursor.close();
                return 0l;
            }

        } else {
            cursor.close();
            return 0l;
        }

    }

    /**
     * LIKE makes '%' and '_' inside episodeId act as wildcards, so one call can delete several
     * rows.
     */
    public void delete(String episodeId) {

        SQLiteDatabase db = this.getReadableDatabase();

        String where = EpisodeDbHelper.COLUMN_NAME_EPISODE_ID + " LIKE ?";
        String[] args = {episodeId};

        db.delete(EpisodeDbHelper.TABLE_NAME, where, args);
    }

    /**
     * Changes only the time; when no row matches, nothing is written and no row is created.
     */
    public void update(String episodeId, String time) {

        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put(EpisodeDbHelper.COLUMN_NAME_TIME, time);

        String where = EpisodeDbHelper.COLUMN_NAME_EPISODE_ID + " LIKE ?";
        String[] args = {episodeId};

        db.update(EpisodeDbHelper.TABLE_NAME, values, where, args);
    }

    /**
     * On an episodeId conflict REPLACE deletes the old row and inserts a new one, so that
     * episode's _ID changes.
     */
    public void insertOrUpdate(String episodeId, String time) {

        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put(EpisodeDbHelper.COLUMN_NAME_EPISODE_ID, episodeId);
        values.put(EpisodeDbHelper.COLUMN_NAME_TIME, time);

        db.insertWithOnConflict(EpisodeDbHelper.TABLE_NAME,
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

}
