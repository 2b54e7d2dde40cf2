package com.obvalin.customview;

import com.obvalin.listener.CustomViewListener;

/** Shows an audio field (the recording's URL) with its label and required mark. */
public class CustomFieldAudioView extends CustomFieldTextView {

    public CustomFieldAudioView(CustomViewListener customViewListener) {
        // Renders exactly like a text field: label, required mark and raw value.
        super(customViewListener);
    }
}
