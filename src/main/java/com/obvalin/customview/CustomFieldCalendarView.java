package com.obvalin.customview;

import com.obvalin.listener.CustomViewListener;

/** Shows a date or date-time field with its label and required mark. */
public class CustomFieldCalendarView extends CustomFieldTextView {

    public CustomFieldCalendarView(CustomViewListener customViewListener) {
        // Renders exactly like a text field: label, required mark and raw value.
        super(customViewListener);
    }
}
