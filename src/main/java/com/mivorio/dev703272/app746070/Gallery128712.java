/*
 * Shows the photos bundled as app assets in a grid of square thumbnails. A tap opens a detail
 * activity at that position, and a long press offers setting the photo as wallpaper or sharing it.
 * onCreate sizes the thumbnails from the display, builds the layout manager and PhotoAdapter, and
 * registers WallpaperReceiver, which onDestroy unregisters. A wallpaper request may wait on a
 * storage permission round trip, so pendingItemId holds the chosen index until setAsWallpaper
 * runs. setAsWallpaper copies the asset to public picture storage and hands a MediaStore URI to a
 * "set as" chooser, or writes the asset through WallpaperManager. wallpaperPending lets the
 * receiver confirm that direct write with a toast.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
 * <p>Activity showing thumbnails for all photos in a Photo Gallery.</p>
 */
public class Gallery128712 extends MivorioActivity implements ItemClickListener {

    /**
     * Static, so PhotoViewHolder can read it without an activity reference; shared by every
     * instance of this activity.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once when the class loads; the menu, the holders and setAsWallpaper all consult
     * this cached value.
     */
    private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();

    /**
     * One static helper shared by all instances; only isParentReachable uses it.
     */
    private static MivorioActivity.ThemeHelper parentChecker = new MivorioActivity.ThemeHelper();

    PhotoAdapter photoAdapter;
    /**
     * Set to 2 before any permission request, so onRequestPermissionsResult can match the reply to
     * the wallpaper flow.
     */
    int permissionRequestCode;

