/*
 * Shows the app's bundled photos in a swipeable pager and lets the user toggle captions, share the
 * current photo, or set it as wallpaper. The photo list comes from a string array resource of file
 * names. The adapter turns each index into a viewer fragment under a fixed asset folder, and
 * getPhotoPath builds the same path for the share and wallpaper actions. A single captionState
 * flag is shared by all pages; it is saved across recreation and pushed into fragments on scroll,
 * page selection and the caption menu toggle. A wallpaper request first passes the storage
 * permission check (request code 2), then either copies the asset to public Pictures storage and
 * offers it through an ACTION_ATTACH_DATA chooser, or streams it straight to WallpaperManager.
 */
package com.mivorio.dev703272.app746070;

import android.app.Dialog;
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
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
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

public class Gallery128709_Content extends MivorioActivity
    implements ViewPager.OnPageChangeListener
{
    int selectedIndex = -1;
    
    /**
     * Assigned in onCreate; every menu, context-menu and permission handler reads
     * pager.getCurrentItem(), so they rely on onCreate having run.
     */
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    
    /**
     * Static, so one instance serves every activity of this class; only isParentReachable uses it,
     * to check for the "material" theme.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * When true, onCreate opens on the page given by the "index_position" extra; nothing in this
     * class changes it.
     */
    private boolean useIntentIndex = true;
    
    /**
     * Evaluated once per instance at construction; it gates the wallpaper menu item, the context
     * menu entry and both wallpaper routes.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    /**
     * Fixed true here; it decides whether the share action item and context entry are added.
     */
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    
    /**
     * Registered in onCreate and unregistered in onDestroy, one receiver per activity instance.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set true just before a direct WallpaperManager.setStream call and cleared on failure or when
     * the receiver consumes it. Wallpaper changes made through the chooser route or by other apps
     * therefore produce no toast here.
     */
    private boolean wallpaperPending = false;  
    
    /**
     * Set to 2 on every ensureStoragePermission call and used by the rationale dialog. The direct
     * request and onRequestPermissionsResult use the literal 2, so all three must stay equal.
     */
    private int storageRequestCode;
    
    /**
     * Starts from captionsEnabled; onCreate and onRestoreInstanceState overwrite it from the
     * "CaptionState" key, which defaults to true.
     */
    private boolean captionState = captionsEnabled;
    
    /**
     * Obtained in onCreate and handed to every fragment by getItem; it is null before onCreate
     * runs.
     */
    private ImageLoader imageLoader = null;
    
    private Uri copyToPublicPictures(int index, boolean isWallpaper)
    {
        Uri			uri;
        String		pathUri;

        // get the asset path to take the base filename from
        pathUri = getPhotoPath(index);
        if (pathUri != "")
        {
            uri = Uri.parse(pathUri);
            if (uri != null)
            {
                Uri					resultUri;
                String				baseName;
                String				extension;
                File				destFile;
                String				destDirectory;

                // get the base filename and the extension
                extension = uri.getLastPathSegment();
                // The extension keeps its dot: for "beach.jpg", lastIndexOf gives 5 and the
                // substring is ".jpg".
                extension = extension.substring(extension.lastIndexOf("."));
                if (isWallpaper)
                {
                    baseName = uri.getLastPathSegment();
                    if ((baseName != null) && (!"".equals(baseName)))
                    {
                        extension = baseName.substring(baseName.lastIndexOf("."));
                        baseName = "wallpaper";
                    }
                    else
                    {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else
                {
                    // Non-wallpaper copies keep the asset's own file name plus the extension
                    // computed above; "image.jpg" applies only when the segment is empty.
                    baseName = uri.getLastPathSegment();
                    if ((baseName == null) || ("".equals(baseName)))
                    {
                        baseName = "image";
                        extension = ".jpg";
                    }
                }

                // getExternalStoragePublicDirectory exists from FROYO (API 8); older releases
                // build the same named subfolder by hand under the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
                {
                    destFile = new File(android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Romantic Bedroom Ideas");
                }
                else
                {
                    destFile = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Romantic Bedroom Ideas");
                }
                // make sure the directory exists
                if (!destFile.exists())
                {
                    // The mkdirs result is not checked; if the folder is still missing, opening
                    // the output stream throws an IOException and the method returns null.
                    destFile.mkdirs();
                }
                // get absolute pathname to the destination directory
                destDirectory = destFile.getAbsolutePath();

                // generate a unique file
                if (destDirectory != null)
                {
                    pathUri = uniqueFileUri(destDirectory, baseName, extension);
                }
                else
                {
                    pathUri = null;
                }

                // Both are reset so that destFile is non-null only when a unique path was built
                // and parsed; the copy runs only in that case.
                resultUri = null;
                destFile = null;
                if (pathUri != null)
                {
                    resultUri = Uri.parse(pathUri);
                    if (resultUri != null)
                    {
                        destFile = new File(resultUri.getPath());
                    }
                }
                if (destFile != null)
                {
                    try
                    {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // package. For any other asset it throws, and no copy is offered.
                        copyAsset(getResources().getAssets().openFd(getPhotoPath(index)), destFile);
                        // Scanning runs asynchronously, so setWallpaper may not find the media
                        // store row right away and then inserts one itself.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // A failed copy leaves no file to offer.
                        destFile.delete();
                        resultUri = null;
                    }
                }

                return resultUri;
            }
        }

        return null;
    }
    
    private static String uniqueFileUri(String destinationDir, String baseName, String extension)
    {
        String		fileName;
        File		file;
        int			fileNumber;

        fileName = baseName + extension;
        file = new File(destinationDir, fileName);
        for(fileNumber = 1; file.exists(); fileNumber++)
        {
            fileName = baseName + fileNumber + extension;
            file = new File(destinationDir, fileName);
        }

        return "file://" + destinationDir + File.separator + fileName;
    }

    /**
     * Streams the asset's bytes into destFile in 8 KB chunks, creating or truncating it. Errors
     * are logged and rethrown so copyToPublicPictures can delete the partial file; the streams are
     * closed in finally.
     */
    private static void copyAsset(AssetFileDescriptor source, File destFile) throws IOException
    {
        InputStream		in;
        OutputStream	out;
        byte[]			buffer;
        int				read;

        in = null;
        out = null;
        try
        {
            buffer = new byte[8192];
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            // read returns -1 at end of stream, and each write passes only the count actually
            // read, so the last short chunk is written without padding.
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            // Closing the buffered output also flushes it, so a flush error here is rethrown like
            // a copy error.
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }
    
    /**
     * Serves both wallpaper entry points. If WRITE_EXTERNAL_STORAGE is already granted, it sets
     * the current page as wallpaper at once. Otherwise it requests the permission, first showing
     * an explanation dialog when the system says a rationale is due. The answer arrives in
     * onRequestPermissionsResult, which uses whatever page is current at that later moment.
     */
    private void ensureStoragePermission()
    {
        storageRequestCode = 2;
  
    	if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    	{
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                Dialog dlg;
                DialogInterface.OnClickListener dialogOnClickListener;

                // Cancel only closes the dialog; no request is made and no wallpaper is set.
                dialogOnClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Gallery128709_Content.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                        }
                    }
                };

                dlg = new android.support.v7.app.AlertDialog.Builder(this).setMessage(getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, dialogOnClickListener).setNegativeButton(android.R.string.cancel, dialogOnClickListener).create();

                dlg.show();
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
    	}
    	else
    	{
    		setWallpaper(pager.getCurrentItem());
    	}
    }
    
    /**
     * Numbers outside 0..count-1 are ignored, such as position+1 past the last page during a
     * scroll. instantiateItem returns the fragment the adapter already holds for that position, or
     * creates one through getItem, and the override records it in the weak map.
     */
    private void setFragmentCaptionState(int fragmentNumber, boolean captionState, boolean fromUser)
    {
        PhotoViewerFragment fragment;

        if ((fragmentNumber >= 0) && (fragmentNumber < pagerAdapter.getCount()))
        {
            fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, fragmentNumber);
            if (fragment != null)
            {
                fragment.setCaptionVisible(captionState, fromUser);
            }
        }
    }
    
    /**
     * Reacts to ACTION_WALLPAPER_CHANGED. It shows the success toast once per pending request;
     * clearing the flag keeps later changes silent.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver
    {

        public final void onReceive(Context context, Intent intent)
        {
        	if (wallpaperPending)
        	{
        		Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        		wallpaperPending = false;
        	}
        }
    }
    
    /**
     * Provides one page per entry of the photo file array. FragmentStatePagerAdapter may destroy
     * off-screen fragments and keep only their saved state. The map therefore holds only weak
     * references, so the caption toggle can reach live pages without keeping destroyed ones alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * On destroy, entries are cleared rather than removed, so a lookup can return a reference
         * whose get() is null; readers check both.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Reads the resource array on every call, so the count always matches the array used by
         * getItem and getPhotoPath.
         */
        @Override
        public final int getCount()
        {
        	Resources		resources;
            String[]		photoFiles;
            
            resources = getResources();
            photoFiles = resources.getStringArray(R.array.Gallery128709_photo_files);
            return photoFiles.length;
        }

        /**
         * The titles and captions arrays are indexed by the same position as the files array, so
         * each needs at least as many entries. Each new fragment starts with the current shared
         * captionState, so pages created after a toggle are already in the new state.
         */
        @Override
        public final Fragment getItem(int position)
        {
            Fragment		fragment;
            Resources		resources;
            String[]		photoFiles;
            String[]		photoTitles;
            String[]		photoCaptions;
            
            // initialize these in case we cannot load resources for any reason
            fragment = null;
            
            // get the resources
            resources = getResources();
            if (resources != null)
            {
                // get the photo files, titles and captions from the application's resources
                photoFiles = resources.getStringArray(R.array.Gallery128709_photo_files);
                photoTitles = resources.getStringArray(R.array.Gallery128709_photo_titles);
                photoCaptions = resources.getStringArray(R.array.Gallery128709_photo_captions);
                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null))
                {

                // create the fragment
                fragment = PhotoViewerFragment.newInstance("Gallery128709/gallery_746070_703272_128709/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionState, imageLoader);
                }
            }
            return fragment;
        }

        /**
         * Clears the weak reference but keeps the key; instantiateItem replaces it when the page
         * comes back.
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> reference = fragments.get(position);
            if (reference != null) {
                reference.clear();
            }
        }

        /**
         * Every fragment here comes from getItem as a PhotoViewerFragment, which is why the cast
         * holds. The previous reference for the position is cleared before a new one replaces it.
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            Object result;
            Fragment fragment;
            WeakReference<Fragment> reference;

            result = super.instantiateItem(container, position);
            if (result != null)
            {
                fragment = (PhotoViewerFragment)result;
                reference = fragments.get(position);
                if (reference != null)
                {
                    reference.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return result;
        }
    }

    /**
     * Builds the asset-relative path for a page, e.g. entry "photo3.jpg" gives the fixed gallery
     * folder plus "/photo3.jpg". An out-of-range index gives an empty string, which the share and
     * wallpaper code test before using it.
     */
    private String getPhotoPath(int index)
    {
        Resources		resources;
        String[]		photoFiles;
        String			pathUri;

        // initialize to empty string
        pathUri = "";

        // get the resources
        resources = getResources();
        photoFiles = resources.getStringArray(R.array.Gallery128709_photo_files);
        if ((index >= 0) && (index < photoFiles.length))
        {
            if (photoFiles[index] != "")
            {
                // URI without an authority is meant to be a relative path to
                // an asset
                pathUri = "Gallery128709/gallery_746070_703272_128709/" + photoFiles[index];
            }
        }
        return pathUri;
    }

    // called when a context menu item is selected
    public boolean onContextItemSelected(MenuItem item)
    {
        // Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share, both added with item
        // id 0, so the group alone selects the action. Group 2 is consumed with no action; group 0
        // and unknown groups go to the superclass.
        boolean handled = true;
        int currentItem = pager.getCurrentItem();

        if (currentItem != -1)
        {
            switch (item.getGroupId())
            {
                case 0:
                    handled = super.onContextItemSelected(item);
                    break;

                case 1:
                    if (wallpaperEnabled)
                    {
                        ensureStoragePermission();
                    }
                    break;

                case 2:
                    break;

                case 3:
                    if (shareEnabled)
                    {
                        Intent intent;

                        // createShareIntent returns null when the page has no photo, so nothing is
                        // started then.
                        intent = createShareIntent(currentItem);
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds an ACTION_SEND of type "image/jpeg" whose stream is a content URI made of the asset
     * provider's authority followed by the asset path, wrapped in a chooser titled by share_using.
     * Returns null when sharing is off or the index has no photo. The MIME type is fixed whatever
     * the file's extension.
     */
    private Intent createShareIntent(int index)
    {
        Intent shareIntent;

        shareIntent = null;
        if (shareEnabled)
        {
            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            if (shareEnabled)
            {
                Uri uri;
                String path;

                shareIntent.setType("image/jpeg");
                path = getPhotoPath(index);
                if (path != "")
                {
                    uri = Uri.parse(
                            "content://" +
                            "com.mivorio.dev703272.app746070.provider.FileAssetProvider" +
                            "/" +
                            path
                    );
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                else
                {
                    shareIntent = null;
                }
            }
        }
        if (shareIntent != null)
        {
            // The chooser makes the system offer the list of target apps each time.
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return shareIntent;
    }

    /**
     * There are two routes. On API 9 and later, or when WallpaperHelper.useChooser() is
     * true, the photo is copied to public storage and handed to a user-chosen app via
     * ACTION_ATTACH_DATA. Otherwise the asset stream goes straight to WallpaperManager. Nothing
     * happens when wallpapers are disabled or the index has no photo.
     */
    private void setWallpaper(int index)
    {
        if (wallpaperEnabled)
        {
            if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) || (WallpaperHelper.useChooser()))
            {
                if (wallpaperEnabled)
                {
                    Uri uri;

                    // wallpaperEnabled is true on this path, so the copy is named "wallpaper" plus
                    // the asset's extension.
                    uri = copyToPublicPictures(index, wallpaperEnabled);
                    if (uri != null)
                    {
                        File file;
                        
                        file = new File(uri.getPath());
                        if (file != null)
                        {
                            Intent wallpaperIntent;
                            String path;
    
                            path = file.getAbsolutePath();
                            Cursor cursor = getContentResolver().query(
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                                    new String[] { android.provider.MediaStore.Images.ImageColumns._ID },
                                    android.provider.MediaStore.Images.ImageColumns.DATA + "=? ", 
                                    new String[] {path}, null);
                            Uri resolvedUri;
                            if (cursor != null && cursor.moveToFirst())
                            {
                                int id = cursor.getInt(cursor.getColumnIndex(android.provider.MediaStore.MediaColumns._ID));
                                resolvedUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                            }
                            else if (file.exists())
                            {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, path);
                                // If the scanner has not indexed the file yet, a row holding only
                                // its path is inserted, which gives a content URI right away.
                                resolvedUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                            else resolvedUri = null;
                            // The cursor is closed after either branch, so it stays open while the
                            // insert runs.
                            if (cursor != null)
                            {
                                cursor.close();
                            }
                            if (resolvedUri != null)
                            {
                                wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                                wallpaperIntent.setDataAndType(resolvedUri, "image/*");
    
                                // The "mimeType" extra repeats the type for receivers that read it
                                // from extras rather than from the data type.
                                wallpaperIntent.putExtra("mimeType", "image/*");
                                // The read and write grants go with the content URI to the app the
                                // user picks.
                                wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                
                                wallpaperIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                                
                                wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                getActivityTitleForAnalytics();
                                
                                try
                                {
                                    startActivity(wallpaperIntent);
                                }
                                catch (ActivityNotFoundException e)
                                {
                                    // If starting the chooser fails, WallpaperHelper's fallback
                                    // opens when one exists; otherwise the asset is streamed to
                                    // WallpaperManager, as in the older route below.
                                    if (WallpaperHelper.hasFallback())
                                    {
                                        WallpaperHelper.openFallback(this);
                                    }
                                    else
                                    {
                                        try
                                        {
                                        	  String assetPath;
                                        	  
                                        	  assetPath = getPhotoPath(index);
                                            if (assetPath != "")
                                            {
                                                try
                                                {
                                                    InputStream in;
                                                    
                                                    // The flag is set before setStream so the
                                                    // wallpaper-changed broadcast it causes finds the
                                                    // request pending and shows the success toast.
                                                    wallpaperPending = true;
                                                    in = getResources().getAssets().open(assetPath);
                                                    WallpaperManager.getInstance(this).setStream(in);
                                                    in.close();
                                                    getActivityTitleForAnalytics();
                                                }
                                                catch (IOException ex)
                                                {
                                                    wallpaperPending = false;
                                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                        catch (NullPointerException ex)
                                        {
                                            // nothing to do
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // Reached when copyToPublicPictures returns null: the index has no photo,
                        // or the copy failed.
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else
            {
                String path;

                // set the wallpaper directly from the asset
                path = getPhotoPath(index);
                if (path != "")
                {
                    try
                    {
                        InputStream in;

                        // Same pending-flag handshake with WallpaperSetReceiver as the fallback
                        // above; on IOException the flag is cleared and a failure toast shows
                        // instead.
                        wallpaperPending = true;
                        in = getResources().getAssets().open(path);
                        WallpaperManager.getInstance(this).setStream(in);
                        in.close();
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException ex)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return;
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * captionState and imageLoader are settled before the adapter is bound, because getItem reads
     * both whenever the pager creates a page.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // set the toolbar title
        setToolbarTitle(R.string.Gallery128709_activity_title);
        if (savedInstanceState != null)
        {
            // Restores the user's last caption choice under the key written by
            // onSaveInstanceState.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        else
        {
            captionState = captionsEnabled;
        }
        
        imageLoader = ImageLoader.getInstance(this);
        
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; moving either call alone would unbalance
        // the registration.
        registerReceiver(wallpaperReceiver, iFilter);
        
        // set the pager adapter
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // retrieve the view pager from the layout
        pager = (PhotoViewPager)findViewById(R.id.pager);

        // set the spacing between pages
        pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        // now bind the adapter to the view pager
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (useIntentIndex)
        {
            int position;
            Bundle extras;

            position = -1;
            extras = getIntent().getExtras();
            if (extras != null)
            {
                // A missing extra gives -1 and leaves the pager on page 0. setCurrentItem(...,
                // false) jumps without animation, and ViewPager clamps an index past the last page
                // to the last page.
                position = extras.getInt("index_position", -1);
            }
            if (position != -1)
            {
                pager.setCurrentItem(position, false);
            }
        }

        // load the content ad
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
            // Saved under the same key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Always call the superclass so it can restore the view hierarchy
        if (savedInstanceState != null)
        {
            // Same key and default as onCreate, so the restored value matches whichever path runs.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so it no longer gets broadcasts after
        // destroy.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Removes the caption and wallpaper items from the inflated XML menu when those features are
     * off. Share is added in code with group 0 and is always shown as an icon in the toolbar.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null)
        {
            if (!captionsEnabled)
            {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled)
        {
            MenuItem menuItem;

            menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (menuItem != null)
            {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
            case R.id.captions: {

            // The shared flag flips first, so fragments created later by getItem also start in the
            // new state.
            captionState = !captionState;
            int currentFragment = pager.getCurrentItem();
            // Only the visible page gets fromUser true; the loop below updates the other live
            // pages with false.
            setFragmentCaptionState(currentFragment, captionState, true);
            for(int fragmentIndex = 0; fragmentIndex < pagerAdapter.getCount(); fragmentIndex++)
            {
                PhotoViewerFragment fragment;
                WeakReference<Fragment> reference;
                
                fragment = null;
                // The lookup may return null, or a reference cleared by destroyItem; both leave
                // fragment null and the page is skipped.
                reference = pagerAdapter.fragments.get(fragmentIndex);
                if (reference != null)
                {
                    fragment = (PhotoViewerFragment)reference.get();
                }
                // only the current fragment is updated as a user action
                if ((fragmentIndex != currentFragment) && (fragment != null))
                {
                    fragment.setCaptionVisible(captionState, false);
                }
            }
            handled = true;
            break;
            
        }

            case R.id.set_as_wallpaper: {
            // Permission handling and the wallpaper set happen asynchronously; handled keeps its
            // initial true.
            ensureStoragePermission();
			break;
			    
        }

            case R.id.share: {
            // Shares the page shown at the moment the item is tapped.
            Intent shareIntent = createShareIntent(pager.getCurrentItem());

            startActivity(shareIntent);
            handled = true;
            break;
            
        }        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }

    /**
     * Both entries use item id 0, so onContextItemSelected tells them apart by group id (1
     * wallpaper, 3 share).
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
        {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery128709_activity_title);
    }

    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // Loads the content ad into the same layout and placement as onCreate.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /**
     * Maps the two unpinned detail styles to their pinned counterparts, e.g. UnpinnedNoImage
     * becomes PinnedNoImage; any other style passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        int overridesResId;

        overridesResId = super.getDetailOverridesResId();
        if (overridesResId == com.mivorio.dev703272.app746070.R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            overridesResId = com.mivorio.dev703272.app746070.R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (overridesResId == com.mivorio.dev703272.app746070.R.style.DetailOverrides_UnpinnedNoImage)
        {
            overridesResId = com.mivorio.dev703272.app746070.R.style.DetailOverrides_PinnedNoImage;
        }
        return overridesResId;
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Code 2 matches both requestPermissions calls. Only a grant of the first requested
        // permission sets the wallpaper, for the page current now; a denial does nothing.
        if (requestCode == 2)
        {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setWallpaper(pager.getCurrentItem());
            }
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // The parent class names come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // The parent is reachable only when themeHelper reports the "material" theme.
        return themeHelper.hasTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    /**
     * While dragging, position is the left page and position+1 the page coming into view, so both
     * get the shared caption state. A position+1 past the end is ignored by
     * setFragmentCaptionState.
     */
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels)
    {
        // keep the caption state of the visible pages in sync
        setFragmentCaptionState(position, captionState, false);
        setFragmentCaptionState(position + 1, captionState, false);
    }

    @Override
    public final void onPageSelected(int position)
    {
        pager.currentView = null;
        // The newly selected page is synced with fromUser false, as a passive update rather than a
        // user toggle.
        setFragmentCaptionState(position, captionState, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }



}
