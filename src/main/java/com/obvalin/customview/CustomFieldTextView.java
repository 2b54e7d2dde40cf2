/*
 * Builds one inflated row per instance and fills it on render with the label, the required mark
 * decided by the task, and the value. The audio, calendar, checkbox and dropdown field views add
 * only constructors, so they show this same row. getStatus is always IDLE, since this view starts
 * no work of its own.
 */
package com.obvalin.customview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.EditTaskActivity;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Restring;
import com.obvalin.listener.CustomViewListener;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.utility.Utils;

/**
 * Shows a field's label, its required mark and its value. The other plain field views show the
 * same.
 */
public class CustomFieldTextView implements CustomField.Listener {

    private final View view;
    private final TextView tvCustomFieldLabel, tvRequired, tvCustomFieldValue;
    private final Activity activity;
    private final Task task;
    private final boolean isEditTask;
    private CustomField customField;

    public CustomFieldTextView(CustomViewListener customViewListener) {
        // The cast requires the listener to be an Activity; the row and the required text are set
        // up once here, and render only refills them.
        activity = (Activity) customViewListener;
        task = customViewListener.getCurrentTask();
        isEditTask = customViewListener instanceof EditTaskActivity;
        view = LayoutInflater.from(activity).inflate(R.layout.layout_custom_field_text, null);
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        tvRequired = view.findViewById(R.id.tvRequired);
        tvRequired.setText(Restring.getString(activity, R.string.required));
        tvCustomFieldValue = view.findViewById(R.id.tvCustomFieldValue);
    }

    @Override
    public View render(CustomField customField) {
        this.customField = customField;
        // Registers this view as the field's listener, so the field can reach it through getView
        // and getStatus.
        customField.setListener(this);
        tvCustomFieldLabel.setText(customField.getLabelName(activity));
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        // Shows fleet data or data as chosen by Utils.assign, as plain text.
        tvCustomFieldValue.setText(Utils.assign(customField.getFleet_data(), customField.getData()));
        return view;
    }

    @Override
    public View getItemView() {
        return view;
    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return Constants.ActionEvent.IDLE;
    }

    @Override
    public void reflect(CustomField customField) {
        // Keeps the new field but redraws nothing; only render updates the label, mark and value.
        this.customField = customField;
    }
}
