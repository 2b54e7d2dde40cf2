package com.obvalin.model;

import java.util.List;

/**
 * The data of answers that have no model of their own: the language list, and the flag the server
 * sends when the task a call was about is gone.
 */
public class UniversalPojo {

    /**
     * Null, and is_job_removed false, when the answer lacks those keys.
     */
    private List<Language> languages;
    private boolean is_job_removed;

    public List<Language> getLanguages() {
        return languages;
    }

    public boolean isJobRemoved() {
        return is_job_removed;
    }
}