    /**
     * -1 means not yet assigned; onCreate fills it from AppAnalytics.getId only in that case.
     */
    int categoryId = -1;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    private int selectedIndex = -1;
    private int pendingItemId;    // Item ID of a photo to be set as wallpaper once permissions have been granted.
    /**
     * True only between a direct WallpaperManager.setStream call and the next WALLPAPER_CHANGED
     * broadcast. It is cleared when the write fails or when WallpaperReceiver shows its toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Created per activity instance; registered in onCreate and unregistered in onDestroy, so both
     * calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    private int itemWidth = 0;    // Width in pixels of the photo thumbnail
    private int spanCount = 0;    // Number of columns to use to display the thumbnails
    private int layoutType = 1;    // 0 = list, 1 = grid

    /**
     * Called by PhotoViewHolder.onClick with the holder's adapter position, which can be
     * RecyclerView.NO_POSITION; the value is forwarded unchanged as the "index_position" extra.
     */
    @Override
    public final void onItemClick(int index) {
        try {
            // The detail activity is resolved by name at run time; if the class cannot be loaded
            // the catch swallows the error and the tap does nothing.
            Class cls = Class.forName("com.mivorio.dev703272.app746070.Gallery128712_Content");
            Intent intent = new Intent(this, cls);
            // CLEAR_TOP brings back an existing detail activity on the task and drops activities
            // above it, instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException CNFE) {
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery128712_activity_title);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string array resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isParentReachable() {
        // Parent navigation is offered only when the theme check for "material" succeeds for this
        // activity.
        return parentChecker.hasTheme(this, "material");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position given in onCreateContextMenu. NO_POSITION
        // means the holder had no position when the menu was built.
        int index = item.getItemId();

        if (index == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        // The group id picks the action and must match the groups
        // PhotoViewHolder.onCreateContextMenu adds: 1 sets the wallpaper, 3 shares. Group 2 is
        // consumed with no action.
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // The code and index are stored before any asynchronous permission step,
                    // because the grant may arrive later in onRequestPermissionsResult, which
                    // reads pendingItemId.
                    permissionRequestCode = 2;
                    pendingItemId = index;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When a rationale is due, the permission is requested only if the user
                        // presses OK; Cancel dismisses the dialog and nothing is requested.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String alertText = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Both dialog buttons share this listener, so the switch
                                    // filters for the positive button.
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery128712.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(alertText).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                        } else {
                            // Permission has not been granted and the user has not been shown an explanation for why access is required.
                            // Request the permission immediately.

                            // The callback method gets the result of the request.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    } else {
                        // Permission has already been granted.
                        setAsWallpaper(pendingItemId);
                    }
                }
                // The item is reported as handled even when wallpaper support is disabled or the
                // permission is still pending.
                return true;
            case 2:
                return true;
            case 3:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        // The asset path is appended to the provider authority to form the shared
                        // URI. For example, an entry "a.jpg" gives
                        // ".../FileAssetProvider/Gallery128712/gallery_746070_703272_128712/a.jpg".
                        String imagePath = getAssetPath(index);
                        if (imagePath != "") {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev703272.app746070.provider.FileAssetProvider/" + imagePath));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            // An empty asset name leaves no intent to start, so the method still
                            // returns true without opening anything.
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        return true;
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper action can start, so a broadcast caused by a direct
        // WallpaperManager write in this activity reaches WallpaperReceiver.
        registerReceiver(wallpaperReceiver, intentFilter);

        if (categoryId == -1) {
            categoryId = AppAnalytics.getId(this);
        }

        setToolbarTitle(R.string.Gallery128712_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Target width is a third of the shorter side. For a 1080x1920 portrait display:
            // min(360, 640) = 360, so spanCount = 1080 / 360 = 3. Both display dimensions must be
            // at least 3 pixels, or itemWidth is 0 and the next division throws.
            itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / itemWidth;

            // Rounds the column count up when the width is not an exact multiple. For 1920x1080:
            // itemWidth = min(640, 360) = 360. Then 1920 / 360 = 5, and 5 < 5.33, so spanCount
            // becomes 6.
            if (spanCount < (double) display.getWidth() / itemWidth) {
                spanCount++;
            }

            // Recomputes the cell width so the columns share the display width; in the 1920x1080
            // case, 1920 / 6 = 320 pixels each. Any remainder of the integer division is left
            // over.
            itemWidth = display.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);

            // layoutType starts at 1 and is never changed here, so the grid manager is the one
            // used; other values fall back to a vertical list.
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);

            // The activity is both the context and the click listener, so thumbnail taps reach
            // onItemClick.
            photoAdapter = new PhotoAdapter(this, itemWidth, this);
            
            if(layoutType == 1) {
                // Spacing is added only for the grid layout, matching the layout manager chosen
                // above.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
			
			recyclerView.setAdapter(photoAdapter);
        }

        // Load an advert into the content ad layout
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Load an advert now that the delay has passed.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Must stay paired with the registerReceiver call in onCreate; unregistering a receiver
        // that was never registered throws.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only code 2, the wallpaper storage request, is handled here; every other code goes to
        // the superclass.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted.
                    setAsWallpaper(pendingItemId);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    private Uri exportPhotoToStorage(int photoIndex, boolean useWallpaperFileNamingFormat) {
        String assetFilePath = getAssetPath(photoIndex);
        String fileExt = null;
        String fileName = null;
        Uri newFileUri = null;
        int periodIndex = 0;
        Uri imageAssetUri = null;

        if (assetFilePath != "") {
            imageAssetUri = Uri.parse(assetFilePath);
        } else {
            return null;
        }

        if (imageAssetUri != null) {
            fileName = imageAssetUri.getLastPathSegment();
            periodIndex = fileName.lastIndexOf(".");
            // The extension keeps its leading period: "a.jpg" gives ".jpg". Asset names are
            // expected to contain a period.
            fileExt = fileName.substring(periodIndex);

            if (useWallpaperFileNamingFormat) {
                if (!(fileName == null || "".equals(fileName))) {
                    periodIndex = fileName.lastIndexOf(".");
                    fileExt = fileName.substring(periodIndex);
                } else {
                    fileExt = ".jpg";
                }
                fileName = "wallpaper";
            } else {
                if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    fileExt = ".jpg";
                }
            }

            File newFile = null;
            String newFileUriStr = null;

            File picDir = null;

            // Newer platforms give the public Pictures directory directly; older ones build the
            // same location from the storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                picDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Romantic Bedroom Ideas");
            } else {
                picDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Romantic Bedroom Ideas");
            }

            if (!picDir.exists()) {
                picDir.mkdirs();
            }

            newFileUriStr = picDir.getAbsolutePath();

            if (newFileUriStr != null) {
                newFileUriStr = uniqueFilePath(newFileUriStr, fileName, fileExt);
            }

            if (newFileUriStr != null) {
                newFileUri = Uri.parse(newFileUriStr);

                if (newFileUri != null) {
                    newFile = new File(newFileUri.getPath());
                }
            }

            if (newFile != null) {
                try {
                    // openFd works only for assets stored uncompressed in the package; a
                    // compressed asset raises IOException, which is handled like a failed copy.
                    AssetFileDescriptor afd = getResources().getAssets().openFd(assetFilePath);
                    copyAssetToFile(afd, newFile);

                    // The media scan broadcast asks the system to index the new file, so gallery
                    // apps and later MediaStore queries can see it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFileUri));
                } catch (IOException IOE) {
                    IOE.printStackTrace();
                    // A failed copy leaves no file to offer.
                    newFile.delete();
                    newFileUri = null;
                }
            }
        }

