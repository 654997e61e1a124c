package com.mivorio.dev703272.app746070;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads the app's photos and thumbnails from its assets through Glide, one instance per app
 * (per Application object). Drawables already loaded are kept, by asset path, in a cache an
 * eighth of the heap in size.
 */
public class ImageLoader {
    private static ImageLoader instance;

    private final Context context;
    private final LruCache<String, BitmapDrawable> drawables =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount();
                }
            };

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application)
            instance = new ImageLoader(application);
        return instance;
    }

    /**
     * Answers the drawable at once when the asset was loaded before; else answers null, loads it
     * and hands it to the callback on the main thread. Call on the main thread.
     */
    public BitmapDrawable loadDrawable(final String assetPath, final ThumbnailCallback callback) {
        BitmapDrawable drawable = drawables.get(assetPath);
        if (drawable != null)
            return drawable;
        // This cache stands in for Glide's memory cache, so every load ends on a later turn.
        Glide.with(context).load("file:///android_asset/" + assetPath).asBitmap().skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                BitmapDrawable loaded = new BitmapDrawable(context.getResources(), bitmap);
                drawables.put(assetPath, loaded);
                callback.onDrawableLoaded(loaded);
            }
        });
        return null;
    }
}
