/*
 * Starts the home screen from the package's launch intent and checks the list's rows, in array
 * order, against the gallery title strings. A tap on the third row must start Gallery128711. That
 * gallery, built from the started intent, must take its title from its string resource.
 */
package com.mivorio.dev703272.app746070;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTest {
    @Test
    public void launcherListsTheGalleriesAndATapOpensOne() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        ListView list = (ListView) home.findViewById(R.id.list);
        ListAdapter entries = list.getAdapter();
        int[] titles = {R.string.Gallery128489_activity_title, R.string.Gallery128709_activity_title,
                R.string.Gallery128711_activity_title, R.string.Gallery128712_activity_title};
        // The rows come from the activities' labels, so they must match these title strings one
        // for one.
        assertEquals(titles.length, entries.getCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(context.getString(titles[i]), entries.getItem(i).toString());

        // Position 2 is the third entry of the class array, Gallery128711.
        shadowOf(list).performItemClick(2);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Gallery128711.class.getName(), opened.getComponent().getClassName());
        Activity gallery = Robolectric.buildActivity(Gallery128711.class, opened).setup().get();
        assertEquals(context.getString(R.string.Gallery128711_activity_title), gallery.getTitle().toString());
    }
}
