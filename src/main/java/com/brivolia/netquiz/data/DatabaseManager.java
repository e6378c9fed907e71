package com.brivolia.netquiz.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one database among the screens and the background services. Opens and closes are
 * counted: the database is opened by the first openDatabase and closed by the last closeDatabase.
 */
public class DatabaseManager {
    private static DatabaseManager sInstance;

    private final SQLiteOpenHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;
    private int mOpenCounter;

    private DatabaseManager(SQLiteOpenHelper databaseHelper) {
        mDatabaseHelper = databaseHelper;
    }

    public static synchronized void initializeInstance(SQLiteOpenHelper databaseHelper) {
        sInstance = new DatabaseManager(databaseHelper);
    }

    public static synchronized DatabaseManager getInstance() {
        return sInstance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter++ == 0) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (--mOpenCounter == 0) {
            mDatabase.close();
        }
    }
}
