// Stand-in for the analytics service, which this build does not have: it has no ids to give.
package com.mivorio.dev703272.app746070;

import android.content.Context;

public final class AppAnalytics {
    private AppAnalytics() {
    }

    /** Answers -1, the callers' "no id". */
    public static int getId(Context context) {
        return -1;
    }
}
