package com.mivorio.dev703272.app746070;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewers' pager of photos.
 */
public class PhotoViewPager extends ViewPager {
    /** Cleared by the viewers when a page is selected. */
    View currentView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
