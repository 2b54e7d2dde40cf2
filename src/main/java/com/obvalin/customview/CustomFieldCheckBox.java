package com.obvalin.customview;

import com.obvalin.listener.CustomViewListener;

/** Shows a checkbox field (its value is true or false) with its label and required mark. */
public class CustomFieldCheckBox extends CustomFieldTextView {

    public CustomFieldCheckBox(CustomViewListener customViewListener) {
        // Renders exactly like a text field: label, required mark and raw value.
        super(customViewListener);
    }
}
