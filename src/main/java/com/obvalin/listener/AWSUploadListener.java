package com.obvalin.listener;

/** Result of AppManager.updateImage, called on the main thread. */
public interface AWSUploadListener {

    /**
     * Receives the uploaded image's URL. onError receives a message instead.
     */
    void onUploaded(String url);

    void onError(String message);
}
