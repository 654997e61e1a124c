/*
 * Shows a grid of photo thumbnails bundled as assets and lets the user open one in a detail
 * screen, set it as wallpaper or share it. onCreate sizes square cells from the display and gives
 * that size to PhotoAdapter, whose holders send taps to onItemClick and build a context menu whose
 * item ids carry the adapter position. The wallpaper entry passes a storage-permission check,
 * either at once or later through onRequestPermissionsResult, and then reaches setWallpaper.
 * setWallpaper either streams the asset straight to WallpaperManager or copies it to public
 * storage with prepareImageUri and offers it through an attach-data chooser. The
 * wallpaperSetPending flag is shared with WallpaperReceiver, which turns a later wallpaper-changed
 * broadcast into a success toast.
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

public class Gallery128709 extends MivorioActivity implements
ItemClickListener {
    /**
     * Both flags are static so the static nested PhotoViewHolder can read them when it decides
     * whether to attach a context menu and which entries to add.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once, when the class is loaded.
     */
    private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private static ThemeHelper themeHelper = new ThemeHelper();
    int analyticsId = -1;
    private int lastIndex = -1;
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on failure or by
     * WallpaperReceiver, so only wallpaper changes started here raise the success toast.
     */
    private boolean wallpaperSetPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private int itemSize = 0;
    private int spanCount = 0;
    /**
     * A value of 1 selects a grid with spacing decoration; 0 or any other value gives a linear
     * list.
     */
    private int layoutType = 1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    /**
     * The request code and pendingPosition outlive the asynchronous permission request, so
     * onRequestPermissionsResult can resume with the same photo.
     */
    int permissionRequestCode;
    private int pendingPosition;
    
    /**
     * Copies the asset for index into a new file under the public Pictures folder and returns that
     * file's Uri, or null when the asset path is empty or the copy fails. With wallpaper true the
     * base name becomes "wallpaper" and keeps the asset's extension, so an asset ending in p12.png
     * becomes wallpaper.png, or wallpaper1.png if that name is taken; otherwise the asset's own
     * file name is kept.
     */
    private Uri prepareImageUri(int index, boolean wallpaper) {
		Uri uri = null;
		String path = this.getPhotoPath(index);
		if (path != "") {
			uri = Uri.parse(path);
			if (uri != null) {
				String filename = uri.getLastPathSegment();
				String name = filename;
				// The extension keeps its dot, so "p12.png" gives ".png", which uniqueFileUrl
				// appends after any numeric suffix.
				String ext = filename.substring(filename.lastIndexOf("."));
				if (wallpaper) {
					if (filename == null || "".equals(filename)) {
						name = "wallpaper";
						ext = ".jpg";
					} else {
						name = "wallpaper";
						ext = filename.substring(filename.lastIndexOf("."));
					}
				} else {
					if (filename == null || "".equals(filename)) {
						name = "image";
						ext = ".jpg";
					}
				}
				File dir;
				// The public Pictures directory API exists from API 8; older devices build the
				// same folder from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Romantic Bedroom Ideas");
				} else {
					dir = new File(Environment.getExternalStorageDirectory() + File.separator
							+ "Pictures" + File.separator + "Romantic Bedroom Ideas");
				}
				// Creates the folder tree on first use so the copy has a parent directory to write
				// into.
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String wallpaperPath = dir.getAbsolutePath();
				if (wallpaperPath != null) {
					wallpaperPath = uniqueFileUrl(wallpaperPath, name, ext);
				}
				File wallpaperFile = null;
				Uri wallpaperUri = null;
				if (wallpaperPath != null) {
					wallpaperUri = Uri.parse(wallpaperPath);
					if(wallpaperUri != null){
						wallpaperFile = new File(wallpaperUri.getPath());
					}
				}
				if (wallpaperFile != null) {
					try {
						copyAsset(getResources().getAssets().openFd(
								path), wallpaperFile);
						// The scan broadcast asks the media scanner to index the new file so it
						// appears in the MediaStore and in gallery apps.
						Intent intent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								wallpaperUri);
						sendBroadcast(intent);
					} catch (IOException e) {
						e.printStackTrace();
						// A failed copy leaves no file to offer.
						wallpaperFile.delete();
						wallpaperUri = null;
					}
				}
				uri = wallpaperUri;
			}
		}
		return uri;
	}
    
    private static String uniqueFileUrl(String basePath, String name, String ext) {
		String filename = name + ext;
		File testFile = new File(basePath, filename);
		int suffix = 0;
		while (testFile.exists()) {
			suffix++;
			filename = name + suffix + ext;
			testFile = new File(basePath, filename);
		}
		return "file://" + basePath + File.separator + filename;
	}
    
    /**
     * Streams the asset into target in 8 KB chunks. IOExceptions are rethrown so prepareImageUri
     * can delete the partial file and return null; both streams are closed in finally, input
     * first.
     */
    private static void copyAsset(AssetFileDescriptor source, File target) throws IOException {
		// copy input to output
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			int read;
			in = new BufferedInputStream(source.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(target));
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
    
    /**
     * Maps a grid position to an asset path by taking the entry of the photo_files array and
     * prefixing the gallery's asset folder; returns an empty string for an empty entry.
     */
    private String getPhotoPath(int position) {
    	String path = "";
    	String[] photoFiles = getResources().getStringArray(
        		R.array.Gallery128709_photo_files);
    	if (photoFiles[position] != "") {
    		path = "Gallery128709/gallery_746070_703272_128709/" + photoFiles[position];
    	}
    	return path;
    }
    
    /**
     * Does nothing while wallpaper is disabled. Below API 9, when the helper asks for no chooser,
     * the asset is streamed straight to WallpaperManager; otherwise it is copied to disk, matched
     * to or added as a MediaStore row, and offered to other apps with ACTION_ATTACH_DATA.
     */
    private void setWallpaper(int position)
    {
    	if(!Gallery128709.wallpaperEnabled)
    	{
    		return;
    	}
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useChooser()) {
	    	String path = this.getPhotoPath(position);
			if (path != "") {
				try {
					// The flag is raised before setStream so the change broadcast it may cause is
					// recognized as this screen's request.
					wallpaperSetPending = true;
					InputStream inputStream = this.getResources().getAssets().open(path);
					WallpaperManager.getInstance(this).setStream(inputStream);
					inputStream.close();
					getActivityTitleForAnalytics();
				} catch (IOException e) {
					wallpaperSetPending = false;
					Toast.makeText(Gallery128709.this,
							R.string.failed_to_set_wallpaper,
							Toast.LENGTH_LONG).show();
				}
			}
		} else {
			if(!Gallery128709.wallpaperEnabled)
			{
				return;
			}
			String path = getPhotoPath(position);
			if (path != "") {
				// wallpaperEnabled is known true here, so the copy is always named with the
				// wallpaper base name.
				Uri imageUri = prepareImageUri(position, Gallery128709.wallpaperEnabled);
				if (imageUri == null) {
					Toast.makeText(Gallery128709.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}

				// imageUri is a file Uri; its path is what the MediaStore DATA column holds for
				// this file.
				File wallpaper = new File(imageUri.getPath());
				String path_on_disk = wallpaper.getAbsolutePath();

				// Get a cursor only for files on the devices
				Cursor cursor =Gallery128709.this.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] {
								MediaStore.MediaColumns._ID,}, 
								MediaStore.MediaColumns.DATA + "=? ", 
								new String[] {
									path_on_disk},	null);
				Uri uri = null;
				// An indexed file reuses its existing row: an _ID of 42 gives EXTERNAL_CONTENT_URI
				// with "/42" appended.
				if (null != cursor && cursor.moveToFirst()) {
					int idx = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
					int id = cursor.getInt(idx);
					uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				}
				else if (wallpaper.exists())
				{
					// When the scanner has not indexed the file yet, a row pointing at the file is
					// inserted so a content Uri can still be handed out.
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA, path_on_disk);
					uri = Gallery128709.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}
				// The cursor is closed on every path once the id has been read.
				if (cursor != null) {
					cursor.close();
				}

				if(uri != null){
					String mimetype = "image/*";
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(uri, mimetype);
					intent.putExtra("mimeType", mimetype);
					// The grants let the chosen app open the content Uri.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(intent,
							getString(R.string.set_as_chooser_title));
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(chooserIntent);
					} catch (ActivityNotFoundException e) {
						if (WallpaperHelper.hasFallback()) {
							WallpaperHelper.openFallback(Gallery128709.this);
						} else {
							try {
								if (path != "") {
									try {
										wallpaperSetPending = true;
										InputStream inputStream = getResources()
												.getAssets().open(path);
										WallpaperManager
												.getInstance(Gallery128709.this)
												.setStream(inputStream);
										inputStream.close();
										getActivityTitleForAnalytics();
									} catch (IOException e1) {
										wallpaperSetPending = false;
										Toast.makeText(
												Gallery128709.this,
												R.string.failed_to_set_wallpaper,
												Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException e1) {
								// no-op
							}
						}
					}
				}
			}
		}
    }
    
	@Override
	public final void onItemClick(int position) {

		Intent intent = null;
		Class c;
		try {
			String className = "com.mivorio.dev703272.app746070.Gallery128709_Content";
			c = Class.forName(className);

			intent = new Intent(this, c);
		} catch (ClassNotFoundException e) {
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("index_position", position);
		ActivityLauncher.launch(this, intent);
	}
    
	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery128709_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
    
    @Override
	protected boolean getHandleCustomWindowColor() {return false; }
   
    @Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(
				R.array.activity_000_classes);
	}
    
    @Override
	protected boolean isDetailActivity() {
		return false;
	}
    
    @Override
	protected boolean isParentReachable() {
		// Up navigation to the parent is offered only under the material theme.
		return themeHelper.hasTheme(this, "material");
	}
    
    @Override
	protected boolean isToolbarEnabled() {
		return true;
	}
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
    
    @Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id carries the adapter position set in onCreateContextMenu. It is NO_POSITION
		// when the holder was unbound, and such items go to super.
		int position = item.getItemId();
		if(position != RecyclerView.NO_POSITION){
			switch (item.getGroupId()) {
			case 1:	//Wallpaper	
				if(Gallery128709.wallpaperEnabled) {
					// Code 2 ties this request to case 2 in onRequestPermissionsResult, which
					// calls setWallpaper for pendingPosition.
					permissionRequestCode = 2;
					pendingPosition = position;
					if (ContextCompat.checkSelfPermission(Gallery128709.this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// The rationale dialog is shown only when the platform says the user
						// denied the permission before; OK asks again and Cancel drops the
						// request.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String message = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat.requestPermissions(
													Gallery128709.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
													permissionRequestCode);
											break;
										case DialogInterface.BUTTON_NEGATIVE:
											break;
									}
								}
							};
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
							
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, buttonListener).setNegativeButton(android.R.string.cancel, buttonListener);
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}
						else {
							ActivityCompat.requestPermissions(Gallery128709.this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								permissionRequestCode);
						}
					} else  {
						// Permission is already held, so the wallpaper is set without asking.
						this.setWallpaper(pendingPosition);
					}
				}
				return true;
			case 2://Save
				break;
			case 3:	// Share
				if(Gallery128709.shareEnabled) {
					Intent shareIntent = null;
					if(Gallery128709.shareEnabled){
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/jpeg");
						String path = getPhotoPath(position);
						if (path != "") {
							// The shared stream is a content Uri whose path is the asset path, so
							// sharing writes no copy to storage, unlike setting a wallpaper.
							intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev703272.app746070.provider.FileAssetProvider/" + path));
							shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
						}
					}
					if(shareIntent != null){	
						this.startActivity(shareIntent);
						return true;
					}
				}
				break;
			default:	
				return super.onContextItemSelected(item);
				
			}
		}
		else {
			return super.onContextItemSelected(item);
		}
		return true;
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as this
		// activity instance.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		this.registerReceiver(wallpaperReceiver, filter);

		if (analyticsId == -1) {
			analyticsId = AppAnalytics.getId(this);
		}
		this.setToolbarTitle(R.string.Gallery128709_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			// Cells are a third of the shorter side, then the span is rounded up and the size
			// recomputed to fill the width. On 1080x1920: min(360, 640) = 360, 1080/360 = 3 and 3
			// < 3.0 is false, so cells stay 360. On 1000x1500: min(333, 500) = 333, 1000/333 = 3
			// but 3 < 3.003, so the span becomes 4 and cells become 250.
			this.itemSize = Math.min(display.getWidth()/3, display.getHeight()/3);
			this.spanCount = display.getWidth()/this.itemSize;
			if(this.spanCount < (((double)display.getWidth())/this.itemSize)){
				this.spanCount++;
			}
			this.itemSize = display.getWidth()/this.spanCount;
			recyclerView.setHasFixedSize(true);
			switch(this.layoutType){
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, this.spanCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			recyclerView.setLayoutManager(layoutManager);
			// The activity is passed as the click listener, so holder taps arrive at onItemClick.
			adapter = new PhotoAdapter(this, this.itemSize, this);
			if(this.layoutType == 1){
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// The ad is loaded here and again in onDelayedAdLoad, into the same layout.
		AdLoader.loadAd(this, adLayout);
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
    
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout);
	}
	
    @Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(wallpaperReceiver);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
    
    @Override
	protected void onPause() {
		super.onPause();
	}
    
    @Override
	public void onRequestPermissionsResult(
		int permissionsRequestCode,
		String[] permissions,
		int[] grantResults) {
		switch (permissionsRequestCode) {
			case 2: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.setWallpaper(this.pendingPosition);
				}
				return;
			}
			default: {
				super.onRequestPermissionsResult(permissionsRequestCode, permissions, grantResults);
			}
		}
	}
	
    @Override
	protected void onResume() {
		super.onResume();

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
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Shows one cell for each entry of the photo_index_files array. Positions reaching the
	 * activity index photo_files instead, so both arrays must list the same photos in the same
	 * order.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		private final LayoutInflater inflater;
		private ImageLoader imageLoader = null;
		Resources resources;
		String[] photoFiles;
		int photoFilesArrayId = R.array.Gallery128709_photo_index_files;
		private int itemSize;
		private ItemClickListener clickListener;
		
		public PhotoAdapter(Context context, int size, ItemClickListener clickListener) {
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesArrayId);
			this.itemSize = size;
			this.clickListener = clickListener;
		}
		
		@Override public final int getItemCount() { 
			return photoFiles.length; 
		}

		@Override 
		public  final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
			PhotoViewHolder holder = (PhotoViewHolder)viewHolder;
	    	if(holder == null){
	    		return;
	    	}
	    	if(holder.thumbnail == null){
	    		return;
	    	}
		    // The tag records which path this view is waiting for. When loadDrawable returns a
		    // drawable at once, it is shown and the tag cleared; otherwise the image is left to
		    // the callback built with the same view and path.
		    String thumbPath = "Gallery128709/gallery_746070_703272_128709/" + photoFiles[i];
		    ThumbnailCallback callback =
		            new ThumbnailCallback(holder.thumbnail, thumbPath);
		    holder.thumbnail.setTag(thumbPath);
		    BitmapDrawable drawable = imageLoader.loadDrawable(thumbPath, callback);
		    if (drawable != null) {
		        holder.thumbnail.setImageDrawable(drawable);
		        holder.thumbnail.setTag(null);
		    }
		 }

		@Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
	        View itemView = LayoutInflater.from(parent.getContext())
	                .inflate(R.layout.index_grid_entry,parent,false);

	    	return new PhotoViewHolder(itemView, this.itemSize, this.clickListener);
	    }
		
		/**
		 * Each cell is made square at the size computed in onCreate, and a context menu is
		 * attached only if wallpaper or share is enabled.
		 */
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private ItemClickListener listener;
			
	        public PhotoViewHolder(View view, int size, ItemClickListener listener){
	            super(view);
	            this.listener = listener;
	            view.setOnClickListener(this);
	            if(wallpaperEnabled || shareEnabled)
	            {
	            	view.setOnCreateContextMenuListener(this);
	            }
	            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
	            if(thumbnail != null){
	            	LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(size, size);
					thumbnail.setLayoutParams(imageLayoutParams);
	            }
	        }

			@Override
			public final void onClick(View v) {
				if(this.listener != null){
					// getAdapterPosition can be NO_POSITION for a holder that is no longer bound,
					// and that value is passed on unchanged.
					int position = this.getAdapterPosition();
					this.listener.onItemClick(position);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// The position becomes the menu item id and is read back in onContextItemSelected;
				// the group ids 1 and 3 match the cases there.
				int position = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
	
				if(Gallery128709.wallpaperEnabled){
		    		menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
		    	}
			    if(Gallery128709.shareEnabled){
				    menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
			    }
		    }
		}
	}

	/**
	 * An inner class so it can read and clear the activity's wallpaperSetPending flag; it toasts
	 * only for a change this screen asked for, then clears the flag so a later change stays
	 * silent.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context,
						R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}

		}
	}
}
