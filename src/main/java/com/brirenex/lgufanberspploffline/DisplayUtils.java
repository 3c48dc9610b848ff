/*
 * Reports the screen's size class and width in pixels, both read from the context's resources.
 */
package com.brirenex.lgufanberspploffline;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen facts for ColumnGridLayoutManager.
 */
final class DisplayUtils {
    private DisplayUtils() {
    }

    /** Columns adapt only on a screen of normal size or larger. */
    static boolean canAdaptColumns(Context context) {
        // The mask keeps only the size bits; SMALL and UNDEFINED fall below NORMAL, while LARGE
        // and XLARGE pass.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
