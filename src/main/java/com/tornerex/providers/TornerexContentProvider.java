/*
 * Deprecated REST-backed provider that logs each query URI before delegating to the base class,
 * and reuses one database for all its instances.
 */
package com.tornerex.providers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.tornerex.utils.Logger;

@Deprecated
public class TornerexContentProvider extends AbsTornerexContentProvider {

    /**
     * Static, so every instance in the process shares the first database obtained.
     */
    private static SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        super.onCreate();

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.d("Querying: " + uri);
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    protected SQLiteDatabase getDatabase() {
        // The superclass is asked only while nothing is cached, so a null result is requested
        // again on the next call.
        if (database == null) {
            database = super.getDatabase();
        }

        return database;
    }
}
