/*
 * Checks sharing a photo and the content provider that serves asset files. Sharing from a viewer's
 * menu, from a photo's long-press menu and from a grid cell's long-press must each start a chooser
 * titled share_using. The chooser wraps an ACTION_SEND of image/jpeg whose stream is the PROVIDER
 * prefix followed by the asset path. The receiving side is then checked: a query row with name,
 * size and MIME type, getType, and the bytes read two ways, which must match the asset.
 */
package com.mivorio.dev703272.app746070;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ShareTest extends AppTest {
    private static final String PROVIDER = "content://com.mivorio.dev703272.app746070.provider.FileAssetProvider/";

    private static void assertShared(Activity screen, String assetPath) {
        // getNextStartedActivity takes each started intent off the shadow's list, so every call
        // checks the next share, never one already checked.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(screen.getString(R.string.share_using), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse(PROVIDER + assetPath), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // This form of try, given an existing stream variable, closes the stream once its bytes
        // are read, even when reading throws.
        try (in) {
            return in.readAllBytes();
        }
    }

    @Test
    public void shareFromTheViewersMenusAndTheGridsLongPressHandsOnThePhotosUri() {
        Activity viewer = openViewer(Gallery128709_Content.class, 1).get();
        shadowOf(viewer).clickMenuItem(R.id.share);
        // Opened at position 1, the viewer shares photo2.
        assertShared(viewer, "Gallery128709/gallery_746070_703272_128709/photo2.jpg");
        choose(longPress(currentPage(viewer).findViewById(R.id.photo)), R.string.photo_context_menu_share);
        assertShared(viewer, "Gallery128709/gallery_746070_703272_128709/photo2.jpg");

        Activity grid = Robolectric.buildActivity(Gallery128712.class).setup().get();
        RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
        // Grid position 2 maps to photo3.jpg.
        choose(longPress(recycler.findViewHolderForAdapterPosition(2).itemView), R.string.photo_context_menu_share);
        assertShared(grid, "Gallery128712/gallery_746070_703272_128712/photo3.jpg");
    }

    @Test
    public void aReceivingAppReadsThePhotoThroughTheProvider() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        String path = "Gallery128711/gallery_746070_703272_128711/photo3.jpg";
        // The bytes read straight from the assets are the yardstick for both the reported size and
        // the served content.
        byte[] photo = readAll(context.getAssets().open(path));
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse(PROVIDER + path);

        try (Cursor row = resolver.query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("photo3.jpg", row.getString(row.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(photo.length, row.getLong(row.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
        }
        assertEquals("image/jpeg", resolver.getType(uri));
        assertArrayEquals(photo, readAll(resolver.openInputStream(uri)));
        assertArrayEquals(photo, readAll(resolver.openTypedAssetFileDescriptor(uri, "image/*", null).createInputStream()));
    }

    @Test
    public void aMissingAssetHasNoSizeAndCannotBeOpened() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        Uri missing = Uri.parse(PROVIDER + "Gallery128711/gallery_746070_703272_128711/photo9.jpg");
        try (Cursor row = resolver.query(missing, null, null, null, null)) {
            // A missing asset yields a row with no SIZE column at all, rather than a zero or
            // negative size.
            assertEquals(-1, row.getColumnIndex(OpenableColumns.SIZE));
        }
        try {
            resolver.openInputStream(missing);
            fail("opened a missing asset");
        }
        catch (FileNotFoundException e) {
            // The exception message is the unable_to_open_file string formatted with the requested
            // URI.
            assertEquals(context.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
    }
}
