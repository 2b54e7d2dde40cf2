package com.obvalin.activities;

import android.content.Intent;

import com.obvalin.model.Task;

/** The task's fields in edit mode: changes stay in memory and back returns the edited Task. */
public class EditTaskActivity extends TaskDetailsActivity {

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed() finishes the activity, so the caller receives the
        // edited task.
        setResult(RESULT_OK, new Intent().putExtra(Task.class.getName(), getCurrentTask()));
        super.onBackPressed();
    }
}
