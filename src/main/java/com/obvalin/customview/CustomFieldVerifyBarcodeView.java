package com.obvalin.customview;

import com.obvalin.listener.CustomViewListener;

/** Shows a barcode verification field (the barcode to verify) with its label and required mark. */
public class CustomFieldVerifyBarcodeView extends CustomFieldTextView {

    public CustomFieldVerifyBarcodeView(CustomViewListener customViewListener) {
        // Everything this view shows and accepts comes from CustomFieldTextView.
        super(customViewListener);
    }
}
