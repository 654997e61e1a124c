/*
 * Shows a swipeable pager of photos bundled as assets, with one PhotoViewerFragment per page built
 * from three parallel string arrays of file names, titles and captions. A single captionsVisible
 * flag is pushed into fragments as pages scroll or get selected, toggled from the options menu,
 * and kept across recreation under "CaptionState". The wallpaper action first checks the storage
 * permission. It then either streams the asset straight to WallpaperManager, or copies it into the
 * public Pictures folder, resolves a MediaStore URI and opens an ATTACH_DATA chooser. Sharing
 * sends a content URI naming the asset path, and a wallpaper-changed receiver reports success for
 * streamed wallpapers.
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

public class Gallery128711_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static helper whose theme check decides isParentReachable.
	 */
	private static MivorioActivity.ThemeHelper activityHelper = new ThemeHelper();

	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	int lastPosition = -1;
	/**
	 * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
	 */
	private boolean useIntentIndex = true;
	/**
	 * Fixed when the activity is constructed; it gates the menu item, the context item and
	 * applyWallpaper.
	 */
	private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Set to true just before a direct setStream and reset on failure or by the receiver, so the
	 * success toast appears only for wallpapers this activity streamed itself.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Only a starting value; onCreate replaces it from saved state or from captionsEnabled.
	 */
	private boolean captionsVisible = captionsEnabled;
	/**
	 * Assigned in onCreate before the adapter is attached, because getItem hands it to every new
	 * fragment.
	 */
	private ImageLoader imageLoader = null;

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Maps a position to the fragment last instantiated there; weak references let getFragment
		 * find live fragments without keeping destroyed ones in memory.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Resources resources = getResources();
			if (resources != null) {
				// The three arrays are indexed by the same position, so titles and captions need
				// at least as many entries as the files array.
				String[] photoFiles = resources.getStringArray(R.array.Gallery128711_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery128711_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery128711_photo_captions);
				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					// Same asset folder prefix as getPhotoPath, so pages, shares and wallpapers
					// resolve to the same file.
					String url = "Gallery128711/gallery_746070_703272_128711/" + photoFiles[position];
					return PhotoViewerFragment.newInstance(url, photoTitles[position], photoCaptions[position], captionsVisible, imageLoader);
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		@Override
		public int getCount() {
			// Re-reads the array on each call, and updateFragmentState and the caption loop bound
			// themselves by this value.
			return getResources().getStringArray(R.array.Gallery128711_photo_files).length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base adapter returns the fragment already attached for this position, or creates
			// one through getItem; the cast below assumes every page is a PhotoViewerFragment.
			Object fragment = super.instantiateItem(container, position);
			if (fragment != null) {
				PhotoViewerFragment f = (PhotoViewerFragment) fragment;
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null) {
					// Clears the stale reference before replacing it, so old entries never point
					// at a fragment from an earlier instantiation.
					ref.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(f));
			}
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The map entry stays in place, but the cleared reference makes getFragment return
			// null for this position.
			super.destroyItem(container, position, object);
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery128711_activity_title);

		// Falls back to captionsEnabled on a fresh start, and to true when a saved bundle lacks
		// the key.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;

		// Must run before setAdapter below, since the adapter's getItem passes this loader to the
		// fragments it creates.
		imageLoader = ImageLoader.getInstance(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
	    pager = (PhotoViewPager)findViewById(R.id.pager);
	    // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this gives 32
	    // px.
	    pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
                .getDisplayMetrics()));
	    pager.setAdapter(pagerAdapter);
	    pager.setOnPageChangeListener(this);

	    if (useIntentIndex) {
	    	// A value of -1 means no usable extra, so the pager stays on its default page;
	    	// otherwise it jumps there without animation.
	    	int index = -1;
	        final Bundle bundle = getIntent().getExtras();
	        if (bundle != null) {
	        	index = bundle.getInt("index_position", -1);
	        }

	        if (index != -1) {
	        	pager.setCurrentItem(index, false);
	        }
		}

		// Loads the content ad into contentAdLayout; onDelayedAdLoad repeats the same call.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout),
				AdPlacement.CONTENT);
	}

	@Override
	protected void onStart() {
		super.onStart();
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
    protected void onStop() {
		super.onStop();
    }

    @Override
    public void onDestroy() {
		super.onDestroy();
        // Without this call the receiver registered in onCreate would outlive the activity.
        unregisterReceiver(wallpaperReceiver);
    }

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	protected int getDetailOverridesResId() {
		// Swaps the two unpinned style variants for their pinned counterparts; any other style id
		// passes through unchanged.
		int templateResId = super.getDetailOverridesResId();
		if (templateResId == R.style.DetailOverrides_UnpinnedNoImage) {
			templateResId = R.style.DetailOverrides_PinnedNoImage;
		} else if (templateResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			templateResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}

		return templateResId;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery128711_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// The parent screen counts as reachable only when the "material" theme is active.
		return activityHelper.hasTheme(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout),
				AdPlacement.CONTENT);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		// Drops the captions and wallpaper items from the inflated menu when those features are
		// off.
		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}

			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		// Add share if necessary
		if (shareEnabled) {
			// Share is added in code under the id R.id.share, so onOptionsItemSelected handles it
			// like an inflated item.
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.captions:
				// Flips the shared flag. The current page is updated with animation and may be
				// instantiated if needed. The other pages are updated without animation, but only
				// if getFragment still holds them.
				captionsVisible = !captionsVisible;
				int imgIdx = pager.getCurrentItem();
				updateFragmentState(imgIdx, captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					PhotoViewerFragment frag = getFragment(i);
					if (i != imgIdx && frag != null) {
						frag.setCaptionVisible(captionsVisible, false);
					}
				}

				return true;
			case R.id.set_as_wallpaper:
				requestStoragePermissionAndSet();
				return true;
			case R.id.share:
				int idx = pager.getCurrentItem();
				// createShareIntent returns null when share is off or the path is empty.
				startActivity(createShareIntent(idx));
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// Every item uses id 0, so onContextItemSelected tells them apart by group: 1 for
			// wallpaper, 3 for share.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean itemSelected = false;
		int idx = pager.getCurrentItem();

		// Handled groups report the item as consumed even when their feature flag is off;
		// unmatched groups fall through to the superclass.
		if (idx != -1) {
			switch (item.getGroupId()) {
				case 1:
					if (wallpaperEnabled) {
						requestStoragePermissionAndSet();
					}
					itemSelected = true;
					break;
				case 2:
					itemSelected = true;
					break;
				case 3:
					if (shareEnabled) {
						Intent intent = createShareIntent(idx);
						if (intent != null) {
							startActivity(intent);
						}
					}

					itemSelected = true;
					break;
			}
		}

		if (!itemSelected) {
			itemSelected = super.onContextItemSelected(item);
		}

		return itemSelected;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While swiping, the page at position and the next one are both partly visible, so both
		// get the caption state; updateFragmentState ignores position + 1 past the last page.
		updateFragmentState(position, captionsVisible, false);
		updateFragmentState(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		pager.currentView = null;

		updateFragmentState(position, captionsVisible, false);
	}

	private void updateFragmentState(int position, boolean expanded, boolean animate) {
		if (position >=0 && position < pagerAdapter.getCount()) {
			// Unlike getFragment, this can create and attach the fragment when none exists yet for
			// the position.
			PhotoViewerFragment f = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
			if (f != null) {
				f.setCaptionVisible(expanded, animate);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Same key and default as the reads in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restores the flag before the superclass runs its own restore.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	// Looks up an already created fragment without creating new ones.
	private PhotoViewerFragment getFragment(int position) {
		// Returns null when the position was never instantiated, was destroyed, or its fragment
		// has been collected.
		Fragment fragment = null;
		WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(position);
		if (ref != null) {
			fragment = ref.get();
		}
		return (PhotoViewerFragment)fragment;
	}

	private Uri copyImageToStorage(int idx, boolean isWallpaper) {
		Uri targetUri = null;
		String src = getPhotoPath(idx);
		if (src != "") {
			Uri sourceUri = Uri.parse(src);
			if (sourceUri != null) {
				String uriFilename = sourceUri.getLastPathSegment();
				String baseName = null;
				// Keeps the dot with the suffix, so "rose.jpg" yields ".jpg".
				String extension = uriFilename.substring(uriFilename.lastIndexOf("."));
				if (isWallpaper) {
					if (uriFilename != null && !"".equals(uriFilename)) {
						baseName = "wallpaper";
						extension = uriFilename.substring(uriFilename.lastIndexOf("."));
					} else {
						baseName = "wallpaper";
						extension = ".jpg";
					}
				} else {
					if (uriFilename != null && !"".equals(uriFilename)) {
						baseName = uriFilename;
					} else {
						baseName = "image";
						extension = ".jpg";
					}
				}

				File dir;
				// Both branches end up with the same folder under the public Pictures directory,
				// through the platform helper where it exists or a hand-built path on older
				// versions.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Romantic Bedroom Ideas");
				} else {
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Romantic Bedroom Ideas");
				}

				if (!dir.exists()) {
					dir.mkdirs();
				}

				String targetUrl = dir.getAbsolutePath();
				if (targetUrl != null) {
					targetUrl = buildUniqueFileUrl(targetUrl, baseName, extension);
				}

				File destinationFile = null;

				if (targetUrl != null) {
					targetUri = Uri.parse(targetUrl);
					if (targetUri != null) {
						destinationFile = new File(targetUri.getPath());
					}
				}

				if (destinationFile != null) {
					try {
						// openFd works only on assets stored uncompressed; for others it throws,
						// and this path returns null.
						AssetFileDescriptor srcFile = getResources().getAssets().openFd(src);
						if (srcFile != null) {
							copyAssetToFile(srcFile, destinationFile);
							// The scan broadcast lets MediaStore index the new file, which
							// applyWallpaper then looks up by its DATA path.
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
						}
					} catch (IOException ex) {
						ex.printStackTrace();
						// A failed copy leaves no file to offer.
						destinationFile.delete();
						targetUri = null;
					}
				}
			}
		}

		return targetUri;
	}

	private static String buildUniqueFileUrl(String directory, String baseName, String extension) {

		String filename = baseName + extension;
		File f = new File(directory, filename);

		// If the file name is not unique, add a number to filename while incrementing the counter until it is unique.
		int counter = 0;
		while (f.exists()) {
			counter++;
			filename = baseName + counter + extension;
			f = new File(directory, filename);
		}

		// The url is now unique.
		return "file://" + directory + File.separator + filename;
	}

	/**
	 * Request code 2 must match the case in onRequestPermissionsResult; the direct request below
	 * uses the literal 2 as well.
	 */
	private int writePermissionRequestCode;
	private void requestStoragePermissionAndSet() {

		writePermissionRequestCode = 2;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			// When a rationale is due, the dialog's OK button issues the permission request and
			// Cancel does nothing.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				DialogInterface.OnClickListener fileSaveListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(
										Gallery128711_Content.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										writePermissionRequestCode);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								break;
						}
					}
				};

				new android.support.v7.app.AlertDialog.Builder(this).
					setMessage(getString(R.string.file_save_permission_request)).
					setPositiveButton(android.R.string.ok, fileSaveListener).
					setNegativeButton(android.R.string.cancel, fileSaveListener).
					create().
					show();

			} else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			}

		} else {
			// With the permission already held, the wallpaper is applied at once for the current
			// page.
			applyWallpaper(pager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Only the first result is checked, since exactly one permission is requested.
					applyWallpaper(pager.getCurrentItem());
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * Copies the asset in 8 KiB chunks until read returns -1. It closes both streams in finally
	 * and rethrows any IOException so the caller can delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor sourceFile, File destinationFile) throws IOException {
		InputStream inStream = null;
		OutputStream outStream = null;

		try {
			byte[] buffer = new byte[8 * 1024];
			inStream = new BufferedInputStream(sourceFile.createInputStream());
			outStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
			for (int length; (length = inStream.read(buffer)) != -1;) {
				outStream.write(buffer, 0, length);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (inStream != null) inStream.close();
				if (outStream != null) outStream.close();
			} catch (IOException ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	/**
	 * Builds an image/jpeg SEND intent whose EXTRA_STREAM is a content URI ending in the asset
	 * path, then wraps it in a chooser. It returns null when share is off or the index has no
	 * photo.
	 */
	private Intent createShareIntent(int idx) {
		Intent intent = null;

		if (shareEnabled) {
			if (shareEnabled) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				String src = getPhotoPath(idx);
				if (src != "") {
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev703272.app746070.provider.FileAssetProvider/" + src));
				} else {
					intent = null;
				}
			}
		}

		if (intent != null) {
			intent = Intent.createChooser(intent, getString(R.string.share_using));
		}

		return intent;
	}

	/**
	 * Returns the empty string for an index outside the files array, and callers treat that as
	 * having no photo.
	 */
	private String getPhotoPath(int idx) {
		String path = "";

		String[] photoFiles = getResources().getStringArray(R.array.Gallery128711_photo_files);
		if (idx >= 0 && idx < photoFiles.length) {
			if (photoFiles[idx] != "") {
				path = "Gallery128711/gallery_746070_703272_128711/" + photoFiles[idx];
			}
		}

		return path;
	}

	/**
	 * Chooses one of two routes. Direct streaming to WallpaperManager happens only below
	 * Gingerbread and only when WallpaperHelper.useChooser() is false. Every other case copies the
	 * image to storage and hands it to a "set as" chooser.
	 */
	private void applyWallpaper(int idx) {
		if (wallpaperEnabled) {
			boolean streamDirectly = false;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				streamDirectly = !WallpaperHelper.useChooser();
			}

			if (streamDirectly) {
				String src = getPhotoPath(idx);
				if (src != "") {
					try {
						// Set before setStream so the wallpaper-changed broadcast finds the flag
						// already raised.
						wallpaperPending = true;
						InputStream stream = getResources().getAssets().open(src);
						WallpaperManager.getInstance(this).setStream(stream);
						stream.close();
						getActivityTitleForAnalytics();
					} catch (IOException ex) {
						wallpaperPending = false;
						// Failed to set wallpaper
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (wallpaperEnabled) {
					String src = getPhotoPath(idx);
					if (src != "") {
						// wallpaperEnabled is true here, so the copy gets a wallpaper-based file
						// name.
						Uri targetUri = copyImageToStorage(idx, wallpaperEnabled);
						if (targetUri == null) {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						File wallpaperFile = new File(targetUri.getPath());
						if (wallpaperFile != null) {
							String filePath = wallpaperFile.getAbsolutePath();
							Uri uri = null;
							Cursor cursor = this.getContentResolver().query(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									new String[] {
											MediaStore.Images.Media._ID
									},
									MediaStore.Images.Media.DATA + "=? ",
									new String[] {
											filePath
									}, null);
							if (cursor != null && cursor.moveToFirst()) {
								int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
								int id = cursor.getInt(idColumn);
								uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
							} else if (wallpaperFile.exists()) {
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, filePath);
								uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
							if (cursor != null) {
								cursor.close();
							}

							if (uri != null) {
								Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

								// ATTACH_DATA with an image MIME type and the matching "mimeType"
								// extra lets handlers offer to use the image, and the grant flags
								// let them open the MediaStore URI.
								intent.setDataAndType(uri, "image/*");
								intent.putExtra("mimeType", "image/*");
								intent.addFlags(
										Intent.FLAG_GRANT_READ_URI_PERMISSION
												| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

								Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
								chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getActivityTitleForAnalytics();
								try {
									startActivity(chooser);
								} catch (ActivityNotFoundException ex) {
									// When no activity handles the chooser, the helper's fallback
									// is used if present; otherwise the code streams the asset
									// directly, as in the first route.
									if (WallpaperHelper.hasFallback()) {
										WallpaperHelper.openFallback(this);
									} else {
										try {
											String assetPath = getPhotoPath(idx);
											if (assetPath != "") {
												try {
													wallpaperPending = true;
													InputStream stream = getResources().getAssets().open(assetPath);
													WallpaperManager.getInstance(this).setStream(stream);
													stream.close();
													getActivityTitleForAnalytics();
												} catch (IOException ex2) {
													wallpaperPending = false;
													// Failed to set wallpaper
													Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
												}
											}
										} catch (NullPointerException ex2) {
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only streamed wallpapers raise the flag, so a change made through the chooser route
			// shows no toast here.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
