package com.obvalin.model;

/** A custom field's caption for one of its documents or images, matched by URL. */
public class Caption {

    /**
     * Compared with a document or image URL to find that item's caption.
     */
    private String image_url;
    private String caption_data;

    public String getImage_url() {
        return image_url;
    }

    public String getCaption_data() {
        return caption_data;
    }
}
