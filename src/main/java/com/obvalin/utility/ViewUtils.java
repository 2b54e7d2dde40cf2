package com.obvalin.utility;

import android.widget.TextView;

public class ViewUtils {

    /** Sets the drawables (resource ids, 0 for none) around the text at their own size. */
    public static void setCompoundDrawables(int left, int top, int right, int bottom, TextView view) {
        // Replaces all four sides at once, so pass 0 to clear a side.
        view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }
}
