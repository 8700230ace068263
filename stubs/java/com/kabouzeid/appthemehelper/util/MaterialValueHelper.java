// Stand-in for the one member of the appthemehelper library that the app calls; the library is
// served by no registry reached here.
package com.kabouzeid.appthemehelper.util;

import android.content.Context;

public final class MaterialValueHelper {
    /**
     * The colour of primary text on a dark background (white) or on a light one (black at 87%).
     */
    public static int getPrimaryTextColor(Context context, boolean dark) {
        // The context is ignored here; the library reads these colours from resources through it.
        return dark ? 0xFFFFFFFF : 0xDE000000;
    }
}
