/*
 * Tests the set-as-wallpaper flow with Robolectric. From a viewer's menu or a grid's long-press
 * menu, the photo's asset is copied into a folder under the public Pictures directory and looked
 * up in the media store. That row is then offered through a chooser that wraps an
 * ACTION_ATTACH_DATA intent. The tests also cover the storage-write permission: its request, its
 * denial and its rationale dialog. Other cases are the fallbacks when no app takes the chooser,
 * and the menus on devices that allow no wallpaper change. Each test installs a media provider
 * first, so both the app and mediaRow can query it.
 */
package com.mivorio.dev703272.app746070;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class WallpaperTest extends AppTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The first test opens page index 2 and expects this asset, photo3; the grid test likewise
     * maps cell 1 to photo2.
     */
    private static final String PHOTO = "Gallery128489/gallery_746070_703272_128489/photo3.jpg";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Expected location of a saved copy, e.g. copy("wallpaper1.jpg") for the second copy made in
     * one test.
     */
    private static File copy(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Romantic Bedroom Ideas/" + name);
    }

    /**
     * Reads a whole asset so a saved copy can be compared byte for byte; try-with-resources closes
     * the stream.
     */
    private static byte[] asset(String path) throws IOException {
        try (InputStream in = app().getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    /** The "set as" chooser that the screen started, answering the intent it wraps. */
    private static Intent attachData(Activity screen) {
        // Each call pops the next started intent, so a second attachData call sees the next
        // chooser, not the same one again.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(screen.getString(R.string.set_as_chooser_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser carries the real request as its EXTRA_INTENT.
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        return attach;
    }

    /** The media row that names a file, or null. */
    private static Uri mediaRow(File file) {
        // Selects only the _ID of rows whose DATA column equals the file's absolute path.
        try (Cursor row = app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?",
                new String[]{file.getAbsolutePath()}, null)) {
            // A row with id 5, for example, gives EXTERNAL_CONTENT_URI with /5 appended.
            return row.moveToFirst() ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0)) : null;
        }
    }

    @Before
    public void installMediaProvider() {
        // Registering LegacyMediaProvider under MediaStore.AUTHORITY routes content resolver calls
        // for media URIs to it; it runs before each test.
        Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void theViewersMenuItemCopiesThePhotoAndOffersItsMediaStoreRow() throws IOException {
        // With the permission already granted, the menu item copies at once and no request is
        // made.
        shadowOf(app()).grantPermissions(WRITE);
        Activity viewer = openViewer(Gallery128489_Content.class, 2).get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);

        assertArrayEquals(asset(PHOTO), Files.readAllBytes(copy("wallpaper.jpg").toPath()));
        Intent attach = attachData(viewer);
        assertEquals(mediaRow(copy("wallpaper.jpg")), attach.getData());
        assertEquals("image/*", attach.getType());
        // The read grant lets whichever app is chosen open the content URI.
        assertNotEquals(0, attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void fromAGridsLongPressThePermissionIsAskedAndOnlyItsGrantSetsThePhoto() throws IOException {
        Activity grid = Robolectric.buildActivity(Gallery128709.class).setup().get();
        View cell = ((RecyclerView) grid.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(1).itemView;
        choose(longPress(cell), R.string.photo_context_menu_wallpaper);
        ShadowActivity.PermissionsRequest request = shadowOf(grid).getLastRequestedPermission();
        // The result is later replayed with this same request code 2, which is how the grid
        // matches it to the wallpaper request.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        // Robolectric records the permission dialog as a started activity; popping it here leaves
        // the queue empty for the null check after denial.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(grid).getNextStartedActivity().getAction());

        // A denied result must start nothing, neither a chooser nor anything else.
        grid.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(grid).getNextStartedActivity());
        // The grant is recorded in the package state as well before the granted result is
        // replayed.
        shadowOf(app()).grantPermissions(WRITE);
        grid.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(mediaRow(copy("wallpaper.jpg")), attachData(grid).getData());
        assertArrayEquals(asset("Gallery128709/gallery_746070_703272_128709/photo2.jpg"),
                Files.readAllBytes(copy("wallpaper.jpg").toPath()));
    }

    @Test
    public void theRationalesOkAsksForThePermissionAndItsCancelDoesNot() {
        // With a rationale due, the menu click shows an explanation dialog first instead of
        // requesting the permission.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        Activity viewer = openViewer(Gallery128712_Content.class, 0).get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work posted by the button click before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel leaves no permission request recorded.
        assertNull(shadowOf(viewer).getLastRequestedPermission());

        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aGridsRationaleShowsTheRequestAndItsOkAsksForThePermission() {
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        Activity grid = Robolectric.buildActivity(Gallery128709.class).setup().get();
        View cell = ((RecyclerView) grid.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(0).itemView;
        choose(longPress(cell), R.string.photo_context_menu_wallpaper);
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(grid.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // Nothing is requested while the rationale is still open.
        assertNull(shadowOf(grid).getLastRequestedPermission());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
    }

    @Test
    public void whereNothingTakesTheChooserThePhotoIsSetDirectlyAndOnlyThatChangeIsToasted() {
        shadowOf(app()).grantPermissions(WRITE);
        // Robolectric now fails to start intents that nothing resolves, so the chooser cannot be
        // taken and the direct fallback is exercised.
        shadowOf(app()).checkActivities(true);
        Activity viewer = openViewer(Gallery128711_Content.class, 1).get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertNotNull(shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Two ACTION_WALLPAPER_CHANGED broadcasts yield one toast, so only the first change after
        // the screen's own set is reported.
        for (int change = 0; change < 2; change++) {
            app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(viewer.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whereNothingTakesTheChooserTheSystemsWallpaperScreenOpens() {
        shadowOf(app()).grantPermissions(WRITE);
        shadowOf(app()).checkActivities(true);
        // Only ACTION_SET_WALLPAPER gets a handler; the chooser still resolves to nothing, so the
        // fallback opens this screen.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.wallpaper";
        picker.activityInfo.name = "com.android.wallpaper.Picker";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        Activity viewer = openViewer(Gallery128709_Content.class, 0).get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(viewer).getNextStartedActivity().getAction());
    }

    @Test
    public void aSecondCopyTakesTheNextNameAndARowNamingItIsReused() {
        shadowOf(app()).grantPermissions(WRITE);
        Activity viewer = openViewer(Gallery128489_Content.class, 0).get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        // Consumes the first chooser so that the later attachData call reads the second one.
        attachData(viewer);
        // The first copy holds wallpaper.jpg, so the next copy should take wallpaper1.jpg; a row
        // naming that path is inserted in advance and must be the one offered.
        ContentValues known = new ContentValues();
        known.put(MediaStore.MediaColumns.DATA, copy("wallpaper1.jpg").getAbsolutePath());
        Uri row = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, known);

        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertTrue(copy("wallpaper1.jpg").isFile());
        assertEquals(row, attachData(viewer).getData());
    }

    @Test
    public void whereTheDeviceLetsNoAppSetTheWallpaperTheViewersMenusOfferNone() {
        ShadowWallpaperManager wallpapers = shadowOf(WallpaperManager.getInstance(app()));
        // Setting 0 supports wallpaper but disallows setting it, while setting 1 allows setting
        // but has no support; both must hide the option.
        for (int setting = 0; setting < 2; setting++) {
            wallpapers.setIsSetWallpaperAllowed(setting == 1);
            wallpapers.setIsWallpaperSupported(setting == 0);
            Activity viewer = openViewer(Gallery128712_Content.class, 0).get();
            // Idling lets the toolbar menu be built before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            Menu options = ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu();
            // The captions item proves that the menu was built and that only the wallpaper item is
            // left out.
            assertNotNull(options.findItem(R.id.captions));
            assertNull(options.findItem(R.id.set_as_wallpaper));
            // A long press on the current page's photo opens a list dialog, which here must hold
            // only the share entry.
            ListAdapter entries = longPress(currentPage(viewer).findViewById(R.id.photo)).getListView().getAdapter();
            assertEquals(1, entries.getCount());
            assertEquals(viewer.getString(R.string.photo_context_menu_share), entries.getItem(0).toString());
        }
    }
}
