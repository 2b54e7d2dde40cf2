package com.obvalin.listener;

import com.obvalin.model.CustomField;
import com.obvalin.model.Task;

/** Implemented by the activity that hosts the custom field views. */
public interface CustomViewListener {

    Task getCurrentTask();

    /** Remembers the field whose document or image action runs. */
    void setCustomFieldPosition(CustomField customField);

    /**
     * setCustomFieldPosition must be called first, so the delete applies to the intended field.
     */
    void deleteCustomFieldDocument(int position);

    void deleteCustomFieldImage(int position);

    void onTaskDeleted(String message);
}
