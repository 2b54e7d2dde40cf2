/*
 * Lets the user view or edit the checklist belonging to one custom field. The field, the task and
 * an edit flag come from the intent extras or from saved state, the checklist JSON is parsed into
 * items that CheckListAdapter shows, and on leaving the items are written back into the field,
 * which is returned as the activity result. Adapters can read the field and task through the
 * public getters. Leaving is held back while the adapter reports an update in progress.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shamiya.driver.R;
import com.obvalin.adapter.CheckListAdapter;
import com.obvalin.model.CustomField;
import com.obvalin.model.CustomFieldCheckListItem;
import com.obvalin.model.Task;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CheckListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The back layout's resource id that onClick compares against.
     */
    private final int iBack = R.id.llBack;
    private final String TAG = CheckListActivity.class.getName();
    private CustomField customField;
    private Task currentTask;
    private RecyclerView rvCheckList;
    private CheckListAdapter checkListAdapter;
    private ArrayList<CustomFieldCheckListItem> checkListItems;
    private boolean isEditTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.obvalin.R.layout.activity_check_list);
        this.init(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == iBack) {
            performBackAction();
        }

    }

    private void init(Bundle savedInstanceState) {
        Log.e(TAG, "init");
        // use the saved instance if present, otherwise the intent extras
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;

        if (bundle != null) {
            // The keys are class names, matching what onSaveInstanceState writes, so a recreated
            // activity reads the same entries as a fresh one.
            customField = bundle.getParcelable(CustomField.class.getName());
            currentTask = bundle.getParcelable(Task.class.getName());
            isEditTask = bundle.getBoolean("is_edit_task");
        }
        TextView tvTitle = findViewById(R.id.tvTitle);
        findViewById(R.id.llBack).setOnClickListener(this);
        rvCheckList = findViewById(com.obvalin.R.id.rvCheckList);
        rvCheckList.setLayoutManager(new LinearLayoutManager(this));
        // setAdapter parses the checklist before the title is set; a parse exception there shows a
        // snackbar instead of ending the activity.
        setAdapter();
        tvTitle.setText(customField.getLabelName(this));
    }

    public void performBackAction() {

        // A true getStatus is treated as an update still running, so the user gets a snackbar and
        // stays on the screen; otherwise the result is built and the activity exits.
        if (checkListAdapter != null && checkListAdapter.getStatus()) {
            Utils.snackBar(this, getString(com.obvalin.R.string.please_wait_while_updating_data_text),
                    findViewById(com.obvalin.R.id.rlParent), 2);
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType();
            // The current checklist is written back into the field's data as JSON so the caller
            // receives the edited state; a checklist that never loaded keeps the data it had.
            String json = gson.toJson(checkListItems, type);
            if (checkListItems != null)
                customField.setData(json);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The field is returned under its class-name key, the same key it was received under.
            bundle.putParcelable(CustomField.class.getName(), customField);
            Log.e(TAG, "CustomField Sent: " + customField.toString());
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            Transition.exit(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back takes the same path as the back button, so the pending-update check
        // applies and the result is set.
        performBackAction();
    }

    private void setAdapter() {
        try {
            checkListItems = getChecklist(customField);
            // Gson returns null for null or empty input; in that case no adapter is attached and
            // the list stays blank.
            if (checkListItems != null) {

                checkListAdapter = new CheckListAdapter(this, checkListItems, isEditTask, customField);
                rvCheckList.setAdapter(checkListAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(this, getString(com.obvalin.R.string.parse_problem), findViewById(com.obvalin.R.id.rlParent),
                    0);
        }
    }

    /**
     * The source string is picked in this order: when getFleet_data is non-null and not empty it
     * is parsed, otherwise the field's own data is parsed. All three branches parse into the same
     * list type, so only the source string differs.
     */
    private ArrayList<CustomFieldCheckListItem> getChecklist(CustomField customField) {
        String savedData;
        Log.e(TAG, "CustomField: " + customField.toString());
        Log.e(TAG, "CustomField Data: " + customField.getData());
        if (customField.getFleet_data() == null) {
            Gson gson = new Gson();
            savedData = customField.getData();
            Type type = new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType();
            return gson.fromJson(savedData,
                    type);
        } else if (customField.getFleet_data().equalsIgnoreCase("")) {
            Gson gson = new Gson();
            savedData = customField.getData();
            Type type = new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType();
            return gson.fromJson(savedData,
                    type);
        } else {
            Gson gson = new Gson();
            savedData = customField.getFleet_data();
            Type type = new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType();
            return gson.fromJson(savedData,
                    type);
        }
    }

    public CustomField getCurrentTaskCustomField() {
        return customField;
    }

    public Task getCurrentTask() {
        return currentTask;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the three values init reads, under the same keys, so the field, task and edit
        // flag survive recreation.
        savedInstanceState.putBoolean("is_edit_task", isEditTask);
        savedInstanceState.putParcelable(Task.class.getName(), currentTask);
        savedInstanceState.putParcelable(CustomField.class.getName(), customField);
        super.onSaveInstanceState(savedInstanceState);
    }
}
