package com.obvalin.model;

import com.obvalin.appdata.Constants;

/**
 * One document or image of a custom field: its local path or URL, the URL the server holds, the
 * work under way on it, its caption and its place in the list.
 */
public class ImageListItem {

    /**
     * Fixed at construction with no setter, so a different file means a new item.
     */
    private String imageUrl;
    private String serverUrl;
    private Constants.ActionEvent event;
    private String caption;
    private int position;

    public ImageListItem(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public Constants.ActionEvent getEvent() {
        return event;
    }

    public void setEvent(Constants.ActionEvent event) {
        this.event = event;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * The caption of a document, "path&&name&&mimeType" as CustomFieldDocumentView sends it; null
     * when the caption is not of that form (e.g. only the name while the upload runs).
     */
    public String getCaptionText() {
        // split drops trailing empty parts, so "path&&name&&" yields two parts and the result is
        // null. Any text with three or more parts is returned whole.
        return caption != null && caption.split("&&").length > 2 ? caption : null;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
