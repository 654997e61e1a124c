/*
 * Checks the four gallery grids and the image loading behind their thumbnails. Each grid opens
 * through Robolectric, and idleUntil runs the main looper until Glide's results reach the views.
 * The load helper acts like a grid cell: it tags a fresh ImageView with a path and waits until
 * ThumbnailCallback sets its drawable, answering at once when ImageLoader already holds that
 * drawable.
 */
package com.mivorio.dev703272.app746070;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class GalleryGridTest extends AppTest {
    /**
     * Each row pairs a grid screen with the viewer screen that a tap on one of its cells should
     * open.
     */
    private static final Class<?>[][] GALLERIES = {
            {Gallery128489.class, Gallery128489_Content.class},
            {Gallery128709.class, Gallery128709_Content.class},
            {Gallery128711.class, Gallery128711_Content.class},
            {Gallery128712.class, Gallery128712_Content.class}};

    private static Activity openGrid(Class<?> screen) {
        return Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
    }

    private static RecyclerView.ViewHolder cell(Activity grid, int position) {
        return ((RecyclerView) grid.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position);
    }

    private static ImageView thumbnail(RecyclerView.ViewHolder cell) {
        return (ImageView) cell.itemView.findViewById(R.id.thumbnail);
    }

    /** Loads a path through the loader and answers its drawable once it is there. */
    private static BitmapDrawable load(ImageLoader loader, String path) {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setTag(path);
        BitmapDrawable drawable = loader.loadDrawable(path, new ThumbnailCallback(view, path));
        if (drawable != null)
            return drawable;
        // On a cache miss the drawable arrives only through the callback, which runs when the
        // looper is idled.
        idleUntil(() -> view.getDrawable() != null);
        return (BitmapDrawable) view.getDrawable();
    }

    @Test
    public void eachGridShowsItsThumbnailsAndATapOpensTheViewerAtThatPhoto() {
        for (Class<?>[] gallery : GALLERIES) {
            Activity grid = openGrid(gallery[0]);
            // Each gallery holds three photos.
            assertEquals(3, ((RecyclerView) grid.findViewById(R.id.recycler)).getAdapter().getItemCount());
            ImageView first = thumbnail(cell(grid, 0));
            // Confirms that the first cell's thumbnail actually arrives, not just that the cell
            // exists.
            idleUntil(() -> first.getDrawable() != null);

            cell(grid, 2).itemView.performClick();
            Intent viewer = shadowOf(grid).getNextStartedActivity();
            assertEquals(gallery[1].getName(), viewer.getComponent().getClassName());
            assertEquals(2, viewer.getIntExtra("index_position", -1));
            // The mask keeps only the FLAG_ACTIVITY_CLEAR_TOP bit, so the check passes whenever
            // that flag is among the intent's flags.
            assertNotEquals(0, viewer.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    @Test
    public void aLoadedPathComesBackAtOnceInTheRegisteredDecodeFormat() {
        ImageLoader loader = ImageLoader.getInstance(RuntimeEnvironment.getApplication());
        String path = "Gallery128489/gallery_746070_703272_128489/photo1.jpg";
        BitmapDrawable loaded = load(loader, path);
        // The second call finds the path in the cache, so it answers the same drawable object
        // instead of null.
        assertSame(loaded, loader.loadDrawable(path, new ThumbnailCallback(new ImageView(RuntimeEnvironment.getApplication()), path)));
        // GlideConfiguration's PREFER_ARGB_8888; Glide's own default decodes a JPEG as RGB_565.
        assertEquals(Bitmap.Config.ARGB_8888, loaded.getBitmap().getConfig());
    }

    @Test
    public void aRecycledCellNeverGetsTheDrawableOfItsEarlierPath() {
        Context context = RuntimeEnvironment.getApplication();
        ImageLoader loader = ImageLoader.getInstance(context);
        String earlier = "Gallery128711/gallery_746070_703272_128711/thumb1.jpg";
        BitmapDrawable later = load(loader, "Gallery128711/gallery_746070_703272_128711/thumb2.jpg");

        Gallery128711.GalleryAdapter adapter = new Gallery128711.GalleryAdapter(context, 100, null);
        RecyclerView.ViewHolder cell = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(cell, 0);
        // Only thumb2 is cached, so binding position 0 leaves thumb1 loading and its path in the
        // tag.
        assertEquals(earlier, thumbnail(cell).getTag());
        // Rebinding the same cell to position 1 finds thumb2 in the cache, sets it and clears the
        // tag.
        adapter.onBindViewHolder(cell, 1);
        assertSame(later, thumbnail(cell).getDrawable());
        assertNull(thumbnail(cell).getTag());

        // Loading thumb1 here runs the looper, so the cell's own pending callback for thumb1 fires
        // too; it finds the tag no longer names thumb1 and leaves the cell alone.
        load(loader, earlier);
        assertSame(later, thumbnail(cell).getDrawable());
    }

    @Test
    @Config(qualifiers = "w1000dp-h700dp-mdpi")
    public void columnsAndCellSizeFollowTheDisplay() {
        Activity grid = openGrid(Gallery128709.class);
        RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
        // A third of the shorter side is 233 pixels; 1000 / 233 rounds up to 5 columns of 200.
        assertEquals(5, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // Width and height both equal the column width, so the thumbnails are square.
        assertEquals(200, thumbnail(cell(grid, 0)).getLayoutParams().width);
        assertEquals(200, thumbnail(cell(grid, 0)).getLayoutParams().height);
    }
}
