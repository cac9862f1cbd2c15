package com.ixsavel.radio.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixsavel.radio.dto.ProgramItem;
import com.ixsavel.radio.helpers.ProgramItemTable;

/**
 * Access to the local database of the favourite episodes ("My playlist"), table
 * {@link ProgramItemTable#TABLE_NAME}. Entries are found by their content id (column ID).
 */
public class DbAdapter {

    private static final String TAG = DbAdapter.class.getSimpleName();

    private static final String DATABASE_NAME = "ProgramItems.db";
    private static final int DATABASE_VERSION = 1;

    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + ProgramItemTable.TABLE_NAME + " (" +
                    ProgramItemTable.KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    ProgramItemTable.ID + " TEXT NOT NULL UNIQUE, " +
                    ProgramItemTable.PROGRAM_ID + " TEXT, " +
                    ProgramItemTable.NAME + " TEXT, " +
                    ProgramItemTable.DESCRIPTION + " TEXT, " +
                    ProgramItemTable.PUBLISH_DATE + " TEXT, " +
                    ProgramItemTable.PUBLISH_DATE_UNTIL + " TEXT, " +
                    ProgramItemTable.ISVALID + " TEXT, " +
                    ProgramItemTable.END_TIME + " TEXT, " +
                    ProgramItemTable.START_TIME + " TEXT, " +
                    ProgramItemTable.DAY + " TEXT, " +
                    ProgramItemTable.VIEWS + " TEXT)";

    private final DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_ENTRIES);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
            db.execSQL("DROP TABLE IF EXISTS " + ProgramItemTable.TABLE_NAME);
            onCreate(db);
        }
    }

    public DbAdapter(Context context) {
        mDbHelper = new DatabaseHelper(context);
    }

    public DbAdapter open() {
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    public boolean contains(long id) {
        return DatabaseUtils.queryNumEntries(mDb, ProgramItemTable.TABLE_NAME,
                ProgramItemTable.ID + " = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public int countEntries() {
        return (int) DatabaseUtils.queryNumEntries(mDb, ProgramItemTable.TABLE_NAME);
    }

    public void deleteAll() {
        mDb.delete(ProgramItemTable.TABLE_NAME, null, null);
    }

    public Cursor fetchAllEntries() {
        return mDb.query(ProgramItemTable.TABLE_NAME, null, null, null, null, null,
                ProgramItemTable.KEY_ROWID);
    }

    public long insertEntry(ProgramItem item) {
        ContentValues values = new ContentValues();
        values.put(ProgramItemTable.ID, item.getId());
        values.put(ProgramItemTable.PROGRAM_ID, item.getProgramId());
        values.put(ProgramItemTable.NAME, item.getName());
        values.put(ProgramItemTable.DESCRIPTION, item.getDescription());
        values.put(ProgramItemTable.PUBLISH_DATE, item.getPublishDate());
        values.put(ProgramItemTable.PUBLISH_DATE_UNTIL, item.getPublishDateUntil());
        values.put(ProgramItemTable.ISVALID, item.getValid());
        values.put(ProgramItemTable.END_TIME, item.getEndTime());
        values.put(ProgramItemTable.START_TIME, item.getStartTime());
        values.put(ProgramItemTable.DAY, item.getDay());
        values.put(ProgramItemTable.VIEWS, item.getViews());
        return mDb.insert(ProgramItemTable.TABLE_NAME, null, values);
    }

    /**
     * @param id the content id of the favourite
     */
    public boolean deleteEntry(long id) {
        return mDb.delete(ProgramItemTable.TABLE_NAME, ProgramItemTable.ID + " = ?",
                new String[]{String.valueOf(id)}) > 0;
    }
}
