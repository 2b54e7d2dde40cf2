package com.obvalin.model;

/** One option of a dropdown field. */
public class CustomFieldDropDownItem {

    /**
     * Null when the JSON has no value key.
     */
    private String value;

    public String getValue() {
        return value;
    }
}
