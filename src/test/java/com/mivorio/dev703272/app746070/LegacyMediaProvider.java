package com.mivorio.dev703272.app746070;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The images table of the device's media provider as an app with target SDK 28 and storage
 * permission sees it, where a row may name its file in _data. Robolectric's own media provider
 * refuses _data, as Android does for apps of later targets.
 */
public class LegacyMediaProvider extends ContentProvider {
    private SQLiteDatabase images;

    @Override
    public boolean onCreate() {
        images = SQLiteDatabase.create(null);
        images.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return images.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, images.insert("images", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
