/*
 * Static helpers shared by the screens: null-safe string and collection checks, reading EditTexts,
 * snackbars, keyboard control, view batch setters, file paths and MIME types. The only state is
 * the files folder that init stores. getDirectory depends on it, so init must run first, and
 * BaseActivity.onCreate does that.
 */
package com.obvalin.utility;

import android.app.Activity;
import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.obvalin.R;
import com.obvalin.appdata.Constants;

import java.io.File;
import java.util.Collection;
import java.util.Locale;

public class Utils {

    /** Snackbar colours by type: 0 error, 1 success, 2 information. */
    private static final int[] SNACK_COLORS = {R.color.snack_error, R.color.snack_success, R.color.snack_info};
    /**
     * Stays null until init has run. new File(null, folder) then gives a relative path made of the
     * folder name only.
     */
    private static File filesDir;

    /** Remembers the app's files folder for getDirectory; BaseActivity calls it. */
    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static String assign(String value) {
        return value == null ? "" : value;
    }

    /**
     * Returns the fallback when the preferred value is null or empty: assign("", "x") gives "x",
     * and assign(null, null) gives "".
     */
    public static String assign(String preferred, String fallback) {
        return isEmpty(preferred) ? assign(fallback) : preferred;
    }

    /**
     * Trims the text, so a field holding only spaces reads as "" and isEmpty(EditText) is true.
     */
    public static String get(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static boolean isEmpty(EditText editText) {
        return get(editText).isEmpty();
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean hasData(Collection<?> list) {
        return !isEmpty(list);
    }

    /**
     * Catching RuntimeException covers both the NumberFormatException from bad text and the
     * NullPointerException from null. " 42 " gives 42, while "4.5" or null gives the default.
     */
    public static int toInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static void snackBar(Activity activity, String message) {
        snackBar(activity, message, 0);
    }

    public static void snackBar(Activity activity, String message, int type) {
        // Anchors the snackbar to the activity's content root.
        snackBar(activity, message, activity.findViewById(android.R.id.content), type);
    }

    public static void snackBar(Activity activity, String message, View view, int type) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        // The type picks a colour resource, which ContextCompat resolves for the current theme.
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, SNACK_COLORS[type]));
        snackbar.show();
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Falls back to the decor view when nothing has focus; its window token still lets the
        // keyboard be hidden.
        hideSoftKeyboard(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideSoftKeyboard(Activity activity, View... views) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Null views are skipped, so callers can pass views that may not exist in the current
        // layout.
        for (View view : views) if (view != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Context context, View view) {
        // The view takes focus first, because showSoftInput acts on the view that has focus.
        view.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) if (view != null) view.setVisibility(visibility);
    }

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) if (view != null) view.setOnClickListener(listener);
    }

    /** Puts the cursor at the end of the text whenever a field gains focus. */
    public static void bindFocusChangeListener(EditText... editTexts) {
        for (EditText editText : editTexts) {
            editText.setOnFocusChangeListener((v, hasFocus) -> {
                // Moving the cursor to length() puts it after the last character, not where the
                // tap landed.
                if (hasFocus) editText.setSelection(editText.length());
            });
        }
    }

    /** The type's folder under the app's files folder, made when missing. */
    public static File getDirectory(Constants.FileType type) {
        // mkdirs also creates any missing parent folders and does nothing when the folder already
        // exists.
        File directory = new File(filesDir, type.folder);
        directory.mkdirs();
        return directory;
    }

    public static String getAsterisk() {
        // An HTML fragment for a red asterisk, meant to be appended to a label and rendered as
        // HTML.
        return "<font color='#E53935'> *</font>";
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The extension after the last dot, in lower case, or "". */
    public static String fileExt(String path) {
        // Only the last dot counts: "scan.PDF" gives "pdf", "a.tar.gz" gives "gz", and "photo"
        // gives "".
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static double getFileSizeinKB(File file) {
        // Divides by 1024.0 to keep the fraction, so 1536 bytes gives 1.5.
        return file.length() / 1024.0;
    }

    public static String getMimeType(String path) {
        // MimeTypeMap returns null for an unknown or empty extension.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt(path));
    }
}
