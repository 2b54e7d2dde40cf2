/*
 * Builds a two-button AlertDialog from a string resource message and hands the caller's purpose
 * code to the listener, so one listener can tell several dialogs apart. The dialog is created in
 * the constructor, at build(), and show only displays it.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.obvalin.R;
import com.obvalin.appdata.Restring;

/** A message with OK and Cancel, which tell the listener the dialog's purpose. */
public class OptionsDialog {

    public interface Listener {
        void performPositiveAction(int purpose, Bundle backpack);

        void performNegativeAction(int purpose, Bundle backpack);
    }

    private final AlertDialog dialog;

    private OptionsDialog(Builder b) {
        // The message is read here, but the click handlers read listener and purpose from the
        // builder at click time, and they pass a null Bundle.
        dialog = new AlertDialog.Builder(b.activity)
                .setMessage(Restring.getString(b.activity, b.message))
                .setPositiveButton(Restring.getString(b.activity, R.string.dialog_ok),
                        (d, which) -> b.listener.performPositiveAction(b.purpose, null))
                .setNegativeButton(Restring.getString(b.activity, R.string.dialog_cancel),
                        (d, which) -> b.listener.performNegativeAction(b.purpose, null))
                .create();
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {

        private final Activity activity;
        /**
         * A string resource id, turned into text through Restring when build() runs.
         */
        private int message;
        private Listener listener;
        private int purpose;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder message(int stringResId) {
            message = stringResId;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder purpose(int purpose) {
            this.purpose = purpose;
            return this;
        }

        public OptionsDialog build() {
            return new OptionsDialog(this);
        }
    }
}
