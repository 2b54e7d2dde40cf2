package com.obvalin.model;

/**
 * A language the server has translations for: its name and its code.
 */
public class Language {

    /**
     * Filled by Gson from the server's language list; there are no setters.
     */
    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
