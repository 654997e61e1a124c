/*
 * Shows the app's bundled asset images as a grid of thumbnails, and lets the user open one in a
 * detail screen, set it as wallpaper, or share it. onCreate sizes square thumbnails from the
 * display and builds GalleryAdapter, whose view holders send taps to onItemClick and long-press
 * menus to onContextItemSelected, with the menu item id carrying the adapter position. The
 * wallpaper route first secures write-storage permission. setWallpaper then either streams the
 * asset straight into WallpaperManager, or copies it into the public Pictures folder, looks it up
 * in MediaStore and offers an "attach data" chooser. wallpaperPending is shared with
 * WallpaperSetReceiver so that only a change this screen started produces a success toast.
 */
package com.mivorio.dev703272.app746070;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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

public class Gallery128711 extends MivorioActivity
		implements ItemClickListener {
	/**
	 * Static flags read by the view holders to decide whether to attach a context menu and which
	 * entries it gets; wallpaperSupported is evaluated once, when the class loads.
	 */
	private static boolean shareSupported = true;
	private static boolean wallpaperSupported = !WallpaperSupport.isDisabled();
	private static MivorioActivity.ThemeHelper parentChecker = new MivorioActivity.ThemeHelper();
	GalleryAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Request code used when the rationale dialog asks for permission; it is set to 2 so the reply
	 * reaches setWallpaper through onRequestPermissionsResult.
	 */
	int pendingPermissionAction;
	int analyticsValue = -1;
	private int selectedIndex = -1;
	/**
	 * Set just before a direct WallpaperManager write, and cleared on failure or by the receiver
	 * once it has shown the success toast.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid with spacing between cells; 0 or any other value selects a plain vertical
	 * list.
	 */
	private int layoutType = 1;
	/**
	 * Position chosen from the context menu, kept in a field so it is still available when the
	 * asynchronous permission reply arrives.
	 */
	private int wallpaperPosition;

	private Uri copyToPictures(int position, boolean forWallpaper) {
		String assetPath = getAssetPath(position);
		File localFile = null;
		if (assetPath != "")
		{
			Uri uri = Uri.parse(assetPath);
			if (uri != null)
			{
				String name = uri.getLastPathSegment();
				// The extension keeps its dot, e.g. ".png".
				String extension = name.substring(name.lastIndexOf("."));
				if (forWallpaper)
				{
					if (name != null && !"".equals(name)) {
						extension = name.substring(name.lastIndexOf("."));
						name = "wallpaper";
					} else {
						name = "wallpaper";
						extension = ".jpg";
					}
				}
				else if (name == null || "".equals(name))
				{
					name = "image";
					extension = ".jpg";
				}
				File path;
				// API 8 and later use the platform's public Pictures directory; older releases
				// build the same path by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Romantic Bedroom Ideas");
				} else {
					path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Romantic Bedroom Ideas");}
				// Creates the folder and any missing parents on first use.
				if (!path.exists()) {
					path.mkdirs();
				}
				String target = path.getAbsolutePath();
				if (target != null) {
					target = getUniqueFileUri(target, name, extension);
				}
				Uri fileUri;
				if (target != null) {
					fileUri = Uri.parse(target);
					if (fileUri != null) {
						// Uri.getPath drops the scheme, leaving the plain filesystem path to write
						// to.
						localFile = new File(fileUri.getPath());
					}
				} else {
					fileUri = null;}
				if (localFile != null) {
					try {
						// openFd throws for assets stored compressed in the package, and that
						// exception lands in the catch below.
						copyAsset(getResources().getAssets().openFd(assetPath), localFile);
						// The scan broadcast gets the new file indexed in MediaStore, where
						// setWallpaper later looks it up by path.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
						return fileUri;
					}
					catch(IOException exc)
					{
						exc.printStackTrace();
						// A failed copy leaves no file to offer.
						localFile.delete();
						return null;
					}
				}
				return fileUri;
			}
		}
		return null;
		}

	private static String getUniqueFileUri(String directory, String baseName, String extension)
	{
		String s = baseName + extension;
		File file = new File(directory, s);
		for (int n = 1; file.exists(); n++)
		{
			s = baseName + n + extension;
			file = new File(directory, s);
		}
		return "file://" + directory + File.separator + s;
	}


	/**
	 * Answered by the shared static ThemeHelper for this activity with the key "material".
	 */
	@Override
	protected boolean isParentReachable()
	{ return parentChecker.hasTheme(this, "material");
	}


	/**
	 * Streams the descriptor's content into file in 8 KB chunks through buffered streams and
	 * closes both in finally. Errors are printed and rethrown so the caller can delete the partial
	 * file.
	 */
	private static void copyAsset(AssetFileDescriptor descriptor, File file)
			throws IOException
	{
		InputStream input = null;
		OutputStream output = null;
		try
		{
			byte[] buffer = new byte[8192];
			input = new BufferedInputStream(descriptor.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(file));
			while (true)
			{
				// read returns -1 at end of stream; otherwise it returns a count that may be
				// smaller than the buffer, so only that many bytes are written.
				int read = input.read(buffer);
				if (read == -1) {
					break;
				}
				output.write(buffer, 0, read);
			}
		}
		catch (IOException exc)
		{
			exc.printStackTrace();
			throw exc;
		}
		finally
		{
			// a failure while closing replaces any earlier exception
			try
			{
				if (input != null) {
					input.close();
				}
				// Closing the buffered output flushes the last bytes still held in its buffer to
				// the file.
				if (output != null) {
					output.close();
				}
			}
			catch (IOException exc)
			{
				exc.printStackTrace();
				throw exc;
			}
		}
	}


	/**
	 * Prefixes the asset folder to the file name at position in Gallery128711_photo_files.
	 * Positions come from the adapter, which reads Gallery128711_photo_index_files, so both arrays
	 * must list the same images in the same order. A position outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getAssetPath(int position)
	{ String[] fileNames = getResources().getStringArray(R.array.Gallery128711_photo_files);
		String path = "";
		String fileName = fileNames[position];
		if (fileName != "")
		{
			path = "Gallery128711/gallery_746070_703272_128711/" + fileName;
			return path;
		}
		return path;
	}

	/**
	 * Uses one of two routes: a direct write of the asset into WallpaperManager, or a copy into
	 * Pictures that is offered to other apps through an ACTION_ATTACH_DATA chooser. Failures show
	 * a toast.
	 */
	private void setWallpaper(final int position)
	{
		if (wallpaperSupported)
		{
			// Example: API 8 with useChooser false takes the direct write; any API 9+ device, or
			// API 8 with useChooser true, takes the chooser route.
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperHelper.useChooser()))
			{
				String assetPath = getAssetPath(position);
				if (assetPath != "") {
					try
					{
						// Set before the write so the ACTION_WALLPAPER_CHANGED broadcast that
						// follows finds the flag already raised.
						this.wallpaperPending = true;
						InputStream stream = getResources().getAssets().open(assetPath);
						WallpaperManager.getInstance(this).setStream(stream);
						stream.close();
						getActivityTitleForAnalytics();
						return;
					}
					catch (IOException exc)
					{
						this.wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
			else if (wallpaperSupported) {
				String assetPath = getAssetPath(position);
				if (assetPath != "")
				{
					// wallpaperSupported is true inside this branch, so the copy is always saved
					// under the "wallpaper" name.
					Uri savedUri = copyToPictures(position, wallpaperSupported);
					if (savedUri == null)
					{
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
					String savedPath = savedUri.getPath();
					File savedFile = new File(savedPath);
					String absolutePath = savedFile.getAbsolutePath();
					ContentResolver resolver = getContentResolver();
					Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					String[] projection = { MediaStore.Images.Media._ID };
					// Selects the MediaStore row whose DATA column holds the copied file's
					// absolute path.
					String selection = MediaStore.Images.Media.DATA + "=? ";
					String[] selectionArgs = { absolutePath };
					Cursor cursor = resolver.query(imagesUri, projection, selection, selectionArgs, null);
					Uri imageUri = null;
					// A match gives a content Uri built from the row id, e.g. id 42 appended to
					// the external images Uri.
					if ((cursor != null) && (cursor.moveToFirst()))
					{
						int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
						imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
					}
					else
					{
						// The scan requested in copyToPictures runs asynchronously, so the row may
						// not exist yet; a row holding only the path is inserted, and its returned
						// Uri is used.
						if (savedFile.exists())
						{
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, absolutePath);
							imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					}
					if (cursor != null)
					{
						cursor.close();
					}
					// If no Uri was found or inserted, the method ends without a message.
					if (imageUri != null)
					{
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(imageUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// The grants let the chosen app open the image.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						// NEW_TASK goes on the chooser intent itself, which is what startActivity
						// launches.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						try
						{
							startActivity(intent);
							return;
						}
						catch (ActivityNotFoundException exc)
						{
							// With nothing able to handle the chooser, the code tries
							// WallpaperHelper's fallback first, and otherwise falls back to the
							// direct asset write used on the old-API route.
							if (WallpaperHelper.hasFallback())
							{
								WallpaperHelper.openFallback(this);
								return;
							}
							try
							{
								if (assetPath != "")
								{
									try
									{
										this.wallpaperPending = true;
										InputStream stream = getResources().getAssets().open(assetPath);
										WallpaperManager.getInstance(this).setStream(stream);
										stream.close();
										getActivityTitleForAnalytics();
										return;
									}
									catch (IOException ioExc)
									{
										this.wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										return;
									}
								}
								return;
							}
							catch (NullPointerException npe)
							{
								return;
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Resolves the detail activity by class name at runtime and starts it through
	 * ActivityLauncher. If the class cannot be found, the tap is ignored.
	 */
	@Override
	public final void onItemClick(int position)
	{
		Class<?> contentClass;
		try
		{
			contentClass = Class.forName("com.mivorio.dev703272.app746070.Gallery128711_Content");

			Intent intent = new Intent(this, contentClass);
			// The detail screen learns which image to show from "index_position".
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityLauncher.launch(this, intent);
			return;
		}
		catch (ClassNotFoundException exc)
		{
			return;
		}
	}

	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery128711_activity_title);
	}

	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}

	protected boolean getHandleCustomWindowColor()
	{ return false;
	}

	/**
	 * Names come from the activity_000_classes string array.
	 */
	public String[] getParentClassNamesArray()
	{ return getResources().getStringArray(R.array.activity_000_classes);
	}

	protected boolean isDetailActivity()
	{ return false;
	}

	protected boolean isToolbarEnabled()
	{ return true;
	}

	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * The group id picks the action (1 wallpaper, 3 share, 2 nothing), and the item id is the
	 * adapter position set in PhotoViewHolder.onCreateContextMenu.
	 */
	public boolean onContextItemSelected(MenuItem menuItem)
	{
		final int itemId = menuItem.getItemId();
		// The holder passes NO_POSITION when its view was not bound to an item.
		if (itemId == RecyclerView.NO_POSITION) {
			return super.onContextItemSelected(menuItem);
		}
		switch (menuItem.getGroupId()) {
			case 1:
				if (wallpaperSupported)
				{
					// 2 matches the request code that onRequestPermissionsResult handles.
					this.pendingPermissionAction = 2;
					this.wallpaperPosition = itemId;
					if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// True when the user has denied before without choosing not to be asked
						// again; the dialog explains the need, and its OK button then makes the
						// request.
						if (ActivityCompat.shouldShowRequestPermissionRationale
								(this,
										Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String text = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface dialog, int which) {
									// Any other button leaves the permission unrequested.
									if (which != DialogInterface.BUTTON_POSITIVE) {
										return;
									}

									ActivityCompat.requestPermissions(Gallery128711.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											Gallery128711.this.pendingPermissionAction);
								}
							};

							new android.support.v7.app.AlertDialog.Builder(this).setMessage(text).setPositiveButton(android.R.string.ok, permissionListener).setNegativeButton(android.R.string.cancel, permissionListener).create().show();
							return true;

						}

						// Requests directly with code 2; the answer arrives in
						// onRequestPermissionsResult.
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
						return true;
					}
					// Permission already held, so the wallpaper is set right away.
					setWallpaper(this.wallpaperPosition);
				}
				break;
			case 2:
				break;
			case 3:
				if (shareSupported)
				{
					Intent shareIntent = null;
					if (shareSupported)
					{
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("image/jpeg");
						String assetPath = getAssetPath(itemId);
						if (assetPath != "")
						{
							sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev703272.app746070.provider.FileAssetProvider/" + assetPath));
							shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
						}
					}
					if (shareIntent != null)
					{
						startActivity(shareIntent);
						return true;
					}
				}
				break;
			default:
				return super.onContextItemSelected(menuItem);
		}
		// Wallpaper, share and group 2 all report the selection as consumed, even when nothing was
		// started.
		return true;
	}


	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Catches every wallpaper change while the activity exists; onDestroy unregisters it, and
		// the two calls must stay paired.
		registerReceiver(this.wallpaperReceiver, filter);
		if (this.analyticsValue == -1) {
			this.analyticsValue = AppAnalytics.getId(this);
		}
		setToolbarTitle(R.string.Gallery128711_activity_title);

		this.recyclerView = ((RecyclerView)findViewById(R.id.recycler));
		if (this.recyclerView != null)
		{
			RecyclerView.LayoutManager manager;
			RecyclerView.ItemDecoration itemDecoration;
			Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			// Example: 1080x1920 gives min(360, 640) = 360, 1080/360 = 3 columns exactly, size
			// 360. 1920x1080 gives 360, 1920/360 = 5 (5.33), raised to 6 columns, size 1920/6 =
			// 320.
			this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			this.columnCount = (display.getWidth() / this.thumbnailSize);
			if (this.columnCount < (double) display.getWidth() / this.thumbnailSize) {
				this.columnCount = (1 + this.columnCount);
			}
			this.thumbnailSize = (display.getWidth() / this.columnCount);
			this.recyclerView.setHasFixedSize(true);
			switch (this.layoutType)
			{
				case 0:
					manager = new LinearLayoutManager(this);
					break;
				case 1:
					manager = new GridLayoutManager(this, this.columnCount);
					break;
				default:
					manager = new LinearLayoutManager(this);
					break;
			}
			this.layoutManager = manager;
			this.recyclerView.setLayoutManager(this.layoutManager);
			this.adapter = new GalleryAdapter(this, this.thumbnailSize, this);
			if (this.layoutType == 1)
			{
				// Spacing between cells is added only in grid mode.
				itemDecoration = new GridSpacingDecoration(this, 4.0F);
				this.recyclerView.addItemDecoration(itemDecoration);
			}
			this.recyclerView.setAdapter(this.adapter);
		}
		// The ad goes into contentAdLayout here, and again when onDelayedAdLoad fires.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	public void onDelayedAdLoad()
	{ super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(this.wallpaperReceiver);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	protected void onPause()
	{
		super.onPause();
	}


	/**
	 * Only request code 2, the wallpaper request, is handled here. An empty grantResults, as for a
	 * cancelled request, sets nothing.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode != 2)
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
			setWallpaper(this.wallpaperPosition);
		}
	}

	protected void onResume()
	{
		super.onResume();
	}

	protected void onStart()
	{
		super.onStart();
	}

	protected void onStop()
	{
		super.onStop();
	}


	protected void setContentView()
	{ setContentView(R.layout.photo_index_main);
	}


	/**
	 * Makes one cell per entry in Gallery128711_photo_index_files and fills each thumbnail through
	 * the shared ImageLoader, with a ThumbnailCallback for loads that do not finish at once.
	 */
	public static final class GalleryAdapter
			extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final LayoutInflater inflater;
		int arrayResId = R.array.Gallery128711_photo_index_files;
		String[] fileNames;
		private ImageLoader imageLoader = null;
		private int thumbnailSize;
		Resources resources;
		private ItemClickListener listener;

		public GalleryAdapter(Context pContext, int pThumbnailSize, ItemClickListener pListener) {
			this.inflater = LayoutInflater.from(pContext);
			this.imageLoader = ImageLoader.getInstance(pContext);
			this.resources = pContext.getResources();
			this.fileNames = this.resources.getStringArray(this.arrayResId);
			this.thumbnailSize = pThumbnailSize;
			this.listener = pListener;
		}

		public final int getItemCount()
		{
			return this.fileNames.length;
		}

		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
			if ((photoHolder != null) && (photoHolder.thumbnail != null))
			{
				String path = "Gallery128711/gallery_746070_703272_128711/" + this.fileNames[position];
				ThumbnailCallback callback = new ThumbnailCallback(photoHolder.thumbnail, path);
				// The view is tagged with its path before loading; when the loader returns a
				// drawable straight away, it is shown and the tag is cleared.
				photoHolder.thumbnail.setTag(path);
				BitmapDrawable drawable = this.imageLoader.loadDrawable(path, callback);
				if (drawable != null)
				{
					photoHolder.thumbnail.setImageDrawable(drawable);
					photoHolder.thumbnail.setTag(null);
				}
			}
		}

		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// Every cell gets the same square thumbnail size worked out in onCreate.
			return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false), this.thumbnailSize, this.listener);
		}

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder
				implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail;
			private ItemClickListener listener;

			public PhotoViewHolder(View v, int pThumbnailSize, ItemClickListener pListener) {
				super(v);
				this.thumbnail = null;
				this.listener = pListener;
				v.setOnClickListener(this);
				// The long-press menu is attached only when at least one of its actions is
				// enabled.
				if ((Gallery128711.wallpaperSupported) || (Gallery128711.shareSupported)) {
					v.setOnCreateContextMenuListener(this);
				}
				this.thumbnail = ((ImageView)v.findViewById(R.id.thumbnail));
				if (this.thumbnail != null) {
					this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(pThumbnailSize, pThumbnailSize));
				}
			}

			public final void onClick(View view) {

				if (this.listener != null)
				{
					// getAdapterPosition is NO_POSITION (-1) while the view is not bound, and that
					// value is passed on unchanged.
					int i = getAdapterPosition();

					this.listener.onItemClick(i);
				}
			}

			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
			{
				int i = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (Gallery128711.wallpaperSupported) {
					// The item id carries the adapter position, and groups 1 and 3 tell
					// onContextItemSelected which action was picked.
					menu.add(1, i, 0, R.string.photo_context_menu_wallpaper);
				}

				if (Gallery128711.shareSupported) {
					menu.add(3, i, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	/**
	 * ACTION_WALLPAPER_CHANGED arrives for any wallpaper change. The toast appears only when this
	 * screen raised wallpaperPending, and clearing the flag stops repeat toasts.
	 */
	private final class WallpaperSetReceiver
			extends BroadcastReceiver
	{
		public final void onReceive(Context context, Intent intent)
		{
			if (Gallery128711.this.wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery128711.this.wallpaperPending = false;
			}
		}
	}
}
