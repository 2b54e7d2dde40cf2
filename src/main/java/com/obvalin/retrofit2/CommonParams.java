/*
 * Builds the string map of form fields that the FormUrlEncoded calls take. Every value is turned
 * into text when it is added.
 */
package com.obvalin.retrofit2;

import java.util.HashMap;
import java.util.Map;

/** Form fields of a call. */
public class CommonParams {

    private final Map<String, String> map;

    private CommonParams(Map<String, String> map) {
        this.map = map;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public static class Builder {

        private final Map<String, String> map = new HashMap<>();

        /**
         * String.valueOf turns add("transfer_mode", 2) into "2" and a null value into the text
         * "null". A repeated key keeps only its last value.
         */
        public Builder add(String key, Object value) {
            map.put(key, String.valueOf(value));
            return this;
        }

        public CommonParams build() {
            return new CommonParams(map);
        }
    }
}
