package com.mivorio.dev703272.app746070;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** Base of the tests: each runs the app in Robolectric, with a Glide of its own. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Robolectric drops what is queued on the main looper when a test ends, Glide's deliveries of
     * loads still running among them, and Glide would join later loads of those paths to loads
     * that never end: each test starts with a new Glide.
     */
    @Before
    public void startGlideAnew() throws ReflectiveOperationException {
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Field applicationManager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        applicationManager.setAccessible(true);
        applicationManager.set(RequestManagerRetriever.get(), null);
    }

    /** Opens a viewer at a position, or with no position where it is negative. */
    static ActivityController<? extends Activity> openViewer(Class<?> viewer, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), viewer);
        if (position >= 0)
            intent.putExtra("index_position", position);
        return Robolectric.buildActivity(viewer.asSubclass(Activity.class), intent).setup();
    }

    /** The view of the page that a viewer shows. */
    static View currentPage(Activity viewer) {
        for (Fragment page : ((FragmentActivity) viewer).getSupportFragmentManager().getFragments())
            if (page.getUserVisibleHint())
                return page.getView();
        return null;
    }

    /** Long-presses a view and answers the context menu that opens. */
    static AlertDialog longPress(View view) {
        assertTrue(view.performLongClick());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Chooses the entry of a context menu that has that title. */
    static void choose(AlertDialog menu, int titleId) {
        ListAdapter entries = menu.getListView().getAdapter();
        for (int i = 0; i < entries.getCount(); i++)
            if (entries.getItem(i).toString().equals(menu.getContext().getString(titleId))) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        fail("no such entry");
    }

    /** Runs the main looper, where Glide hands its results back, until a condition holds. */
    static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                fail("timed out waiting on the main looper");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }
}
