/*
 * Checks the four photo viewers: opening at a position, the captions menu toggle, and how the
 * caption state carries over to pages made later and to a recreated activity. Pages are found
 * among the pager's live children by matching their title text against the gallery's photo titles
 * array. That array's name is built from the viewer's class name without _Content. toggleCaptions
 * clicks the captions menu item, then advances the looper one second so that the fades and their
 * end actions finish.
 */
package com.mivorio.dev703272.app746070;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class PhotoViewerTest extends AppTest {
    private static final Class<?>[] VIEWERS = {Gallery128489_Content.class, Gallery128709_Content.class,
            Gallery128711_Content.class, Gallery128712_Content.class};

    private static PhotoViewPager pager(Activity viewer) {
        return (PhotoViewPager) viewer.findViewById(R.id.pager);
    }

    private static String[] photoArray(Activity viewer, String kind) {
        // Gallery128709_Content becomes Gallery128709, so the lookup reads
        // Gallery128709_photo_titles or Gallery128709_photo_captions.
        String gallery = viewer.getClass().getSimpleName().replace("_Content", "");
        return viewer.getResources().getStringArray(viewer.getResources().getIdentifier(
                gallery + "_photo_" + kind, "array", viewer.getPackageName()));
    }

    /** The live page showing the photo at a position, or null where there is none. */
    private static View page(Activity viewer, int position) {
        PhotoViewPager pager = pager(viewer);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (photoArray(viewer, "titles")[position].equals(text(pager.getChildAt(i), R.id.title)))
                return pager.getChildAt(i);
        return null;
    }

    private static int captionVisibility(Activity viewer, int position) {
        return page(viewer, position).findViewById(R.id.caption).getVisibility();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void toggleCaptions(Activity viewer) {
        shadowOf(viewer).clickMenuItem(R.id.captions);
        // A fade sets GONE only in its end action, so the clock must run past the animation before
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void eachViewerOpensAtThePositionWithThatPhotosTitleAndCaption() {
        for (Class<?> viewer : VIEWERS) {
            Activity screen = openViewer(viewer, 1).get();
            assertEquals(1, pager(screen).getCurrentItem());
            View page = page(screen, 1);
            assertEquals(photoArray(screen, "captions")[1], text(page, R.id.caption));
            ImageView photo = (ImageView) page.findViewById(R.id.photo);
            idleUntil(() -> photo.getDrawable() != null);
        }
    }

    @Test
    public void captionsToggleOnEveryLivePageAndSurviveRecreation() {
        for (Class<?> viewer : VIEWERS) {
            ActivityController<? extends Activity> controller = openViewer(viewer, 1);
            toggleCaptions(controller.get());
            // Position 1 and its neighbours 0 and 2 are all live pages, and each must hide its
            // caption.
            for (int position = 0; position < 3; position++)
                assertEquals(View.GONE, captionVisibility(controller.get(), position));

            // The captions must stay hidden after recreation, since each page restores the flag
            // from its arguments.
            controller.recreate();
            assertEquals(View.GONE, captionVisibility(controller.get(), 1));
            toggleCaptions(controller.get());
            assertEquals(View.VISIBLE, captionVisibility(controller.get(), 1));
        }
    }

    @Test
    public void withoutAPositionPageZeroShowsAndAPageMadeAfterAToggleTakesItsState() {
        for (Class<?> viewer : VIEWERS) {
            Activity screen = openViewer(viewer, -1).get();
            assertEquals(0, pager(screen).getCurrentItem());
            // Opened at position 0, the pager holds only pages 0 and 1, so page 2 is made after
            // the toggle.
            assertNull(page(screen, 2));
            toggleCaptions(screen);
            pager(screen).setCurrentItem(2, false);
            shadowOf(Looper.getMainLooper()).idle();
            // The new page did not exist at the toggle, yet it must show the hidden state.
            assertEquals(View.GONE, captionVisibility(screen, 2));
        }
    }
}
