package com.obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.obvalin.appdata.Constants;
import com.obvalin.retrofit2.CommonParamJson;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One custom field of a task, as the server sends it. A child of a conditional field knows its
 * parent's label and the value it hangs under, so updates can name it on the server.
 */
public class CustomField implements Parcelable {

    /** The view that shows a field; getView returns the controller itself. */
    public interface Listener {
        /**
         * Builds the field's view. reflect later refreshes that view from the field.
         */
        View render(CustomField customField);

        View getItemView();

        Object getView();

        Constants.ActionEvent getStatus();

        void reflect(CustomField customField);
    }

    /**
     * required is "1" for a mandatory field.
     */
    private String label, display_name, data_type, data, fleet_data, required, updated_value, updated_timestamp;
    private String parent_label, parent_value;
    private boolean read_only, needs_update, needs_sync;
    /**
     * 0 is the top level, -1 a wrap root, and a child is one more than its parent.
     */
    private int level;
    private ArrayList<CustomFieldDropDownItem> dropdown;
    @SerializedName("child_items")
    private List<ChildItem> childItemList;
    private List<Caption> caption;
    /**
     * Gson skips transient fields, so a stored or parcelled copy has no listener and no parent.
     */
    private transient Listener listener;
    private transient CustomField parent;

    /**
     * A parent above the top level holding the field under the value "true", so that
     * CustomFieldConditionalView renders the field with the view its type maps to.
     */
    public static CustomField wrap(CustomField field) {
        CustomField root = new CustomField();
        // -1 keeps the root above the top level, so a child that setConditionalValues gives this
        // parent ends up at level 0.
        root.level = -1;
        root.data = "true";
        root.data_type = "Conditional-Checkbox";
        // The root's data and the child's value are both "true", so the child hangs under the
        // chosen value.
        root.childItemList = Collections.singletonList(new ChildItem("true", new ArrayList<>(Collections.singletonList(field))));
        return root;
    }

    public String getLabelName(Context context) {
        return Utils.assign(display_name, label);
    }

    /** A child is one level below its parent; a field without a parent keeps its level. */
    public void setConditionalLevel() {
        if (parent != null)
            level = parent.level + 1;
    }

    public void setConditionalValues(CustomField parent, String parentLabel, String enteredValue) {
        this.parent = parent;
        parent_label = parentLabel;
        parent_value = enteredValue;
        setConditionalLevel();
    }

    /** A child shows only under a chosen value of its parent. */
    public boolean isShow() {
        // An empty or null parent_value hides the field.
        return !Utils.isEmpty(parent_value);
    }

    /** Top level: the field's label and value; a child also names its parent's label and value. */
    public CommonParamJson.Builder getParamsAccordingToLevel(CommonParamJson.Builder builder, String value) {
        // Level 0 and the -1 root send no parent keys.
        if (level > 0)
            builder.add("parent_label", parent_label).add("parent_value", parent_value);
        return builder.add("label", label).add("data", value);
    }

    public boolean isMandatory() {
        // Any value other than "1", null included, means optional.
        return "1".equals(required);
    }

    public boolean isReadOnly() {
        return read_only;
    }

    public String getLabel() {
        return label;
    }

    public String getData_type() {
        return data_type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getFleet_data() {
        return fleet_data;
    }

    public void setFleet_data(String fleet_data) {
        this.fleet_data = fleet_data;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        needs_update = needsUpdate;
    }

    public void setNeedsSync(boolean needsSync) {
        needs_sync = needsSync;
    }

    public void setUpdatedValue(String updatedValue) {
        updated_value = updatedValue;
    }

    public void setUpdatedTimestamp(String updatedTimestamp) {
        updated_timestamp = updatedTimestamp;
    }

    public ArrayList<CustomFieldDropDownItem> getDropdown() {
        return dropdown;
    }

    public List<ChildItem> getChildItemList() {
        return childItemList;
    }

    public List<Caption> getCaption() {
        return caption;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field travels as one Gson JSON string, so listener and parent are lost.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<CustomField> CREATOR = new Creator<CustomField>() {
        @Override
        public CustomField createFromParcel(Parcel in) {
            // Rebuilt by Gson from the JSON alone, so parent stays null until setConditionalValues
            // runs again.
            return new Gson().fromJson(in.readString(), CustomField.class);
        }

        @Override
        public CustomField[] newArray(int size) {
            return new CustomField[size];
        }
    };
}
