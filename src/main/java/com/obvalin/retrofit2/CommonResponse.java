package com.obvalin.retrofit2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/** The server's answer: {"status", "message", "data"}. */
public class CommonResponse {

    private String message;
    private JsonElement data;

    public String getMessage() {
        return message;
    }

    /** The data read into the class. */
    public <M> M toResponseModel(Class<M> c) {
        // Gson returns null when the answer had no data.
        return new Gson().fromJson(data, c);
    }
}
