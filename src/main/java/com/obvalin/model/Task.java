package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.obvalin.appdata.Constants.TaskStatus;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.EnumSet;

/** A task with its custom fields, as the server sends it. */
public class Task implements Parcelable {

    private String job_id;
    private int job_status;
    private ArrayList<CustomField> custom_field;

    public String getJob_id() {
        return job_id;
    }

    public ArrayList<CustomField> getCustom_field() {
        return custom_field;
    }

    /** A field can be changed unless it is read-only: always in edit mode, else while the task is open. */
    public boolean isEditable(CustomField customField, boolean isEditTask) {
        if (customField.isReadOnly())
            return false;
        // Outside edit mode, a task in one of these five closed states locks its fields. A
        // read-only field stays locked even in edit mode.
        return isEditTask || !EnumSet.of(TaskStatus.SUCCESSFUL, TaskStatus.FAILED, TaskStatus.DECLINED, TaskStatus.CANCELLED,
                TaskStatus.DELETED).contains(TaskStatus.getTaskStatusByValue(job_status));
    }

    /** The required mark shows on a mandatory field that can be changed and holds no value yet. */
    public boolean isShowRequired(CustomField customField, boolean isEditTask) {
        // fleet_data wins when it is non-empty; otherwise data is used, with null read as "".
        String value = Utils.assign(customField.getFleet_data(), customField.getData());
        // "[]" is an empty JSON list and counts as no value, just as "" does.
        return customField.isMandatory() && isEditable(customField, isEditTask) && (Utils.isEmpty(value) || value.equals("[]"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole task, custom fields included, travels as one Gson JSON string. CREATOR reads
        // it back with the same Gson defaults, so transient fields are not kept.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Task.class);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
}
