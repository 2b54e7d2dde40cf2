/*
 * Builds the JSON body map for calls such as updateCustomFields. The values stay objects, so Gson
 * can write them out as numbers, lists or nested maps.
 */
package com.obvalin.retrofit2;

import java.util.HashMap;
import java.util.Map;

/** Fields of a call's JSON body. */
public class CommonParamJson {

    private final Map<String, Object> map;

    private CommonParamJson(Map<String, Object> map) {
        this.map = map;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public static class Builder {

        private final Map<String, Object> map = new HashMap<>();

        /**
         * Putting a key a second time replaces its earlier value, and a null value is kept as
         * given.
         */
        public Builder add(String key, Object value) {
            map.put(key, value);
            return this;
        }

        /**
         * Hands over the builder's own map, so any add made later on the same builder also shows
         * up in the built params.
         */
        public CommonParamJson build() {
            return new CommonParamJson(map);
        }
    }
}
