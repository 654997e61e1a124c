/*
 * Shows a horizontally paged viewer of photos bundled in the app's assets, one PhotoViewerFragment
 * per entry of the Gallery128489_photo_files string array, and lets the user share a photo, set it
 * as wallpaper, or toggle captions. The caption flag captionState is shared by every page: new
 * fragments receive it from getItem, live ones are updated through setFragmentCaptionState or the
 * adapter's weak references, and it survives recreation under the "CaptionState" key. Setting a
 * wallpaper first passes through setWallpaperWithPermission and onRequestPermissionsResult, then
 * setAsWallpaper either streams the asset to WallpaperManager or copies it to public storage and
 * hands a MediaStore URI to a system chooser. The wallpaperPending flag, set before a direct
 * wallpaper write, lets the receiver registered in onCreate and unregistered in onDestroy show one
 * success toast per attempt.
 */
package com.mivorio.dev703272.app746070;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev703272.app746070.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as its own pager's page-change listener in onCreate, so scrolling and selection
 * keep caption visibility in step with captionState.
 */
public class Gallery128489_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one helper instance is shared by every instance of this activity; only
     * isParentReachable uses it.
     */
    private static ThemeHelper navigationHelper = new ThemeHelper();

    Gallery128489_Content.PhotoPagerAdapter pagerAdapter;
    int currentPosition = -1;

    PhotoViewPager pager;
    /**
     * Set just before any permission request so the rationale dialog's listener, which runs later,
     * asks with the same code that onRequestPermissionsResult matches.
     */
    private int permissionRequestCode; // request code used when requesting WRITE_EXTERNAL_STORAGE

    /**
     * When true, onCreate opens the pager at the "index_position" intent extra instead of the
     * first page.
     */
    private boolean restoreIndexEnabled = true;
    /**
     * Evaluated once per instance at construction; it gates the wallpaper context item, the
     * wallpaper options item and setAsWallpaper itself.
     */
    private boolean wallpaperEnabled = 
        !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;
    /**
     * Also decides whether the captions options item is kept in onCreateOptionsMenu; captionState
     * below starts from it.
     */
    private boolean captionsDefault = true;

    
    @Override
    public void onPageScrollStateChanged(int state) {
        // No-op
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, the page at position and the page to its right are both partly on
        // screen, so both get the current caption state without animation.
        setFragmentCaptionState(position, captionState, false);
        // On the last page position + 1 equals getCount(), and setFragmentCaptionState's range
        // check ignores it.
        setFragmentCaptionState(position + 1, captionState, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Once a page is selected, the pager's current view is cleared.
        pager.currentView = null;

        // Only the newly selected page is refreshed here; other live pages were already updated
        // while scrolling or by the captions menu toggle.
        setFragmentCaptionState(position, captionState, false);

	}

    /**
     * Receives ACTION_WALLPAPER_CHANGED for any wallpaper change, so the pending flag filters out
     * changes this activity did not start.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // The wallpaper has changed after we started a wallpaper change:
            // show a success message.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Clearing the flag limits the toast to one per attempt, even if several change
                // broadcasts follow.
                wallpaperPending = false;
            }
        }
    }

    /**
     * Held in a field so onDestroy unregisters the exact object that onCreate registered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    
    // Whether we have recently started a wallpaper change
    private boolean wallpaperPending = false;

    /**
     * Takes one of three paths: permission already granted sets the wallpaper at once for the
     * current page; otherwise a rationale dialog or a direct permission request follows, and the
     * wallpaper is set later in onRequestPermissionsResult for whichever page is current then.
     */
    private void setWallpaperWithPermission() {
        permissionRequestCode = WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED) {
            // Don't have write permission - if we need to explain it then do so
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Bring up an alert with the rationale
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK button requests the permission; Cancel falls out of the
                        // switch, so nothing is requested and no wallpaper is set.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // request WRITE_EXTERNAL_STORAGE permission
                                ActivityCompat.requestPermissions(Gallery128489_Content.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            }
            else
            {
                // request WRITE_EXTERNAL_STORAGE permission
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE);
            }
        } else {
            // Already got WRITE_EXTERNAL_STORAGE permission - set wallpaper!
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    private Uri saveImageToPictures(int position, boolean isWallpaper) {
        // build image url
        Uri sourceUri = null;
        final String relativePath = getPhotoPath(position);

        if (relativePath != "") {
            sourceUri = Uri.parse(relativePath);
        }
        if (sourceUri == null) {
            // no source file
            return null;
        }

        // get destination dir and file
        AssetFileDescriptor inputAssetFd = null;
        String lastPathSegment = sourceUri.getLastPathSegment();
        // The extension runs from the last dot of the file name, so "sea.jpg" yields ".jpg".
        String extString = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
        String filenameBase;
        if (isWallpaper) {
            if (lastPathSegment == null || "".equals(lastPathSegment))
            {
                filenameBase = "wallpaper";
                extString = ".jpg";
            }
            else {
                filenameBase = "wallpaper";
                extString = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
            }
        }
        else
        {
            if (lastPathSegment == null || "".equals(lastPathSegment))
            {
                filenameBase ="image";
                extString = ".jpg";
            }
            else
            {
                filenameBase = lastPathSegment;
            }
        }
        File path;
        // getExternalStoragePublicDirectory exists from API 8 (FROYO) onward; older releases build
        // the same Pictures path by hand from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Romantic Bedroom Ideas");
        }
        else
        {
            path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Romantic Bedroom Ideas");
        }
        if (!path.exists()) {
            // Creates the subfolder and any missing parents on the first save; later saves find it
            // already there.
            path.mkdirs();
        }

        File destinationFile = null;
        Uri destUri = null;
        final String destDirPath = path.getAbsolutePath();

        if (destDirPath != null) {
            final String destUrl = buildUniqueFileUrl(destDirPath, filenameBase, extString);
            if (destUrl != null) {
                destUri = Uri.parse(destUrl);
                destinationFile = destUri == null ? null : new File(destUri.getPath());
            }
        }
        if (destinationFile != null) {
            // open source resource
            try {
                // Opens the asset relative to the assets root; openFd failing raises an
                // IOException, which the catch below handles like a failed copy.
                inputAssetFd = getResources().getAssets().openFd(relativePath);
                // copy image to destination
                copyAssetToFile(inputAssetFd, destinationFile);
                // add file to media library
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
                // Asks the media scanner to index the new file; setAsWallpaper copes with the row
                // not being present yet by inserting one itself.
                sendBroadcast(mediaScanIntent);
            }
            catch (IOException e) {
                e.printStackTrace();
                // A failed copy leaves no file to offer.
                destinationFile.delete();
                // A null result makes setAsWallpaper show the failure toast and stop.
                destUri = null;
            }
        }
        return destUri;
    }

    private static String buildUniqueFileUrl(String directoryPath, String filenameBase, String ext) {
        File destinationFile = null;
        int index = 0;
        String fullName = filenameBase + ext;

        destinationFile = new File(directoryPath, fullName);
        while (destinationFile.exists()) {
            // file exists.
            // find suitable numbered suffix
            index += 1;
            fullName = filenameBase + Integer.toString(index) + ext;
            destinationFile = new File(directoryPath, fullName);
        }

        return "file://" + directoryPath + File.separator + fullName;
    }

    /**
     * Streams the asset into dest through an 8 KiB buffer and rethrows any IOException after
     * logging it, so saveImageToPictures can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor src, File dest) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[] buf = new byte[8192];
            input = new BufferedInputStream(src.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(dest));
            while (true) {
                final int bytesRead = input.read(buf);
                // read returns -1 only at end of stream; a short read of zero or more bytes keeps
                // the loop going.
                if (bytesRead == -1) break;
                // Writes only the bytes actually read, so the last, usually partial, chunk isn't
                // padded with stale buffer contents.
                output.write(buf, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    // Closing the buffered output flushes its remaining bytes to the file; without
                    // it the tail of the image could be lost.
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Field initializers run in source order, so captionsDefault is already set when this copies
     * it; onCreate then overrides it from saved state when there is any.
     */
    private boolean captionState = captionsDefault;

    /**
     * Builds an ACTION_SEND intent typed image/jpeg whose stream is a content URI under the app's
     * FileAssetProvider authority with the asset path appended, wrapped in a chooser titled
     * share_using; for a photo file p1.jpg the URI ends in
     * /Gallery128489/gallery_746070_703272_128489/p1.jpg. Returns null when sharing is off or no
     * path was built.
     */
    private Intent createShareIntent(int position) {
        Intent shareIntent = null;
        if (shareEnabled) {
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");

                final String relativePath = getPhotoPath(position);
                if (relativePath != "") {
                    final Uri resourceUri = Uri.parse("content://com.mivorio.dev703272.app746070.provider.FileAssetProvider/" + relativePath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, resourceUri);
                } else {
                    shareIntent = null;
                }
            }
        }

        if (shareIntent != null) {
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return null;
    }

    /**
     * Maps a pager position to an asset path by prefixing the gallery folder to the entry in
     * Gallery128489_photo_files; for position 0 and an entry "a.jpg" it returns
     * Gallery128489/gallery_746070_703272_128489/a.jpg. A negative or too large position returns
     * "". The array is read from resources on every call.
     */
    private String getPhotoPath(int position) {
        // get photo URI
        String relativePath = "";
        Resources res = getResources();

        final String[] photoFiles = res.getStringArray(R.array.Gallery128489_photo_files);
        if (position >= 0 && position < photoFiles.length && photoFiles[position] != "") {
            relativePath = "Gallery128489/gallery_746070_703272_128489/" + photoFiles[position];
        }

        return relativePath;
    }

    /**
     * Takes one of two routes. Below API 9 (GINGERBREAD), when WallpaperHelper.useChooser() is
     * false, the asset is streamed straight into WallpaperManager. Otherwise the image is saved to
     * Pictures, resolved to a MediaStore content URI and offered to other apps through an
     * ACTION_ATTACH_DATA chooser; if no app can take it, WallpaperHelper's fallback is opened or,
     * lacking one, the direct stream route is used.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useChooser()) {
                final String relativePath = getPhotoPath(position);
                if (relativePath != "") {
                    // set up for broadcast
                    try {
                        // Set before setStream because the WALLPAPER_CHANGED broadcast can follow
                        // as soon as the wallpaper is written; it is reset on failure so a later
                        // unrelated change shows no success toast.
                        wallpaperPending = true;
                        //Android Version: 2.1 - 2.2
                        // open image stream and set as wallpaper
                        InputStream is = getResources().getAssets().open(relativePath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(is);
                        is.close();
                        getActivityTitleForAnalytics();

                    }catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery128489_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                if (wallpaperEnabled) {
                    // Check if the photo file exists
                    final String relativePath = getPhotoPath(position);
                    if (relativePath != "") {
                        //Android Version: 2.3 and up
                        //Open dialog from Android that allows the users to select the Gallery or other software to set the image
                        //First save the image to storage
                        Uri imageUri = saveImageToPictures(position, wallpaperEnabled);
                        if (imageUri == null) {
                            Toast.makeText(Gallery128489_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // MediaStore's DATA column stores absolute paths, so the saved file's
                        // absolute path is the key for finding its row.
                        File f = new File(imageUri.getPath());
                        Uri contentUri = null;
                        String imagePath = f.getAbsolutePath();
                        //query for the ID
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] {MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[] { imagePath }, null);
                        // When a row is found its id is appended to the images URI, for example id
                        // 42 gives EXTERNAL_CONTENT_URI/42; otherwise a new row holding only the
                        // path is inserted. If the file is also missing, contentUri stays null and
                        // nothing is launched.
                        if (cursor != null && cursor.moveToFirst()) {
                            //if found set content URI
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (f.exists()) {
                            //if not found and the file exist, add the image to Content Provider 
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, imagePath);
                            contentUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            // Closed on both branches once the id has been read.
                            cursor.close();
                        }

                        if (contentUri != null) {
                            //start Intent that should open to let the user select the app to set the wallpaper
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags let whichever app the user picks open the content
                            // URI, since it belongs to the media provider rather than to that app.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | 
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooserIntent = Intent.createChooser(intent, 
                                getString(R.string.set_as_chooser_title));

                            // NEW_TASK starts the chosen app in its own task rather than on top of
                            // this activity's task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();
                            
                            try {
                                // ActivityNotFoundException means no installed app handles
                                // ACTION_ATTACH_DATA for images, which moves control to the
                                // fallbacks below.
                                startActivity(chooserIntent);
                            }
                            catch (ActivityNotFoundException e) {
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.openFallback(this);
                                }
                                else
                                {
                                    try {
                                        if (relativePath != "") {
                                            // set up for broadcast
                                            try {
                                                // Same direct WallpaperManager route as the
                                                // pre-Gingerbread branch, with the same pending flag
                                                // handling.
                                                wallpaperPending = true;
                                                // open image stream and set as wallpaper
                                                InputStream is = getResources().getAssets().open(relativePath);
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                wallpaperManager.setStream(is);
                                                is.close();
                                                getActivityTitleForAnalytics();

                                            }catch (IOException e1) {
                                                wallpaperPending = false;
                                                Toast.makeText(Gallery128489_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch (NullPointerException npe) {
                                        // No need to do anything here really
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Range-checked so callers may pass -1 or getCount() freely. instantiateItem returns the
     * fragment the adapter already holds for that position or builds one through getItem, and
     * either way refreshes its weak reference in fragmentRefs.
     */
    private void setFragmentCaptionState(int position, boolean captionState, boolean isAnimated) {
        if (position >= 0 && position < pagerAdapter.getCount()) {

            PhotoViewerFragment frag = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if (frag != null)
            {
                frag.setCaptionVisible(captionState, isAnimated);
            }
        }
    }

    /**
     * Set in onCreate and passed to every fragment from getItem, so no page is built before
     * onCreate has run.
     */
    private ImageLoader imageLoader = null;

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.hasTheme(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style for its pinned counterpart and returns any other style
        // unchanged; DetailOverrides_UnpinnedNoImage, for example, becomes
        // DetailOverrides_PinnedNoImage.
        int result = super.getDetailOverridesResId();
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            result = R.style.DetailOverrides_PinnedNoImage;
        }
        return result;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery128489_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Items are told apart by group id, matching onCreateContextMenu: 1 is wallpaper and 3 is
        // share.
        final int position = pager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1: // Wallpaper
                    if (wallpaperEnabled) {                        
                        setWallpaperWithPermission();
                    }
                    return true;
                // Group 2 is consumed without any action; groups not handled here go to the
                // superclass.
                case 2:
                    return true;
                case 3: // Share
                    if (shareEnabled) {
                        final Intent shareIntent = createShareIntent(position);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }

                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery128489_activity_title);

        if (savedInstanceState != null) {
            // The default true only applies when the bundle lacks the key; with no bundle at all
            // captionsDefault is used.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            captionState = captionsDefault;
        }

        // get reference to ImageLoader
        imageLoader = ImageLoader.getInstance(this);

        // Register for wallpaper notification
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the pager exists so no wallpaper broadcast is missed; onDestroy
        // unregisters it.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new Gallery128489_Content.PhotoPagerAdapter(getSupportFragmentManager());
        
        this.pager = (PhotoViewPager)findViewById(R.id.pager);
        // Add some spacing - 16dp but in pixels rather than density-independent pixels
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        this.pager.setAdapter(pagerAdapter);
        // Routes page events to this activity, which keeps captions in sync.
        this.pager.setOnPageChangeListener(this);

        if (restoreIndexEnabled) {
            int position = -1;
            // Get photo position from intent extra
            final Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                // Without the extra, position stays -1 and the pager remains on its first page.
                position = extras.getInt("index_position", -1);
            }
            if (position != -1) {
                // restore viewer to intent position
                this.pager.setCurrentItem(position, false);
            }
        }

        // The same ad placement is loaded again in onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            // Group ids carry the meaning here, with item id 0 for both, because
            // onContextItemSelected switches on getGroupId.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items for disabled features are removed after inflation; share is added in code under
        // R.id.share, so onOptionsItemSelected's share case matches it, and it is always shown as
        // an action icon.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so each instance registers and unregisters
        // exactly once.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.captions:
                {
                    // Flips the shared flag first so pages created later through getItem also pick
                    // up the new state.
                    captionState = !captionState;
                    final int currentItem = pager.getCurrentItem();

                    // Only the visible page animates; the others change instantly since they are
                    // off screen.
                    setFragmentCaptionState(currentItem, captionState, true);

                    // update all other panels that are still alive
                    int count = pagerAdapter.getCount();
                    for (int i = 0; i < count; i++) {
                        Fragment fragment = null;
                        // A missing entry or a reference cleared in destroyItem yields null, and
                        // that position is skipped; it gets captionState when rebuilt.
                        WeakReference<Fragment> frameRef = pagerAdapter.fragmentRefs.get(i);
                        if (frameRef != null) {
                            fragment = frameRef.get();
                        }
                        PhotoViewerFragment frag = (PhotoViewerFragment)fragment;
                        if (i != currentItem && frag != null) {
                            frag.setCaptionVisible(captionState, false);
                        }
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                // No wallpaperEnabled check is needed here because onCreateOptionsMenu removes
                // this item when the feature is off.
                setWallpaperWithPermission();
                return true;
            case R.id.share:
                final Intent shareIntent = createShareIntent(this.pager.getCurrentItem());
                startActivity(shareIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The request code that setWallpaperWithPermission asks for the storage permission with. Any
     * other code falls through to the superclass and sets no wallpaper.
     */
    private static final int WRITE_EXTERNAL_STORAGE = 2;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Handles only the code setWallpaperWithPermission uses; every other code goes to the
        // superclass.
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, set the wallpaper
                    setAsWallpaper(pager.getCurrentItem());

                }
                // A refusal or a cancelled request, which gives empty arrays, returns without
                // setting a wallpaper or telling the user.
                return;
            }

            default:
                // delegate to the superclass
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same "CaptionState" key as onCreate, with the same default of true, so both
        // restore paths agree.
        if (savedInstanceState != null) {
            // restore previous caption state
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }

        // make sure activity layout is restored first
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the key that onCreate and onRestoreInstanceState read back.
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // save caption state
            outState.putBoolean("CaptionState", captionState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // photo_main must provide the R.id.pager and R.id.contentAdLayout views that onCreate
        // looks up.
        setContentView(R.layout.photo_main);
    }

    // *************************************************************************
    /* inner classes */

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Maps each position to a weak reference to the fragment last instantiated there, so the
         * captions toggle can reach live pages without keeping destroyed fragments in memory.
         * destroyItem clears entries but never removes them, so the map holds at most one entry
         * per position ever visited.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Cleared after the superclass has removed the fragment, so the captions loop no
            // longer reaches it.
            WeakReference<Fragment> frameRef = fragmentRefs.get(position);
            if (frameRef != null) {
                frameRef.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is the length of the photo files array, read again on each call.
            return getResources().getStringArray(R.array.Gallery128489_photo_files).length;
        }

        /**
         * The titles and captions arrays must hold at least as many entries as the files array,
         * since index runs up to getCount() - 1. The fragment starts with the current
         * captionState, so pages built after a toggle already match it.
         */
        @Override
        public final Fragment getItem(int index) {
            Resources res = getResources();
            String[] photoFiles = null;
            String[] photoTitles = null;
            String[] photoCaptions = null;
            if (res != null)
            {
                photoFiles = res.getStringArray(R.array.Gallery128489_photo_files);
                photoTitles = res.getStringArray(R.array.Gallery128489_photo_titles);
                photoCaptions = res.getStringArray(R.array.Gallery128489_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null)
                {
                    return PhotoViewerFragment.newInstance("Gallery128489/gallery_746070_703272_128489/" + photoFiles[index], photoTitles[index], photoCaptions[index], captionState, imageLoader);
                }
            }

            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {

            // capturing references to created fragments
            Object obj = super.instantiateItem(container, position);
            // The old reference for this position is cleared before a new one replaces it, so the
            // map only ever points at the latest fragment for each page.
            if (obj != null) {
                PhotoViewerFragment frame = (PhotoViewerFragment) obj;

                WeakReference<Fragment> frameRef = fragmentRefs.get(position);
                if (frameRef != null) {
                    frameRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(frame));
            }

            return obj;
        }
    }
}
