package com.obvalin.utility;

/** The app's log, on android.util.Log. */
public class Log {

    public static void e(String tag, String message) {
        // A null message is logged as "null".
        android.util.Log.e(tag, String.valueOf(message));
    }
}
