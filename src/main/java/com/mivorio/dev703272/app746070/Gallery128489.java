/*
 * Shows a grid of photo thumbnails from the app's assets and, for each photo, offers opening a
 * detail screen, setting it as wallpaper or sharing it. onCreate sizes square thumbnails from the
 * display and builds a grid layout and a GalleryAdapter that loads each image through ImageLoader.
 * A long press builds a context menu whose item IDs carry the adapter position;
 * onContextItemSelected treats group 1 as wallpaper and group 3 as share. Wallpaper needs the
 * storage write permission, so the position waits in pendingPosition across the permission request
 * before setWallpaper copies the asset to shared storage and starts a "set as" chooser. A receiver
 * registered in onCreate and unregistered in onDestroy shows a toast after a direct wallpaper set.
 */
package com.mivorio.dev703272.app746070;

import android.Manifest;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Activity implementation for block com.mivorio.dev703272.app746070.Gallery128489, type photoindex.
 */
@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection"})
public class Gallery128489 extends MivorioActivity implements ItemClickListener {
    // Read once when the class loads; this flag and canShare decide which context menu entries
    // exist and whether their handlers act.
    private static boolean canSetWallpaper = ! WallpaperSupport.isDisabled();
    private static boolean canShare = true;
    // Shared by all instances; isParentReachable uses it to check the theme.
    private static MivorioActivity.ThemeHelper parentChecker = new MivorioActivity.ThemeHelper();
    GalleryAdapter adapter;
    // Set to 2 before a wallpaper permission request, the code onRequestPermissionsResult matches.
    int permissionRequestCode;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    // Adapter position of the photo waiting to become wallpaper while the permission prompt is
    // open.
    private int pendingPosition;
    @SuppressWarnings("FieldCanBeLocal")
    int toolbarAdId = -1;
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private int unusedIndex = -1;
    // True while a direct WallpaperManager set is under way, so the receiver shows its toast once
    // for that set.
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver ();
    // thumbnailSize and spanCount are computed from the display in onCreate.
    private int thumbnailSize = 0;
    private int spanCount = 0;
    // 1 selects the grid with spacing; any other value gives a vertical list.
    private int layoutType = 1;

