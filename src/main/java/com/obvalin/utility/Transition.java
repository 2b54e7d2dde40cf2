/*
 * Starts and closes screens with the app's slide animations.
 */
package com.obvalin.utility;

import android.app.Activity;
import android.content.Intent;

import com.obvalin.R;

/** Screen changes with the app's slide animations. */
public class Transition {

    public static void exit(Activity activity) {
        activity.finish();
        // Must come right after finish or startActivity to replace the default animation. The exit
        // slides the other way from the start.
        activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public static void startActivity(Activity activity, Class<?> screen) {
        activity.startActivity(new Intent(activity, screen));
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
