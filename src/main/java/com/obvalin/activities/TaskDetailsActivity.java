/*
 * Builds one view per custom field of a Parcelable Task and sends the results of child screens
 * back to the field that asked for them. Checklist fields get a text row with a ticked count and
 * open CheckListActivity; other types are rendered through CustomFieldConditionalView. The field
 * in use is held in customField, set on a checklist tap or through setCustomFieldPosition, and
 * saved by label so it can be found again after recreation. onActivityResult then either uploads a
 * copied document to that field's view or writes the checklist result into it and, outside
 * EditTaskActivity, updates the task through RealmOperations.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.R;
import com.obvalin.customview.CustomFieldConditionalView;
import com.obvalin.customview.CustomFieldDocumentView;
import com.obvalin.customview.CustomFieldImageView;
import com.obvalin.customview.CustomFieldTextView;
import com.obvalin.database.RealmOperations;
import com.obvalin.listener.CustomViewListener;
import com.obvalin.model.ChildItem;
import com.obvalin.model.CustomField;
import com.obvalin.model.CustomFieldCheckListItem;
import com.obvalin.model.Task;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the custom fields of the task given under Task.class.getName(), each with the view its
 * data type maps to.
 */
public class TaskDetailsActivity extends BaseActivity implements CustomViewListener {

    /**
     * Request code of the checklist screen; the other code handled in onActivityResult carries a
     * picked document.
     */
    private static final int REQUEST_CHECK_LIST = 548;
    private Task task;
    private CustomField customField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);
        // After recreation the task comes from the saved state, so changes held in memory survive;
        // otherwise it is the one the caller sent.
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        task = bundle.getParcelable(Task.class.getName());
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.task_title_text, task.getJob_id()));
        findViewById(R.id.llBack).setOnClickListener(v -> onBackPressed());
        LinearLayout llCustomFields = findViewById(R.id.llCustomFields);
        for (CustomField field : task.getCustom_field()) {
            View view;
            // Checklist is matched by exact string; any other data type, unknown ones included,
            // goes to the conditional view.
            if ("Checklist".equals(field.getData_type())) {
                view = new CustomFieldTextView(this).render(field);
                showCheckList(field);
                // The lambda keeps this field, so a later tap still opens the checklist it belongs
                // to.
                view.setOnClickListener(v -> openCheckList(field));
            } else {
                // The conditional view maps each data type to its view; a wrapping parent lets it
                // render a top-level field, whose own row is then hidden.
                view = new CustomFieldConditionalView(this).render(CustomField.wrap(field));
                view.findViewById(R.id.rlConditionalCheckboxParent).setVisibility(View.GONE);
            }
            llCustomFields.addView(view);
        }
        // The field a checklist or document result is for is found again among the restored task's rendered fields.
        if (savedInstanceState != null)
            customField = findRendered(task.getCustom_field(), savedInstanceState.getString("custom_field_label"));
    }

    /**
     * Depth-first search by label through the fields and their child items, skipping matches
     * without a listener. Returns the first match, or null when nothing matches, in which case
     * customField stays null.
     */
    private static CustomField findRendered(List<CustomField> fields, String label) {
        for (CustomField field : fields) {
            if (field.getLabel().equals(label) && field.getListener() != null)
                return field;
            if (Utils.hasData(field.getChildItemList()))
                for (ChildItem item : field.getChildItemList()) {
                    CustomField found = findRendered(item.getItems(), label);
                    if (found != null)
                        return found;
                }
        }
        return null;
    }

    private void openCheckList(CustomField field) {
        // Remembered so that the checklist result in onActivityResult is written to this field.
        customField = field;
        Intent intent = new Intent(this, CheckListActivity.class);
        intent.putExtra(CustomField.class.getName(), field);
        intent.putExtra(Task.class.getName(), task);
        // Edit mode is told by the runtime class, so an EditTaskActivity passes true.
        intent.putExtra("is_edit_task", this instanceof EditTaskActivity);
        startActivityForResult(intent, REQUEST_CHECK_LIST);
    }

    /** The checklist row shows how many items are ticked. */
    private void showCheckList(CustomField field) {
        // Both counts start at zero, so a field whose list cannot be read shows zero of zero.
        int checked = 0, size = 0;
        try {
            ArrayList<CustomFieldCheckListItem> items = new Gson().fromJson(Utils.assign(field.getFleet_data(), field.getData()),
                    new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                    }.getType());
            // Three items with one ticked give the summary the arguments 1 and 3.
            for (CustomFieldCheckListItem item : items) {
                size++;
                if (item.isChecked())
                    checked++;
            }
        } catch (Exception e) {
            // An unparsable value, or a null list from empty input, ends up here and leaves the
            // counts as they were.
            e.printStackTrace();
        }
        ((TextView) field.getListener().getItemView().findViewById(R.id.tvCustomFieldValue))
                .setText(getString(R.string.check_list_summary_text, checked, size));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing, and data is read only after this check.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 546) {
            try {
                // The document is copied first because the view uploads from a file path and name,
                // not from the Uri.
                File file = copyToFiles(data.getData());
                ((CustomFieldDocumentView) customField.getListener().getView()).uploadCustomFieldDocument(file.getPath(), file.getName());
            } catch (IOException e) {
                // A failed copy is shown as a snackbar and nothing is uploaded.
                Utils.snackBar(this, e.getMessage());
            }
        } else if (requestCode == REQUEST_CHECK_LIST) {
            CustomField result = data.getParcelableExtra(CustomField.class.getName());
            // Data and fleet data both take the returned data, so the summary below counts the new
            // ticks.
            customField.setData(result.getData());
            customField.setFleet_data(result.getData());
            showCheckList(customField);
            // EditTaskActivity keeps changes in memory and returns them on back; only this screen
            // itself writes the task to the database.
            if (!(this instanceof EditTaskActivity))
                RealmOperations.updateTaskIfExist(this, task);
        }
    }

    /** Copies a picked document into the app's files, under its display name. */
    private File copyToFiles(Uri uri) throws IOException {
        // The last path segment is the name used when the provider gives no display name.
        String name = uri.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                name = cursor.getString(0);
        }
        // A file of the same name in the app's files directory is overwritten.
        File file = new File(getFilesDir(), name);
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB blocks until the stream reports its end.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }
        return file;
    }

    @Override
    public Task getCurrentTask() {
        return task;
    }

    @Override
    public void setCustomFieldPosition(CustomField customField) {
        // Sets the field that the next document result or delete goes to.
        this.customField = customField;
    }

    /**
     * Both delete methods cast the current field's view to the type that owns the list, so
     * customField must already point at a field of that type.
     */
    @Override
    public void deleteCustomFieldDocument(int position) {
        ((CustomFieldDocumentView) customField.getListener().getView()).deleteDocument(position);
    }

    @Override
    public void deleteCustomFieldImage(int position) {
        ((CustomFieldImageView) customField.getListener().getView()).deleteImage(position);
    }

    @Override
    public void onTaskDeleted(String message) {
        // A toast, since the message has to outlive the finished screen.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The task and the current field's label are kept; onCreate finds the field again by that
        // label through findRendered.
        outState.putParcelable(Task.class.getName(), task);
        if (customField != null)
            outState.putString("custom_field_label", customField.getLabel());
        super.onSaveInstanceState(outState);
    }
}
