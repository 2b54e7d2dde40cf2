package com.obvalin.model;

/** One item of a checklist field: its text and whether it is ticked. */
public class CustomFieldCheckListItem {

    private String text;
    /**
     * False when the JSON has no checked key.
     */
    private boolean checked;

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
