package com.obvalin.retrofit2;

import com.google.gson.Gson;
import com.obvalin.model.UniversalPojo;

/** A failed call: its status (Constants.NO_INTERNET_CONNECTION when it never reached the server), message and data. */
public class APIError<T> {

    private final int statusCode;
    private final String message;
    private final Object data;

    public APIError(int statusCode, String message, Object data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    /** The data read into the class, or null when there is none. */
    public <M extends UniversalPojo> M toResponseModel(Class<M> c) {
        Gson gson = new Gson();
        // Going through a JSON tree reads a JsonElement from the error body and any other object
        // alike. Null data becomes JsonNull and reads as null.
        return gson.fromJson(gson.toJsonTree(data), c);
    }
}