    // Handles ACTION_WALLPAPER_CHANGED; clearing the flag after the toast keeps later changes
    // silent until the next direct set.
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive (Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText (context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show ();
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics () {
        return getString (R.string.Gallery128489_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics () {
        return "Photo Index";
    }

    public String[] getParentClassNamesArray () {
        return getResources ().getStringArray (R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor () {
        return false;
    }

    // Binds one square thumbnail per entry of the photo index string array and reports taps to the
    // listener given at construction.
    public static final class GalleryAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        /**
         * The thumbnails come from this index array, while getAssetPath reads
         * Gallery128489_photo_files for wallpaper and share.
         */
        int photoFilesArrayId = R.array.Gallery128489_photo_index_files;
        String[] photoPaths;
        Resources resources;
        private int thumbnailSize;
        private ImageLoader imageLoader = null;
        private ItemClickListener listener;

        public GalleryAdapter (Context context, int thumbnailSize, ItemClickListener listener) {
            inflater = LayoutInflater.from (context);
            imageLoader = ImageLoader.getInstance (context);
            resources = context.getResources ();
            photoPaths = resources.getStringArray (photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.listener = listener;
        }

        @Override
        public final int getItemCount () {
            // One item per array entry; an empty array shows an empty grid.
            return photoPaths.length;
        }

        @Override
        public final void onBindViewHolder (RecyclerView.ViewHolder viewHolder, int position) {
            ThumbnailHolder holder = (ThumbnailHolder) viewHolder;
            if (holder != null && holder.thumbnail != null) {
                // The asset path is the fixed gallery folder plus the array entry, and it stays on
                // the view as its tag while the image is pending.
                String path = "Gallery128489/gallery_746070_703272_128489/" + photoPaths[position];
                ThumbnailCallback callback = new ThumbnailCallback (holder.thumbnail, path);
                holder.thumbnail.setTag (path);
                BitmapDrawable drawable = imageLoader.loadDrawable (path, callback);
                // A drawable returned at once is shown directly and the tag cleared, so the view
                // is no longer marked as pending.
                if (drawable != null) {
                    holder.thumbnail.setImageDrawable (drawable);
                    holder.thumbnail.setTag (null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
            // Inflated without attaching, because RecyclerView adds the item view itself.
            View v = LayoutInflater.from (parent.getContext ())
                    .inflate (R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder (v, thumbnailSize, listener);
        }

        /**
         * One grid cell that forwards taps to the listener and builds the long-press menu.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public ThumbnailHolder (View itemView, int thumbnailSize, ItemClickListener clickListener) {
                super (itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener (this);
                // With neither wallpaper nor share allowed, no context menu is registered and a
                // long press does nothing.
                if (canSetWallpaper || canShare)
                    itemView.setOnCreateContextMenuListener (this);
                thumbnail = (ImageView) itemView.findViewById (R.id.thumbnail);
                // LinearLayout parameters make the thumbnail a square of thumbnailSize pixels per
                // side.
                if (thumbnail != null)
                    thumbnail.setLayoutParams (new LinearLayout.LayoutParams (thumbnailSize, thumbnailSize));
            }

            @Override
            public void onClick (View v) {
                if (clickListener != null) {
                    // May be RecyclerView.NO_POSITION if the holder was unbound; it is passed on
                    // unchanged.
                    int position = getAdapterPosition ();
                    clickListener.onItemClick (position);
                }
            }

            @Override
            public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item ID, which onContextItemSelected reads back
                // with getItemId; the group ID (1 wallpaper, 3 share) picks the action.
                int position = getAdapterPosition ();
                menu.setHeaderTitle (R.string.photo_context_menu_title);
                if (canSetWallpaper)
                    menu.add (1, position, 0, R.string.photo_context_menu_wallpaper);
                if (canShare)
                    menu.add (3, position, 0, R.string.photo_context_menu_share);
            }
        }
    }

    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        IntentFilter filter = new IntentFilter (Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver (wallpaperReceiver, filter);
        if (toolbarAdId == -1)
            toolbarAdId = AppAnalytics.getId (this);
        setToolbarTitle (R.string.Gallery128489_activity_title);
        recyclerView = (RecyclerView) findViewById (R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService (WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Fit a whole number of square thumbnails across the screen width.
            thumbnailSize = Math.min (display.getWidth () / 3, display.getHeight () / 3);
            // Example: a 1000x1800 display gives min(333, 600) = 333, and 1000/333 = 3 leaves a
            // remainder, so spanCount becomes 4 and thumbnailSize 1000/4 = 250; a 1080-wide screen
            // gives 360 and exactly 3 columns.
            spanCount = display.getWidth ()/thumbnailSize;
            // Rounds the column count up when the division left a remainder, so thumbnails shrink
            // instead of leaving a strip unused.
            if (spanCount < (double) display.getWidth ()/thumbnailSize)
                ++spanCount;
            // Recomputed so spanCount columns together span the width.
            thumbnailSize = display.getWidth ()/spanCount;
            // Items never change the RecyclerView's own size, so layout can skip measuring it
            // again.
            recyclerView.setHasFixedSize (true);
            switch (layoutType) {
                case 1: // Grid
                    layoutManager = new GridLayoutManager (this, spanCount);
                    break;
                case 0: // List
                default:
                    layoutManager = new LinearLayoutManager (this);
                    break;
            }
            recyclerView.setLayoutManager (layoutManager);
            // The activity itself is the click listener, so taps reach onItemClick.
            adapter = new GalleryAdapter (this, thumbnailSize, this);
            if (layoutType == 1)
                recyclerView.addItemDecoration (new GridSpacingDecoration (this, 4f));
            recyclerView.setAdapter (adapter);
        }
        AdLoader.loadAd (this, (LinearLayout) findViewById (R.id.contentAdLayout));
    }

    protected void onResume () {
        super.onResume ();
    }

    protected void onPause () {
        super.onPause ();
    }

    public boolean onContextItemSelected (MenuItem item) {
        // The item ID is the adapter position stored in ThumbnailHolder.onCreateContextMenu.
        int position = item.getItemId ();
        // NO_POSITION is returned when the holder was no longer bound; such items go to the
        // superclass.
        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId ()) {
                case 1: // Wallpaper
                    if (canSetWallpaper) {
                        // Code and position are saved before any prompt, since
                        // onRequestPermissionsResult receives only the code and finds the photo
                        // again through pendingPosition.
                        permissionRequestCode = 2;
                        pendingPosition = position;
                        if (ContextCompat.checkSelfPermission (this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // After an earlier refusal a dialog explains the request first; only
                            // OK asks again, and Cancel drops the wallpaper action.
                            if (ActivityCompat.shouldShowRequestPermissionRationale (this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String fileSaveRequestMessage = getString (R.string.file_save_permission_request);
                                DialogInterface.OnClickListener permissionClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery128489.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this)
                                        .setMessage(fileSaveRequestMessage)
                                        .setPositiveButton(android.R.string.ok, permissionClickListener)
                                        .setNegativeButton(android.R.string.cancel, permissionClickListener)
                                        .create()
                                        .show();
                                // The event is consumed now; the wallpaper is set later from
                                // onRequestPermissionsResult if access is granted.
                                return true;
                            }
                            else {
                                // The literal 2 matches permissionRequestCode set above.
                                ActivityCompat.requestPermissions (this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
                                return true;
                            }
                        }
                        // Permission already held, so the wallpaper is set straight away.
                        setWallpaper (pendingPosition);
                    }
                    // Falls through to the return true below, consuming the event.
                    break;
                // Group 2 is consumed without any action.
                case 2:
                    break;
                case 3: // Share
                    if (canShare) {
                        Intent shareIntent = null;
                        if (canShare) {
                            shareIntent = new Intent (Intent.ACTION_SEND);
                            shareIntent.setType ("image/jpeg");
                            Uri uri;
                            String assetPath = getAssetPath (position);
                            if (assetPath != "") {
                                // The authority names FileAssetProvider, which strips the leading
                                // slash from this path and opens the asset with openFd.
                                uri = Uri.parse("content://com.mivorio.dev703272.app746070.provider.FileAssetProvider/" + assetPath);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                // Wrapped in a chooser titled from share_using so the user picks
                                // the receiving app.
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                            else
                                shareIntent = null;
                        }
                        // With no intent the case breaks and the event is still reported as
                        // handled.
                        if (shareIntent != null) {
                            startActivity (shareIntent);
                            return true;
                        }
                    }
                    break;
                default:
                    // Unknown groups go to the superclass.
                    return super.onContextItemSelected (item);
            }
            return true;
        }
        return super.onContextItemSelected (item);
    }

    @Override
    public final void onItemClick(int position) {
        try {
            // The detail activity is looked up by name; if that class cannot be found, the tap is
            // ignored.
            @SuppressWarnings("SpellCheckingInspection") Class<?> detailActivity = Class.forName("com.mivorio.dev703272.app746070.Gallery128489_Content");
            // CLEAR_TOP clears activities above an existing detail screen instead of stacking
            // another; the tapped position travels as the index_position extra.
            @SuppressWarnings("SpellCheckingInspection") Intent intent = new Intent(this, detailActivity).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("index_position", position);

            // Started through ActivityLauncher rather than startActivity directly.
            ActivityLauncher.launch( this, intent );
        }
        catch (ClassNotFoundException ignore) {
        }
    }

    protected boolean isToolbarEnabled() {
        return true;
    }
    protected boolean isDetailActivity() {return false;}
    protected void setContentView () {
        setContentView (R.layout.photo_index_main);
    }

    protected boolean isParentReachable() {
        // The parent screen counts as reachable only when the theme check for "material" passes.
        return parentChecker.hasTheme (this, "material");
    }

    public boolean onCreateOptionsMenu (Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        return super.onOptionsItemSelected (item);
    }

    public void onBackPressed () {
        super.onBackPressed ();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content ad again when the delayed ad load fires.
        AdLoader.loadAd (this, (LinearLayout) findViewById (R.id.contentAdLayout));
    }

    @Override
    protected void onStart () {
        super.onStart ();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver (wallpaperReceiver);
    }

    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: // If request is cancelled, the result arrays are empty.
                // The wallpaper proceeds only if the first result is a grant; a refusal drops it
                // with no message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper (pendingPosition);
                }
                break;
            default:
                // Codes other than 2 go to the superclass.
                super.onRequestPermissionsResult (requestCode, permissions, grantResults);
        }
    }

    // Copies the asset at a position into a fixed subfolder of the public Pictures directory,
    // under a name not yet taken, and returns its file URI, or null when the copy fails. With
    // wpFileCopy the base name becomes wallpaper and the asset's extension is kept; otherwise the
    // asset's own name is kept.
    private Uri copyAssetToGallery (int position, boolean wpFileCopy) {
        String path = getAssetPath (position);
        String fullPath;
        String fileName;
        String fileExt;
        Uri uri;
        uri = null;
        if (path != "" && (uri = Uri.parse (path)) != null) {
            File file = null;
            fileName = uri.getLastPathSegment ();
            fileExt =  fileName.substring (fileName.lastIndexOf ("."));
            if (wpFileCopy) {
                if (fileName == null || "".equals (fileName)) {
                    fileName = "wallpaper";
                    fileExt = ".jpg";
                }
                else {
                    fileExt =  fileName.substring (fileName.lastIndexOf ("."));
                    fileName = "wallpaper";
                }
            }
            else {
                if (fileName == null || "".equals (fileName)) {
                    fileName = "image";
                    fileExt = ".jpg";
                }
            }
            File filePath = null;
            // From Froyo on, the platform's public Pictures directory is used; older versions
            // build the same folder under the external storage root by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                filePath = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), File.separator + "Romantic Bedroom Ideas");
            else {
                filePath = new File (Environment.getExternalStorageDirectory () + File.separator + "Pictures" +
                        File.separator + "Romantic Bedroom Ideas");
            }
            if ( !filePath.exists())
                filePath.mkdirs();
            fullPath = filePath.getAbsolutePath();
            if (fullPath != null)
                fullPath = uniqueFileName(fullPath, fileName, fileExt);
            if (fullPath != null) {
                uri = Uri.parse(fullPath);
                if (uri != null)
                    file = new File(uri.getPath());
            }
            else
                uri = null;
            if (file != null) {
                try {
                    // Reads through openFd, so the asset must be stored uncompressed; the
                    // broadcast then asks the media scanner to index the new file.
                    copyStream(getResources().getAssets().openFd(path), file);
                    sendBroadcast(new Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                } catch (IOException e) {
                    e.printStackTrace ();
                    // A failed copy leaves no file to offer.
                    file.delete ();
                    uri = null;
                }
            }
        }
        return uri;
    }

    private static String uniqueFileName(String path, String name, String ext) {
        String newName = name + ext;
        File file = new File(path, newName);
        int count = 0;
        while (file.exists()) {
            count++;
            newName = name + count + ext;
            file = new File(path, newName);
        }
        return "file://" + path + File.separator + newName;
    }

    // Copies the whole asset into the target file through buffered streams, logging and rethrowing
    // any IOException, and closes both streams in finally.
    private static void copyStream(AssetFileDescriptor sourceFile, File targetFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(sourceFile.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));
            byte[] buffer = new byte[8192];
            // read returns -1 at the end; only the bytes read in each pass are written, so a short
            // last chunk is not padded.
            for (int read = 0; (read = in.read(buffer)) != -1; )
                out.write(buffer, 0, read);
        }
        catch (IOException e) {
            e.printStackTrace ();
            throw e;
        }
        finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }
            catch (IOException e) {
                e.printStackTrace ();
                throw e;
            }
        }

    }

    // Maps an adapter position to an asset path under the gallery folder through the photo files
    // array, which is indexed by the same positions; a position outside the array throws
    // ArrayIndexOutOfBoundsException.
    private String getAssetPath (int position) {
        String path = getResources ().getStringArray (R.array.Gallery128489_photo_files) [position];
        if (path != "")
            path = "Gallery128489/gallery_746070_703272_128489/" + path;
        else
            path = "";
        return path;
    }

    // Sets the photo at a position as wallpaper. On Gingerbread and later, or when WallpaperHelper
    // asks for a chooser, it copies the asset to shared storage, finds or creates its MediaStore
    // image row and offers ACTION_ATTACH_DATA through a chooser. If no activity takes the chooser,
    // WallpaperHelper's fallback or WallpaperManager.setStream is used; older versions call
    // setStream directly.
    private void setWallpaper (int pendingPosition) {
        Uri uri;
        if (!canSetWallpaper)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD  ||  WallpaperHelper.useChooser ()) {
            if (canSetWallpaper) {
                String path = getAssetPath (pendingPosition);
                if (path != "") {
                    // canSetWallpaper is true here, so the copy is named wallpaper with the
                    // asset's extension.
                    uri = copyAssetToGallery (pendingPosition, canSetWallpaper);
                    if (uri == null) {
                        Toast.makeText (this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show ();
                        return;
                    }
                    File file = new File (uri.getPath());
                    String filePath = file.getAbsolutePath();
                    Uri mediaUri = null;
                    // Looks up an existing MediaStore row whose DATA column equals the copy's
                    // absolute path; if none is found but the file exists, a row is inserted, so
                    // the chooser gets a content URI.
                    Cursor c = getContentResolver ().query
                            (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { BaseColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ",
                                    new String[] { filePath }, null);
                    if ( c != null && c.moveToFirst ()) {
                        final int id = c.getInt (c.getColumnIndex (BaseColumns._ID));
                        // The row ID appended to the external images URI gives that image's
                        // content URI.
                        mediaUri = Uri.withAppendedPath (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf (id));
                    }
                    else if (file.exists ()) {
                        ContentValues values = new ContentValues ();
                        values.put (MediaStore.Images.ImageColumns.DATA, filePath);
                        mediaUri = getContentResolver ().insert (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (c != null)
                        c.close ();
                    if (mediaUri != null) {
                        final Intent intent = new Intent (Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType (mediaUri, "image/*");
                        intent.putExtra ("mimeType", "image/*");
                        // Lets the chosen app read and write the image behind the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, getString (R.string.set_as_chooser_title));
                        // NEW_TASK is added to the chooser intent before it is started.
                        chooser.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics ();
                        try {
                            startActivity (chooser);
                            return;
                        }
                        catch (ActivityNotFoundException e) {
                            if (WallpaperHelper.hasFallback ()) {
                                WallpaperHelper.openFallback (this);
                                return;
                            }
                            // Nothing handles the chooser: set the asset directly as a static wallpaper.
                            try {
                                if (path != "") {
                                    try {
                                        // Set before setStream so the wallpaper-changed broadcast
                                        // that follows shows the success toast; reset on failure
                                        // so no toast appears.
                                        wallpaperPending = true;
                                        InputStream stream = getResources ().getAssets ().open (path);
                                        WallpaperManager.getInstance (this).setStream (stream);
                                        stream.close ();
                                        getActivityTitleForAnalytics ();
                                    }
                                    catch (IOException e1) {
                                        wallpaperPending = false;
                                        Toast.makeText (this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show ();
                                    }
                                }
                            }
                            catch (NullPointerException ignore) {
                            }
                        }
                    }
                }
            }
        }
        else { // Build.VERSION.SDK_INT < 9: set the asset directly as a static wallpaper.
            String path = getAssetPath (pendingPosition);
            try {
                if (path != "") {
                    // Same flag handling as the direct set in the chooser fallback above.
                    wallpaperPending = true;
                    InputStream stream = getResources ().getAssets ().open (path);
                    WallpaperManager.getInstance (this).setStream (stream);
                    stream.close ();
                    getActivityTitleForAnalytics ();
                }
            }
            catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText (this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show ();
            }
        }
    }
}
