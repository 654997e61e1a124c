/*
 * Shows a swipeable, full-screen pager over a fixed list of photos bundled as assets, with
 * captions the user can toggle and actions to share a photo or set it as the wallpaper. The
 * adapter builds one viewer fragment for each entry in the photo file array and keeps weak
 * references by position, so the caption toggle can reach fragments that are still alive. Setting
 * the wallpaper first checks storage write permission. Once allowed, it copies the asset into the
 * public Pictures folder, resolves it to a MediaStore URI and hands it to an "attach data"
 * chooser, and sets it through WallpaperManager directly when no activity can take that intent. A
 * receiver registered in onCreate and unregistered in onDestroy shows a success toast only while
 * wallpaperPending is set, and caption visibility survives recreation under the "CaptionState"
 * key.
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
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Gallery128712_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
  /**
   * Static, so one helper is shared by every instance; in this class only isParentReachable reads
   * it.
   */
  private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();

  /**
   * Reacts to every wallpaper-changed broadcast but toasts only while wallpaperPending is set. It
   * then clears the flag, so a change made later by another app stays silent.
   */
  private final class WallpaperSetReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  /**
   * Pages come straight from the string array resources, and FragmentStatePagerAdapter creates and
   * destroys fragments as the user swipes.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Maps a position to the fragment last instantiated there. The references are weak so
     * destroyed fragments can still be collected, and the caption toggle in onOptionsItemSelected
     * walks this map.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

    @Override
    public final int getCount() {
      // Re-reads the resource array on each call, so the page count always matches the file list.
      return getResources().getStringArray(R.array.Gallery128712_photo_files).length;
    }

    @Override
    public final Fragment getItem(int position) {
      Fragment result = null;
      Resources res = getResources();
      if (res != null) {
        String[] photoFiles = res.getStringArray(R.array.Gallery128712_photo_files);
        String[] photoTitles = res.getStringArray(R.array.Gallery128712_photo_titles);
        String[] photoCaptions = res.getStringArray(R.array.Gallery128712_photo_captions);
        // The three arrays are indexed by the same position, so titles and captions need at least
        // as many entries as files. If any array is null, this returns null.
        if (photoFiles != null && photoTitles != null) {
          if (photoCaptions != null) {
            // The file name is prefixed with the same asset folder that getPhotoPath uses, and the
            // current captionsVisible is passed so a newly built page matches the others.
            result = PhotoViewerFragment.newInstance("Gallery128712/gallery_746070_703272_128712/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, Gallery128712_Content.this.imageLoader);
          }
        }
      }

      return result;
    }

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      // Super returns the existing fragment for this position if there is one, otherwise it builds
      // a new one through getItem.
      Object obj = super.instantiateItem(container, position);

      if (obj != null) {
        PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
        // Clears the previous reference before storing the new one, so each position maps to a
        // single live fragment.
        WeakReference<Fragment> oldFragment = fragmentRefs.get(position);
        if (oldFragment != null) {
          oldFragment.clear();
        }
        fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
      }

      return obj;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);

      // Only the reference is cleared; the map entry stays, and its get() then returns null, which
      // the caption loop skips.
      WeakReference<Fragment> oldFragment = fragmentRefs.get(position);
      if (oldFragment != null) {
        oldFragment.clear();
      }
    }
  }

  int selectedIndex = -1;
  PhotoViewPager pager;
  Gallery128712_Content.PhotoPagerAdapter pagerAdapter;

  /**
   * Request code used by the rationale dialog. It is set to 2 to match the literal in the direct
   * request and in onRequestPermissionsResult.
   */
  private int storagePermissionRequest;

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // A grant applies the wallpaper to the page showing now, which can differ from the page
    // showing when the request was made.
    if (requestCode == 2) {
      // If request is cancelled, the result arrays are empty.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        applyWallpaper(pager.getCurrentItem());
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * Takes one of three paths: if the permission is already granted, the wallpaper is applied at
   * once; if a rationale is due, a dialog asks first and requests only on OK; otherwise the
   * request is made directly. Denying or cancelling does nothing further.
   */
  private void checkPermissionAndSetWallpaper() {
    storagePermissionRequest = 2;

    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        String rationaleMessage = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(Gallery128712_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequest);
                break;
              case DialogInterface.BUTTON_NEGATIVE:
                break;
            }
          }
        };
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
          .setMessage(rationaleMessage)
          .setPositiveButton(android.R.string.ok, dialogListener)
          .setNegativeButton(android.R.string.cancel, dialogListener);
        alertBuilder.create().show();
      } else {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
      }
    } else {
      applyWallpaper(pager.getCurrentItem());
    }
  }

  private void updateFragmentState(int index, boolean captionsVisible, boolean performAnimations) {
    // Indexes outside the adapter are ignored. For example, on the last of 10 pages onPageScrolled
    // passes position 10, and that index is skipped.
    if (index >= 0 && index < pagerAdapter.getCount()) {
      // Goes through instantiateItem so the fragment reaches setCaptionVisible and fragmentRefs
      // is refreshed for this index.
      PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(this.pager, index);
      if (fragment != null) {
        fragment.setCaptionVisible(captionsVisible, performAnimations);
      }
    }
  }

  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // While a drag is in progress, both the leaving page and the next page get the caption state
    // without animation, so the two halves on screen agree. Scrolling from page 3 toward page 4
    // updates both 3 and 4.
    updateFragmentState(position, captionsVisible,false);
    updateFragmentState(position + 1, captionsVisible,false);
  }

  @Override
  public final void onPageSelected(int position) {
    pager.currentView = null;
    updateFragmentState(position, captionsVisible,false);
  }

  @Override
  public final void onPageScrollStateChanged(int state) {
  }

  private static void copyAssetToFile(AssetFileDescriptor sourceAsset, File destFile) throws IOException {
    // Copies in 8 KB chunks. Errors from copying or closing are printed and rethrown, so the
    // caller can delete the partial file.
    byte[] buffer = new byte[8192];
    InputStream in = null;
    OutputStream out = null;
    try {
      in = new BufferedInputStream(sourceAsset.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(destFile));

      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  private static String uniqueFilePath(String fullPath, String fileName, String ext) {
    int index = 0;
    String ret = fileName + ext;
    File destFile = new File(fullPath, ret);
    while (destFile.exists()) {
      index++;
      ret = fileName + index + ext;
      destFile = new File(fullPath, ret);
    }

    return "file://" + fullPath + File.separator + ret;
  }

  /**
   * Returns the file URI of the copy, or null when there is no asset path or the copy fails.
   */
  private Uri copyImageToPictures(int index, boolean isWallpaper) {
    Uri ret = null;
    File destFile = null;
    String filePath = getPhotoPath(index);
    String baseName = "";
    String ext = "";

    if (filePath != "") {
      Uri filePathUri = Uri.parse(filePath);
      if (filePathUri != null) {
        String lastSegment = filePathUri.getLastPathSegment();
        // The extension runs from the last dot of the asset name, so "x/photo.png" gives ".png".
        ext = lastSegment.substring(lastSegment.lastIndexOf("."));

        // For a wallpaper, the copy is named after "wallpaper" plus the asset's extension. So
        // photo.png is saved as wallpaper.png, or wallpaper1.png if that name is taken.
        if (isWallpaper) {
          if (lastSegment == null || "".equals(lastSegment)) {
            baseName = "wallpaper";
            ext = ".jpg";
          } else {
            baseName = "wallpaper";
            ext = lastSegment.substring(lastSegment.lastIndexOf("."));
          }
        } else {
          if (lastSegment == null || "".equals(lastSegment)) {
            baseName = "image";
            ext = ".jpg";
          } else {
            baseName = lastSegment;
          }
        }

        File picturesDir;
        // getExternalStoragePublicDirectory needs API 8, so older systems build the same Pictures
        // path by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          picturesDir = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), File.separator + "Romantic Bedroom Ideas");
        } else {
          picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Romantic Bedroom Ideas");
        }

        // Creates the folder and any missing parents the first time it is used.
        if (!picturesDir.exists()) {
          picturesDir.mkdirs();
        }

        String picturesDirPath = picturesDir.getAbsolutePath();
        if (picturesDirPath != null) {
          picturesDirPath = uniqueFilePath(picturesDirPath, baseName, ext);
        }
        if (picturesDirPath != null) {
          ret = Uri.parse(picturesDirPath);
          if (ret != null) {
            destFile = new File(ret.getPath());
          }
        }

        if (destFile != null) {
          try {
            AssetFileDescriptor fdAsset = getResources().getAssets().openFd(filePath);
            copyAssetToFile(fdAsset, destFile);
            // The scan request lets galleries, and the MediaStore lookup in applyWallpaper, find
            // the new file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, ret));
          } catch (IOException e) {
            e.printStackTrace();
            // A failed copy leaves no file to offer.
            destFile.delete();
            ret = null;
          }
        }
      }
    }

    return ret;
  }

  /**
   * Wraps an ACTION_SEND intent in a chooser. The intent's stream is a content URI that the app's
   * asset provider serves from the asset path, so nothing is copied and no storage permission is
   * involved. It returns null when sharing is off or the index has no path.
   */
  private Intent createShareIntent(int index) {
    Intent ret = null;

    if (shareEnabled) {
      Intent sendIntent = null;
      if (shareEnabled) {
        sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("image/jpeg");
        String filePath = getPhotoPath(index);

        if (filePath != "") {
          sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev703272.app746070.provider.FileAssetProvider/" + filePath));
        } else {
          sendIntent = null;
        }
      }

      if (sendIntent != null) {
        ret = Intent.createChooser(sendIntent, getString(R.string.share_using));
      }
    }

    return ret;
  }

  /**
   * Returns the asset-relative path for an index, or "" when the index is out of range. Callers
   * treat "" as "no photo".
   */
  private String getPhotoPath(int index) {
    String ret = "";
    String[] filePaths = getResources().getStringArray(R.array.Gallery128712_photo_files);

    if (index >= 0 && index < filePaths.length) {
      String filePath = filePaths[index];
      if (filePath != "") {
        ret = "Gallery128712/gallery_746070_703272_128712/" + filePath;
      }
    }

    return ret;
  }

  /**
   * On Gingerbread and later, or whenever WallpaperHelper.useChooser() is true, it copies the file
   * and offers a chooser. On older systems it sets the wallpaper straight from the asset stream.
   */
  private void applyWallpaper(int index) {
    if (wallpaperEnabled) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useChooser()) {
        if (wallpaperEnabled) {
          String photoFilePath = getPhotoPath(index);
          if (photoFilePath != "") {
            Uri wallpaperUri = copyImageToPictures(index, wallpaperEnabled);
            if (wallpaperUri == null) {
              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              return;
            }
            // Looks up an existing MediaStore row by the copy's file path and builds its content
            // URI from the row id. If the file is not indexed yet but exists, it inserts a row.
            // Otherwise the URI becomes null and nothing is launched.
            File imageFile = new File(wallpaperUri.getPath());
            String path = imageFile.getAbsolutePath();
            Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);

            if (cur != null && cur.moveToFirst()) {
              int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
              wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (imageFile.exists()) {
              ContentValues values = new ContentValues();
              values.put(MediaStore.Images.Media.DATA, path);
              wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
              wallpaperUri = null;
            }
            if (cur != null) {
              cur.close();
            }

            if (wallpaperUri != null) {
              Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
              intent.setDataAndType(wallpaperUri, "image/*");
              intent.putExtra("mimeType", "image/*");
              // The grant flags let the app that receives the content URI open it.
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
              Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
              chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              getActivityTitleForAnalytics();
              try {
                startActivity(chooser);
              } catch (ActivityNotFoundException anf) {
                // If no activity handles the chooser, it uses WallpaperHelper's fallback when one
                // exists. Otherwise it sets the wallpaper directly, raising wallpaperPending first
                // so the receiver can confirm success, and lowering it again if the asset cannot
                // be opened.
                if (WallpaperHelper.hasFallback()) {
                  WallpaperHelper.openFallback(this);
                } else {
                  try {
                    if (photoFilePath != "") {
                      try {
                        wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(photoFilePath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(in);
                        in.close();
                        getActivityTitleForAnalytics();
                      } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                      }
                    }
                  } catch (NullPointerException ex) {
                  }
                }
              }
            }
          }
        }
      } else {
        String photoFilePath = getPhotoPath(index);
        if (photoFilePath != "") {
          try {
            // The flag is raised before setStream so the change broadcast that follows finds it
            // set.
            wallpaperPending = true;
            InputStream in = getResources().getAssets().open(photoFilePath);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            wallpaperManager.setStream(in);
            in.close();
            getActivityTitleForAnalytics();
          } catch (IOException e) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // Context items are told apart by group id, matching onCreateContextMenu: 1 is wallpaper and 3
    // is share. Group 2 is consumed with no action. Sharing skips the permission check because it
    // writes no file.
    boolean ret = false;
    int index = pager.getCurrentItem();
    if (index != -1) {
      switch (item.getGroupId()) {
        case 1:
          //set as wallpaper
          if (wallpaperEnabled) {
            checkPermissionAndSetWallpaper();
          }
          ret = true;
          break;

        case 2:
          ret = true;
          break;

        case 3:
          //share
          if (shareEnabled) {
            Intent share = createShareIntent(index);
            if (share != null) {
              startActivity(share);
            }
          }
          ret = true;
          break;

        default:
          ret = super.onContextItemSelected(item);
          break;
      }
    } else {
      ret = super.onContextItemSelected(item);
    }

    return ret;
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery128712_activity_title);
  }

  /**
   * These flags are fixed when the object is built. captionsDefault is the starting caption state
   * and also decides whether the captions menu item is kept.
   */
  private boolean restorePosition = true;
  /**
   * Read once when the object is built, then gates the wallpaper menu item, the context item and
   * applyWallpaper.
   */
  private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
  private boolean shareEnabled = true;
  private boolean captionsDefault = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setToolbarTitle(R.string.Gallery128712_activity_title);
    // A fresh launch uses captionsDefault, while a recreated activity uses the saved flag (true if
    // the key is missing). This must be set before the adapter is attached, because getItem passes
    // it to each fragment.
    captionsVisible = savedInstanceState == null ? captionsDefault : savedInstanceState.getBoolean("CaptionState", true);
    imageLoader = ImageLoader.getInstance(this);

    IntentFilter intentToReceive = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered here for the activity's whole lifetime and unregistered in onDestroy.
    registerReceiver(wallpaperReceiver, intentToReceive);

    this.pagerAdapter = new Gallery128712_Content.PhotoPagerAdapter(getSupportFragmentManager());
    this.pager = (PhotoViewPager)findViewById(R.id.pager);
    // Converts 16 dp into pixels for the gap between pages; at density 2.0 that is 32 px.
    pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
    pager.setAdapter(this.pagerAdapter);
    pager.setOnPageChangeListener(this);

    if (restorePosition) {
      Bundle data = getIntent().getExtras();
      int supplied_index = -1;
      if (data != null) {
        supplied_index = data.getInt("index_position", -1);
      }

      // The "index_position" extra picks the starting page without scrolling. If it is missing or
      // -1, the pager stays on page 0.
      if (supplied_index != -1) {
        pager.setCurrentItem(supplied_index, false);
      }
    }

    // The same content ad is loaded again from onDelayedAdLoad.
    AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.photo_viewer_options_menu, menu);

    if (menu != null) {
      // Drops items from the inflated menu that these flags turn off.
      if (!captionsDefault) {
        menu.removeItem(R.id.captions);
      }

      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if (shareEnabled) {
      // Added in code with the R.id.share id so onOptionsItemSelected can handle it along with the
      // inflated items.
      MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        shareItem.setIcon(R.drawable.ic_share_black_24dp);
      }
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = false;
    switch (item.getItemId()) {
      case R.id.set_as_wallpaper:
        checkPermissionAndSetWallpaper();
        ret = true;
        break;

      case R.id.captions:
        // The current page animates to the new caption state and every other live fragment
        // switches without animation. Collected references are skipped, and pages built later pick
        // up the state through getItem or the page-change callbacks.
        captionsVisible = !captionsVisible;
        int index = pager.getCurrentItem();
        updateFragmentState(index, captionsVisible, true);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
          WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(i);
          Fragment frag = fragRef != null ? fragRef.get() : null;
          PhotoViewerFragment pvFragment = (PhotoViewerFragment) frag;
          if (i != index && pvFragment != null) {
            pvFragment.setCaptionVisible(captionsVisible, false);
          }
        }
        ret = true;
        break;

      case R.id.share:
        startActivity(createShareIntent(pager.getCurrentItem()));
        ret = true;
        break;

      default:
        ret = super.onOptionsItemSelected(item);
        break;
    }

    return ret;
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();

    AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }

    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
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
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Reads the same key that onSaveInstanceState writes, defaulting to true.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }

    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      outState.putBoolean("CaptionState", captionsVisible);
    }
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isParentReachable() {
    // The parent is reachable only when the theme helper reports the "material" theme for this
    // activity.
    return themeHelper.hasTheme(this, "material");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registerReceiver call in onCreate.
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  protected int getDetailOverridesResId() {
    // Swaps each of the two unpinned detail styles for its pinned counterpart; any other style
    // passes through unchanged.
    int result = super.getDetailOverridesResId();

    if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      result = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
      result = R.style.DetailOverrides_PinnedNoImage;
    }

    return result;
  }

  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
  /**
   * Set just before a direct setStream call, and cleared by the receiver or when the asset fails
   * to open.
   */
  private boolean wallpaperPending = false;
  /**
   * Shared caption state, read by getItem, updateFragmentState and the toggle loop.
   */
  private boolean captionsVisible = captionsDefault;
  /**
   * Set in onCreate and handed to every fragment that getItem builds.
   */
  private ImageLoader imageLoader = null;

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

}