        return newFileUri;
    }

    private static String uniqueFilePath(final String folder, final String fileName, final String fileExt) {
        String uniqueFileName = fileName + fileExt;
        int suffix = 0;
        File outputFile = new File(folder, uniqueFileName);

        // Add or increment the number suffix on the filename until the file does not already exist
        while (outputFile.exists()) {
            uniqueFileName = fileName + (++suffix) + fileExt;
            outputFile = new File(folder, uniqueFileName);
        }

        return "file://" + folder + File.separator + uniqueFileName;
    }

    /**
     * Streams the asset into targetFile in 8 KB chunks, overwriting any existing file. Errors are
     * logged and rethrown, so exportPhotoToStorage can delete the partial file and return null.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceAfd, File targetFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(sourceAfd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));

            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException IOE) {
            IOE.printStackTrace();
            throw IOE;
        } finally {
            // Streams are closed in finally, so they are released after a successful copy and
            // after a failed one.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException IOE) {
                IOE.printStackTrace();
                throw IOE;
            }
        }
    }

    /**
     * Maps a grid position to an asset path using the photo_files array, while PhotoAdapter draws
     * thumbnails from photo_index_files. The two arrays must stay in the same order and length, or
     * a menu action targets a different photo than the one pressed. An empty entry returns "".
     */
    private String getAssetPath(int index) {
        String imageAssetDirName = "Gallery128712/gallery_746070_703272_128712/";
        String imageAssetName = "";

        String[] imageAssetNames = getResources().getStringArray(R.array.Gallery128712_photo_files);

        if (imageAssetNames[index] != "") {
            imageAssetName = imageAssetDirName + imageAssetNames[index];
        } else {
            return "";
        }

        return imageAssetName;
    }

    /**
     * On newer platforms, or when WallpaperHelper.useChooser() allows it, the photo is exported
     * and offered to a "set as" chooser. Otherwise the asset is written straight to
     * WallpaperManager and WallpaperReceiver confirms the change.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useChooser()) {
                Uri exportFileUri = null;

                if (wallpaperEnabled) {
                    boolean invalidFilePath = true;

                    String imageAssetName = getAssetPath(index);

                    if (imageAssetName != "") {
                        invalidFilePath = false;
                        // wallpaperEnabled is already known to be true here, so the export always
                        // uses the "wallpaper" file name format.
                        exportFileUri = exportPhotoToStorage(index, wallpaperEnabled);
                    } else {
                        imageAssetName = null;
                    }

                    if (exportFileUri != null && !invalidFilePath) {
                        File pictureFile = new File(exportFileUri.getPath());
                        String mediaStorePath = pictureFile.getAbsolutePath();
                        Uri mediaStoreUri = null;
                        // Looks for an existing MediaStore row whose DATA column equals the
                        // exported path and reuses its id. Otherwise it inserts a new row,
                        // provided the file exists.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{mediaStorePath}, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            mediaStoreUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (pictureFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, mediaStorePath);
                            mediaStoreUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (mediaStoreUri != null) {
                            // ACTION_ATTACH_DATA opens the system "set as" choice; the grant flags
                            // let the chosen app read the MediaStore URI.
                            Intent attachImageIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            attachImageIntent.setDataAndType(mediaStoreUri, "image/*");
                            attachImageIntent.putExtra("mimeType", "image/*");
                            attachImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            attachImageIntent = Intent.createChooser(attachImageIntent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start in its own task.
                            attachImageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                startActivity(attachImageIntent);
                            } catch (ActivityNotFoundException ANFE) {
                                // When no activity accepts the intent, WallpaperHelper's fallback
                                // is tried first; only without one is the asset written directly.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.openFallback(this);

                                    return;
                                }
                                try {
                                    String assetPath = getAssetPath(index);
                                    if (assetPath != "") {
                                        // Set before setStream, so the WALLPAPER_CHANGED broadcast
                                        // that follows finds it true and WallpaperReceiver shows
                                        // the success toast.
                                        wallpaperPending = true;
                                        AssetManager assets = getResources().getAssets();
                                        InputStream inputStream = assets.open(assetPath);
                                        WallpaperManager manager = WallpaperManager.getInstance(this);
                                        manager.setStream(inputStream);
                                        inputStream.close();

                                        getActivityTitleForAnalytics();
                                    }
                                } catch (IOException IOE) {
                                    // A failed write clears the flag, so a later wallpaper change
                                    // by another app does not produce a false success toast.
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                } catch (NullPointerException NPE) {
                                }
                            }
                        }
                    } else if (!invalidFilePath) {
                        // Reached when a valid asset failed to export or no MediaStore entry could
                        // be found; an empty asset name fails silently.
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Direct path: the asset stream goes straight to WallpaperManager, with no copy in
                // storage and no chooser.
                try {
                    String imageAssetName = getAssetPath(index);

                    if (imageAssetName != "") {
                        wallpaperPending = true;
                        AssetManager assets = getResources().getAssets();
                        InputStream inputStream = assets.open(imageAssetName);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        manager.setStream(inputStream);
                        inputStream.close();

                        getActivityTitleForAnalytics();
                    }
                } catch (IOException IOE) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Static adapter with one cell per entry of photo_index_files. It is given the square cell
     * size and the click listener, which it hands to each holder.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        Resources resources;
        String[] photoFiles;
        private ImageLoader imageLoader = null;

        private int thumbnailSize;

        private final LayoutInflater inflater;

        private ItemClickListener clickListener;

        int photoFilesArrayId = R.array.Gallery128712_photo_index_files;

        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoItemHolder = (PhotoViewHolder) holder;

            if (photoItemHolder != null && photoItemHolder.thumbnail != null) {
                // The key is the asset path, used both to load the thumbnail and as the view's
                // tag.
                String thumbKey = "Gallery128712/gallery_746070_703272_128712/" + photoFiles[position];
                ThumbnailCallback thumbCallback = new ThumbnailCallback(photoItemHolder.thumbnail,
                        thumbKey);

                // The tag stays set while a load is pending. It is cleared only when loadDrawable
                // returns a drawable at once, meaning nothing is outstanding for this view.
                photoItemHolder.thumbnail.setTag(thumbKey);
                BitmapDrawable thumb = imageLoader.loadDrawable(thumbKey, thumbCallback);

                if (thumb != null) {
                    photoItemHolder.thumbnail.setImageDrawable(thumb);
                    photoItemHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every cell comes from index_grid_entry; the holder resizes its thumbnail afterwards.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }

        /**
         * Holds one thumbnail view. It forwards taps to the listener and builds the long-press
         * menu.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            private ItemClickListener clickListener;

            ImageView thumbnail = null;

            public PhotoViewHolder(View view, int thumbnailSize, ItemClickListener clickListener) {
                super(view);
                this.clickListener = clickListener;
                view.setOnClickListener(this);

                // With both features disabled no context menu listener is attached, so a long
                // press shows nothing.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Makes the thumbnail a square of the computed cell width. LinearLayout
                    // parameters assume its parent in index_grid_entry is a LinearLayout.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes each menu item's id, and onContextItemSelected
                // reads it back as the photo index. NO_POSITION is passed through and rejected
                // there.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    // Group 1 selects the wallpaper action and group 3 the share action in
                    // onContextItemSelected.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Inner class, so it reads and clears this activity's wallpaperPending. The success toast
     * appears only for a change this activity started directly; any other wallpaper change is
     * ignored.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Checking and clearing the flag means one write yields at most one toast, even if
            // several broadcasts arrive.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
