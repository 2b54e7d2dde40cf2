package com.obvalin.customview;

import com.obvalin.listener.CustomViewListener;

/** Shows a dropdown field (the chosen option) with its label and required mark. */
public class CustomFieldDropDownView extends CustomFieldTextView {

    public CustomFieldDropDownView(CustomViewListener customViewListener) {
        // Renders exactly like a text field: label, required mark and raw value.
        super(customViewListener);
    }
}
