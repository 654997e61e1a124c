/*
 * Builds screens with Robolectric and checks what their toolbars and themes set up. The main
 * screen shows the app name without Up, while a grid screen shows its own title, offers Up, and
 * finishes when Up is pressed. A detail screen's theme is checked for the window background it
 * resolves to.
 */
package com.mivorio.dev703272.app746070;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ToolbarTest extends AppTest {
    private static boolean showsUp(AppCompatActivity screen) {
        // Up is on only while the DISPLAY_HOME_AS_UP bit is set in the action bar's display
        // options; masking it out ignores the other option bits.
        return (screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void toolbarShowsTheTitleAndUpReturnsToTheScreenBefore() {
        AppCompatActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(home.getString(R.string.app_name), ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        assertEquals(false, showsUp(home));

        AppCompatActivity grid = Robolectric.buildActivity(Gallery128712.class).setup().get();
        assertEquals(grid.getString(R.string.Gallery128712_activity_title),
                ((Toolbar) grid.findViewById(R.id.toolbar)).getTitle());
        assertTrue(showsUp(grid));
        // The Up arrow reaches the activity as the android.R.id.home menu item, and the screen
        // counting as finishing afterwards shows that Up closed it.
        shadowOf(grid).clickMenuItem(android.R.id.home);
        assertTrue(grid.isFinishing());
    }

    @Test
    public void aDetailScreenTakesItsDetailStyle() {
        AppCompatActivity viewer = Robolectric.buildActivity(Gallery128711_Content.class).setup().get();
        TypedValue background = new TypedValue();
        // Passing true follows references, so data holds the final colour value that is compared
        // with photo_background.
        viewer.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(viewer.getResources().getColor(R.color.photo_background), background.data);
    }
}
