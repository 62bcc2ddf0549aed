/*
 * A ContentProvider with no backing store: queries and type lookups return null, inserts return no
 * Uri, and deletes and updates report zero rows.
 */
package com.cyvilix.comics.now.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The content authority that the sync adapter is registered for ("com.cyvilix.comics.now.sync.provider").
 * The sync only wakes the app up (see UpSyncService), so this provider holds no data.
 */
public class UpSyncProvider extends ContentProvider
{
    @Override
    public boolean onCreate()
    {
        // Returning true tells the system the provider loaded; there is nothing to initialise.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // Zero rows affected, here and in update, because nothing is stored.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
