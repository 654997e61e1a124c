/*
 * Serves files packed in the app's assets through a content provider, so other apps can read them
 * by URI. The URI path, minus its leading slash, is used as the asset path. openAssetFile and
 * openTypedAssetFile return a descriptor from AssetManager.openFd, and query returns a one-row
 * cursor describing the file. The assets field is set in onCreate, which the platform calls before
 * the other callbacks. Insert, delete, update and openFile return 0 or null without acting.
 */
package com.mivorio.dev703272.app746070;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.IOException;

@SuppressWarnings({"MagicNumber", "deprecation"})
public class FileAssetProvider extends ContentProvider {
    private AssetManager assets;
    // Builds the error text from a string resource with the URI filled in, through the application
    // instance.
    private static String unableToOpenMessage (Uri uri) {
        return MivorioApplication.getInstance ().getString (R.string.unable_to_open_file, uri);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {

        return 0;
    }

    // Every URI is reported as JPEG, whatever its path.
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    public Uri insert(Uri uri, ContentValues values) {

        return null;
    }

    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @NonNull
    @Override
    public AssetFileDescriptor openAssetFile (@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        // Drops the leading slash, so a URI path such as /Gallery/a.jpg becomes the asset-relative
        // path Gallery/a.jpg.
        String path = uri.getPath().substring (1);
        if (path == null)
            throw new FileNotFoundException (unableToOpenMessage (uri));
        try {
            // openFd works only for assets stored uncompressed; its IOException is turned into the
            // FileNotFoundException this provider method declares.
            return assets.openFd (path);
        }
        catch (IOException e) {
            throw new FileNotFoundException (unableToOpenMessage (uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile (@NonNull Uri uri, @NonNull String mode) {
        return null;
    }

    @Nullable
    @Override
    public AssetFileDescriptor openTypedAssetFile (@NonNull Uri uri, @NonNull String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Same path handling as openAssetFile; the MIME filter and options are not consulted.
        String path = uri.getPath().substring (1);
        if (path == null)
            throw new FileNotFoundException (unableToOpenMessage (uri));
        try {
            return assets.openFd (path);
        }
        catch (IOException e) {
            throw new FileNotFoundException (unableToOpenMessage (uri));
        }
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        String path = uri.getPath().substring (1);
        // Size stays 0 when the asset cannot be opened, and that selects the column set without
        // SIZE below.
        long size = 0;

        if (path != null)
            try {
                // The descriptor is opened only to read its length and is closed right after; any
                // failure leaves size at 0.
                AssetFileDescriptor afd = assets.openFd (path);
                if (afd != null) {
                    size = afd.getLength();
                    try {
                        afd.close ();
                    }
                    catch (IOException ignore) {}
                }
            }
            catch (IOException ignore) {}

        // Example: a 2048-byte asset yields four columns (name, size, MIME type, data), and an
        // unreadable one yields three.
        String[] columns = size == 0 ?
                new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA }
                :
                new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };

        MatrixCursor cursor = new MatrixCursor (columns);
        // Row values follow the chosen column order; the data column gets the last path segment,
        // not a file system path.
        cursor.addRow (size == 0 ?
                new Object[] { uri.getLastPathSegment (), "image/jpeg", uri.getLastPathSegment () }
                :
                new Object[] { uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment () }
        );
        return cursor;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
