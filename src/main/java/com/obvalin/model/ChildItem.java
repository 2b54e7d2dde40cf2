package com.obvalin.model;

import java.util.ArrayList;

/** The child fields that a conditional field shows under one of its values. */
public class ChildItem {

    /**
     * The parent's value under which items are shown.
     */
    private String value;
    private ArrayList<CustomField> items;

    public ChildItem(String value, ArrayList<CustomField> items) {
        this.value = value;
        this.items = items;
    }

    public String getValue() {
        return value;
    }

    public ArrayList<CustomField> getItems() {
        return items;
    }
}
