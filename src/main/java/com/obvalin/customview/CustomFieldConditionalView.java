/*
 * Shows a custom field as a conditional dropdown when the field carries a dropdown list, or as a
 * conditional checkbox when it does not, and fills a container below it with views for the child
 * fields tied to the current value. The constructor inflates one shared layout. render reads the
 * stored value into that layout and wires the spinner or the checkbox click handler. Each user
 * change goes through performSaveActionForDropDown or performSaveActionForCheckbox. In edit-task
 * mode these only update the field; when caching is required they save locally; otherwise they
 * call the update API and apply or roll back the change in its callbacks. The fields lastPosition,
 * lastData and event carry the committed spinner index, the checkbox baseline and the progress of
 * the latest save across these calls. setView rebuilds the children and creates new instances of
 * this class for nested conditional fields.
 */
package com.obvalin.customview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.EditTaskActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Restring;
import com.obvalin.database.RealmOperations;
import com.obvalin.listener.CustomViewListener;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.ChildItem;
import com.obvalin.model.CustomField;
import com.obvalin.model.CustomFieldDropDownItem;
import com.obvalin.model.Task;
import com.obvalin.model.UniversalPojo;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParamJson;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

/**
 * Custom field view for conditional dropdowns and checkboxes, showing the dependent child fields
 * that belong to the currently selected value.
 */
public class CustomFieldConditionalView implements CustomField.Listener, AdapterView.OnItemSelectedListener {

    private final String TAG = CustomFieldConditionalView.class.getSimpleName();
    private View view;
    private ProgressBar vConditionalDropDownProgress, vConditionalCheckboxProgress;
    /**
     * Stays null until the first networked or cached save starts, so getStatus returns null for a
     * field that has never been saved here.
     */
    private Constants.ActionEvent event;
    private Activity activity;
    private CustomField customField;
    private TextView tvConditionalDropDownLabel, tvConditionalCheckBoxLabel, tvDropDownValue, tvConditionalDropdownRequired, tvConditionalCheckboxRequired;
    private ImageView imgLock, ivConditionalCheckbox;
    /**
     * Spinner index of the committed value. Index 0 is the "select" placeholder, so dropdown item
     * i sits at index i + 1.
     */
    private int lastPosition = 0;
    private RelativeLayout rlDropDownParent, rlConditionalCheckboxParent, rlConditionalCustomFieldHeader;
    private LinearLayout llDropDown, llConditionalFields;
    private View vDownArrow;
    private Spinner spnCustomFieldValues;
    /**
     * True when the listener is an EditTaskActivity. In that mode the spinner is hidden, no
     * checkbox click handler is attached, and saves touch only the in-memory field.
     */
    private boolean isEditTask = false;
    /**
     * Checkbox value as a string, taken at render and replaced after each committed checkbox save.
     * It is compared with new values to set needsSync and needsUpdate. Only the checkbox paths
     * assign it.
     */
    private String lastData;
    private Task task;
    private CustomViewListener customViewListener;

    /**
     * The listener must also be an Activity; any other implementation makes the cast throw
     * ClassCastException.
     */
    public CustomFieldConditionalView(CustomViewListener customViewListener) {
        activity = (Activity) customViewListener;
        // With a null listener the constructor returns before inflating, so view, task and every
        // widget field stay null.
        if (activity == null)
            return;

        task = customViewListener.getCurrentTask();

        this.customViewListener = customViewListener;
        if (customViewListener instanceof EditTaskActivity)
            isEditTask = true;

        // Inflated with no parent, so the caller must attach the view returned by render.
        view = LayoutInflater.from(activity).inflate(R.layout.layout_custom_field_template, null);
        vConditionalDropDownProgress = view.findViewById(R.id.vDropDownProgress);
        vConditionalCheckboxProgress = view.findViewById(R.id.vConditionalCheckboxProgress);
        imgLock = view.findViewById(R.id.imgLock);
        tvConditionalDropDownLabel = view.findViewById(R.id.tvConditionalDropDownLabel);
        tvConditionalCheckBoxLabel = view.findViewById(R.id.tvConditionalCheckBoxLabel);
        spnCustomFieldValues = view.findViewById(R.id.spnCustomFieldValues);
        rlDropDownParent = view.findViewById(R.id.rlDropDownParent);
        // Tapping anywhere in the row opens the spinner's popup, so the whole row acts as the
        // dropdown.
        rlDropDownParent.setOnClickListener(view -> spnCustomFieldValues.performClick());
        llDropDown = view.findViewById(R.id.llDropDown);
        tvDropDownValue = view.findViewById(R.id.tvDropDownValue);
        tvConditionalDropdownRequired = view.findViewById(R.id.tvConditionalDropDownRequired);
        tvConditionalCheckboxRequired = view.findViewById(R.id.tvConditionalCheckBoxRequired);
        tvConditionalDropdownRequired.setText(Restring.getString(activity, R.string.required));
        tvConditionalCheckboxRequired.setText(Restring.getString(activity, R.string.required));
        vDownArrow = view.findViewById(R.id.vDownArrow);
        llConditionalFields = view.findViewById(R.id.llConditionalFields);
        rlConditionalCheckboxParent = view.findViewById(R.id.rlConditionalCheckboxParent);
        ivConditionalCheckbox = view.findViewById(R.id.ivConditionalCheckbox);
        rlConditionalCustomFieldHeader = view.findViewById(R.id.rlConditionalCustomFieldHeader);
    }

    @Override
    public View render(CustomField customField) {
        this.customField = customField;

        // The conditional level is set only outside edit-task mode, before any request parameters
        // are built from this field.
        if (!isEditTask)
            customField.setConditionalLevel();

        // Registers this view as the field's listener.
        this.customField.setListener(this);

        // A stored fleet value that contains a comma is cleared, so a multi-value string such as
        // "a,b" is never shown as one selection.
        if (this.customField.getFleet_data() != null && this.customField.getFleet_data().contains(","))
            this.customField.setFleet_data("");

        // A locked field has both parent rows disabled, the lock icon shown and the dropdown
        // container hidden.
        boolean isLocked = !task.isEditable(this.customField, isEditTask);

        rlDropDownParent.setEnabled(!isLocked);
        rlConditionalCheckboxParent.setEnabled(!isLocked);
        imgLock.setVisibility(isLocked ? View.VISIBLE : View.GONE);
        llDropDown.setVisibility(isLocked ? View.GONE : View.VISIBLE);

        // Any comma in the value empties it here as well, so neither the spinner nor the label can
        // match a combined value.
        String chosenValue = Utils.assign(customField.getFleet_data(), customField.getData());
        if (chosenValue.contains(","))
            chosenValue = "";

        tvConditionalDropDownLabel.setText(customField.getLabelName(activity));
        tvConditionalCheckBoxLabel.setText(customField.getLabelName(activity));

        // A non-null dropdown list selects dropdown mode; a null list falls through to checkbox
        // mode.
        ArrayList<CustomFieldDropDownItem> dropDownList = this.customField.getDropdown();
        if (dropDownList != null) {
            int size = dropDownList.size();

            // The array holds one more slot than the list, with slot 0 for the placeholder. For
            // example, [Red, Blue] becomes [Select, Red, Blue], and a chosen value of "blue "
            // matches Blue after trimming and ignoring case, giving lastPosition 2. If several
            // entries match, the last one wins. With no match, lastPosition keeps its current
            // value, which is 0 on a fresh instance.
            String[] value = new String[size + 1];
            value[0] = Restring.getString(activity, R.string.select_text);

            for (int i = 0; i < size; i++) {
                String ddValue = dropDownList.get(i).getValue();
                value[i + 1] = ddValue;
                if (chosenValue.trim().equalsIgnoreCase(ddValue.trim())) {
                    lastPosition = i + 1;
                }
            }

            // A mandatory field with no value is flagged as needing an update with an empty
            // updated value.
            if (chosenValue.equalsIgnoreCase("") && customField.isMandatory()) {
                this.customField.setNeedsUpdate(true);
                this.customField.setUpdatedValue("");
            }

            tvDropDownValue.setText(chosenValue.equalsIgnoreCase("") ? Restring.getString(activity, R.string.select_text) : chosenValue);

            // Children are built only for a non-empty value. With an empty value the container
            // keeps whatever it already holds.
            if (!chosenValue.isEmpty())
                setDropDownChildAdapter(chosenValue);

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(activity, R.layout.layout_custom_field_drop_down_list_item, value);

            // In edit-task mode no adapter or listener is attached, so the selection cannot be
            // changed from this view.
            if (isEditTask) {
                llDropDown.setVisibility(View.GONE);
                spnCustomFieldValues.setVisibility(View.GONE);
            } else {
                spnCustomFieldValues.setAdapter(spinnerAdapter);
                // The selection is set to lastPosition before the listener is attached. When
                // Spinner later reports this initial selection, onItemSelected therefore takes its
                // same-position exit and sends no save.
                spnCustomFieldValues.setSelection(lastPosition);
                spnCustomFieldValues.setVisibility(View.VISIBLE);
                spnCustomFieldValues.setOnItemSelectedListener(this);
            }
        } else {
            // Checkbox mode hides the dropdown header and row and shows only the checkbox row.
            rlConditionalCustomFieldHeader.setVisibility(View.GONE);
            rlConditionalCheckboxParent.setVisibility(View.VISIBLE);
            rlDropDownParent.setVisibility(View.GONE);

            if (chosenValue.equalsIgnoreCase("") && customField.isMandatory()) {
                this.customField.setNeedsUpdate(true);
                this.customField.setUpdatedValue("");
            }

            // The value is read again here without removing commas, and it becomes lastData, the
            // baseline that later toggles are compared against.
            chosenValue = Utils.assign(customField.getFleet_data(), customField.getData());
            lastData = chosenValue;

            // Only "true", in any letter case, shows the box checked. Every other value, including
            // an empty one, shows it unchecked and writes "false" into fleet data, data and
            // updated value. The drawable id stored in the tag is what the click handler and the
            // failure rollback read as the current state.
            if (chosenValue.equalsIgnoreCase("true")) {
                ivConditionalCheckbox.setImageResource(R.drawable.custom_field_check_icon);
                ivConditionalCheckbox.setTag(R.drawable.custom_field_check_icon);
                setCheckBoxChildAdapter("true");
            } else {
                setCheckBoxChildAdapter("false");
                ivConditionalCheckbox.setImageResource(R.drawable.custom_field_uncheck_icon);
                ivConditionalCheckbox.setTag(R.drawable.custom_field_uncheck_icon);
                customField.setFleet_data("false");
                customField.setData("false");
                customField.setUpdatedValue("false");
            }

            if (!isEditTask)
                rlConditionalCheckboxParent.setOnClickListener(view -> {
                    boolean checkBoxValue;
                    // The new state is the opposite of the tag, so each tap flips the box before
                    // any save result is known.
                    if (ivConditionalCheckbox.getTag().equals(R.drawable.custom_field_check_icon)) {
                        ivConditionalCheckbox.setTag(R.drawable.custom_field_uncheck_icon);
                        ivConditionalCheckbox.setImageResource(R.drawable.custom_field_uncheck_icon);
                        checkBoxValue = false;
                    } else {
                        ivConditionalCheckbox.setTag(R.drawable.custom_field_check_icon);
                        ivConditionalCheckbox.setImageResource(R.drawable.custom_field_check_icon);
                        checkBoxValue = true;
                    }
                    // needsUpdate becomes true when the new value equals lastData. For example,
                    // with lastData "false", a tap to true sets it to false, and a second tap back
                    // to false sets it to true.
                    this.customField.setNeedsUpdate(lastData.equals(checkBoxValue + ""));
                    this.customField.setUpdatedValue(checkBoxValue + "");
                    // The save starts first. The children are then rebuilt at once for the new
                    // state, and the success or failure callback rebuilds them again.
                    performSaveActionForCheckbox(checkBoxValue);

                    if (checkBoxValue)
                        setCheckBoxChildAdapter("true");
                    else
                        setCheckBoxChildAdapter("false");
                });
        }

        // Both required labels are refreshed from the task. Only one of the two rows is visible in
        // each mode.
        tvConditionalDropdownRequired
                .setVisibility(task.isShowRequired(this.customField, isEditTask) ? View.VISIBLE : View.GONE);
        tvConditionalCheckboxRequired
                .setVisibility(task.isShowRequired(this.customField, isEditTask) ? View.VISIBLE : View.GONE);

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

    /**
     * Local save used when caching is required, either before a request is made or after a failed
     * dropdown request. It writes the value into fleet data, data and updated value, clears
     * needsUpdate, and marks needsSync only when the value differs from lastData. It then
     * timestamps the field, writes the whole task to Realm, refreshes the required labels and
     * rebuilds the dropdown children. Because lastData is set only by the checkbox paths, in
     * dropdown mode it is normally null, so needsSync comes out true.
     */
    private void updateCfAndDb(final String data) {
        customField.setFleet_data(data);
        customField.setData(data);
        customField.setUpdatedValue(data);
        customField.setNeedsUpdate(false);
        customField.setNeedsSync(!data.equals(lastData));
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        RealmOperations.updateRealmDatabase(activity, task);
        tvConditionalDropdownRequired
                .setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        tvConditionalCheckboxRequired
                .setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        setDropDownChildAdapter(data);
    }

    /**
     * this function enables or disables the dropdown and checkbox controls on the basis of the value passed to it
     *
     * @param enable decides whether to enable or disable the controls
     */
    private void enableControls(boolean enable) {
        rlConditionalCheckboxParent.setEnabled(enable);
        rlDropDownParent.setEnabled(enable);
    }

    /**
     * this function is used to get the current status of the update action on this field
     *
     * @return event the current status of the update action
     */
    @Override
    public Constants.ActionEvent getStatus() {
        return event;
    }

    /**
     * this function called when user change value of dropdown
     *
     * @param parent   parent
     * @param view     view
     * @param position contains position of value selected in dropdown list
     * @param id       id
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
        // Position 0 is the placeholder, so choosing it neither saves nor clears the stored value.
        if (position == 0)
            return;

        ArrayList<CustomFieldDropDownItem> dropDownList = customField.getDropdown();

        // fetching selected value from dropdown list of the custom field
        String selectedValue = dropDownList.get(position - 1).getValue();

        // if the user has selected the same option again ,the a quick exit from function will be performed
        if (position == lastPosition) {
            tvDropDownValue.setText(selectedValue);
            return;
        }

        // updating value to show to the user after the api will be called
        performSaveActionForDropDown(selectedValue, position);
        // The children and the label update right away, before the request finishes; on a failure
        // that is not cached, the callback rewrites both.
        setDropDownChildAdapter(selectedValue);
        tvDropDownValue.setText(selectedValue);

        // saving current selected position of drop down
        lastPosition = position;
    }

    /**
     * No handler is needed; the field keeps its last value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * this function called when user change value of dropdown
     *
     * @param data  new value of drop down
     * @param index position of the newly selected value in the drop down
     */
    private void performSaveActionForDropDown(final String data, final int index) {
        // Edit-task mode updates only the in-memory field, without a network call or a Realm
        // write. needsUpdate is true only for an empty value.
        if (isEditTask) {
            customField.setFleet_data(data);
            customField.setData(data);
            customField.setUpdatedValue(data);
            customField.setNeedsUpdate(data.isEmpty());
            vConditionalDropDownProgress.setVisibility(View.GONE);
            vDownArrow.setVisibility(View.VISIBLE);
            rlDropDownParent.setEnabled(true);
            return;
        }

        // When caching is required, the value is saved locally and no request is sent.
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            updateCfAndDb(data);
            return;
        }

        // The arrow is swapped for a progress bar and the row is disabled, so no second selection
        // can start while this request is in flight.
        vDownArrow.setVisibility(View.GONE);
        vConditionalDropDownProgress.setVisibility(View.VISIBLE);
        rlDropDownParent.setEnabled(false);
        event = Constants.ActionEvent.UPDATING;
        // This runs from onItemSelected before that method assigns the new position, so
        // previousPosition holds the old index. For example, moving from 2 to 3 captures 2.
        final int previousPosition = lastPosition;

        CommonParamJson.Builder builder = new CommonParamJson.Builder();
        // Level-specific parameters come from the field itself; the token, job id and current
        // coordinates are added to the same builder.
        builder = customField.getParamsAccordingToLevel(builder, data);
        builder.add("access_token", Dependencies.getAccessToken(activity)).add("job_id", task.getJob_id())
                .add("lat", LocationUtils.getLATITUDE(activity)).add("lng", LocationUtils.getLONGITUDE(activity));

        RestClient.getApiInterface(activity).updateCustomFields(builder.build().getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // On success the value is committed to the field, lastPosition is set to
                        // the new index and the task is written back only if it already exists in
                        // Realm.
                        event = Constants.ActionEvent.SUCCESSFUL;
                        customField.setFleet_data(data);
                        customField.setData(data);
                        customField.setUpdatedValue(data);
                        customField.setNeedsUpdate(data.isEmpty());
                        vConditionalDropDownProgress.setVisibility(View.GONE);
                        vDownArrow.setVisibility(View.VISIBLE);
                        rlDropDownParent.setEnabled(true);
                        lastPosition = index;
                        RealmOperations.updateTaskIfExist(activity, task);
                        tvConditionalDropdownRequired
                                .setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                        tvConditionalCheckboxRequired
                                .setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                        setDropDownChildAdapter(data);
                    }

                    @Override
                    public void failure(APIError error) {
                        event = Constants.ActionEvent.FAILED;
                        // If caching is required for this status code, the value is saved locally
                        // and the event is reported as SUCCESSFUL instead of FAILED.
                        if (AppManager.getInstance().isCachingRequiredForTask(activity, error.getStatusCode())) {
                            updateCfAndDb(data);
                            event = Constants.ActionEvent.SUCCESSFUL;
                        } else {
                            // Otherwise the label reverts to the previous entry. For example, a
                            // previous position of 2 shows dropdown item 1. When the previous
                            // position was 0, the first dropdown entry is shown rather than the
                            // placeholder. The children are then rebuilt from the reverted label
                            // text.
                            lastPosition = previousPosition;
                            if (lastPosition != 0) {
                                tvDropDownValue.setText(customField.getDropdown().get(lastPosition - 1).getValue());
                            } else {
                                tvDropDownValue.setText(customField.getDropdown().get(0).getValue());
                            }
                            setDropDownChildAdapter(tvDropDownValue.getText().toString());
                        }
                        vConditionalDropDownProgress.setVisibility(View.GONE);
                        vDownArrow.setVisibility(View.VISIBLE);
                        rlDropDownParent.setEnabled(true);

                        // If the error body parses and reports the job as removed, the listener
                        // receives the error message.
                        UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                        if (universalPojo != null && activity != null && universalPojo.isJobRemoved())
                            customViewListener.onTaskDeleted(error.getMessage());
                    }
                });
    }

    /**
     * Only the field reference is replaced; nothing is redrawn, so the views keep showing the
     * earlier state until render runs again.
     */
    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    /**
     * @param isChecked sets the value for the parent checkbox
     */
    private void performSaveActionForCheckbox(final boolean isChecked) {
        // The flag becomes the string "true" or "false", which is the form sent to the server and
        // stored in the field.
        final String currentStatus = isChecked + "";

        // Edit-task mode stores the new state in the field and in lastData, and makes no network
        // call or Realm write.
        if (isEditTask) {
            customField.setFleet_data(currentStatus);
            customField.setData(currentStatus);
            customField.setUpdatedValue(currentStatus);
            customField.setNeedsUpdate(false);
            lastData = currentStatus;
            return;
        }

        // When caching is required, the state is saved locally and no request is sent.
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            updateCustomFieldAndUpdateDb(isChecked);
            return;
        }

        // Both rows are disabled and the checkbox icon is replaced by a progress bar until the
        // request returns.
        enableControls(false);
        vConditionalCheckboxProgress.setVisibility(View.VISIBLE);
        ivConditionalCheckbox.setVisibility(View.GONE);
        event = Constants.ActionEvent.UPDATING;

        CommonParamJson.Builder builder = new CommonParamJson.Builder();
        builder = customField.getParamsAccordingToLevel(builder, isChecked + "");
        builder.add("access_token", Dependencies.getAccessToken(activity)).add("job_id", task.getJob_id())
                .add("lat", LocationUtils.getLATITUDE(activity)).add("lng", LocationUtils.getLONGITUDE(activity));
        RestClient.getApiInterface(activity).updateCustomFields(builder.build().getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // On success the field and lastData take the new state, controls are
                        // re-enabled, and the task is written back only if it already exists in
                        // Realm.
                        event = Constants.ActionEvent.SUCCESSFUL;
                        customField.setFleet_data(currentStatus);
                        customField.setData(currentStatus);
                        customField.setUpdatedValue(currentStatus);
                        customField.setNeedsUpdate(false);
                        vConditionalCheckboxProgress.setVisibility(View.GONE);
                        ivConditionalCheckbox.setVisibility(View.VISIBLE);
                        lastData = currentStatus;
                        enableControls(true);
                        tvConditionalCheckboxRequired
                                .setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                        RealmOperations.updateTaskIfExist(activity, task);
                        setCheckBoxChildAdapter(lastData);
                    }

                    @Override
                    public void failure(APIError error) {
                        // Controls are re-enabled in every failure path, before the cache check.
                        enableControls(true);
                        // If caching is required for this status code, the state is saved locally
                        // and reported as SUCCESSFUL.
                        if (AppManager.getInstance().isCachingRequiredForTask(activity, error.getStatusCode())) {
                            event = Constants.ActionEvent.SUCCESSFUL;
                            updateCustomFieldAndUpdateDb(isChecked);
                        } else {
                            event = Constants.ActionEvent.FAILED;
                            // Otherwise the tag and icon flip back, and the updated value and
                            // children are set to the opposite state. For example, a failed check
                            // leaves updated value "false". Fleet data and data are left unchanged
                            // because they were not written before the request.
                            if (ivConditionalCheckbox.getTag().equals(R.drawable.custom_field_check_icon)) {
                                ivConditionalCheckbox.setTag(R.drawable.custom_field_uncheck_icon);
                                ivConditionalCheckbox.setImageResource(R.drawable.custom_field_uncheck_icon);
                            } else {
                                ivConditionalCheckbox.setTag(R.drawable.custom_field_check_icon);
                                ivConditionalCheckbox.setImageResource(R.drawable.custom_field_check_icon);
                            }
                            customField.setUpdatedValue("" + !isChecked);
                            setCheckBoxChildAdapter("" + !isChecked);
                        }
                        vConditionalCheckboxProgress.setVisibility(View.GONE);
                        ivConditionalCheckbox.setVisibility(View.VISIBLE);

                        // If the error body parses and reports the job as removed, the listener
                        // receives the error message.
                        UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                        if (universalPojo != null && activity != null && universalPojo.isJobRemoved())
                            customViewListener.onTaskDeleted(error.getMessage());
                    }
                });
    }

    /**
     * @param lastData last selected item from dropdown
     */
    private boolean setDropDownChildAdapter(String lastData) {
        // Every child item is compared, ignoring case, and the last match wins. With no match the
        // container is cleared. The method returns true whenever the field has child items, even
        // with no match, and returns false with the container untouched when it has none.
        if (Utils.hasData(customField.getChildItemList())) {
            ChildItem matchedItem = null;
            for (ChildItem childItem : customField.getChildItemList()) {
                if (childItem.getValue().equalsIgnoreCase(lastData))
                    matchedItem = childItem;
            }
            if (matchedItem != null)
                setView(matchedItem.getItems(), customField.getLabel(), lastData);
            else
                llConditionalFields.removeAllViews();
            return true;
        }
        return false;
    }

    /**
     * @param lastData last selected item from checkbox
     */
    private void setCheckBoxChildAdapter(String lastData) {
        // Picks child item 0 when its value equals the state, ignoring case, and otherwise item 1.
        // For example, with items [true, false] and state "false", item 1 is used. At least two
        // items are needed whenever the first does not match.
        if (Utils.hasData(customField.getChildItemList())) {
            if (customField.getChildItemList().get(0).getValue().equalsIgnoreCase(lastData))
                setView(customField.getChildItemList().get(0).getItems(), customField.getLabel(), lastData);
            else
                setView(customField.getChildItemList().get(1).getItems(), customField.getLabel(), lastData);
        }
    }

    /**
     * Replaces the dependent fields shown below this field with views for the given child fields.
     *
     * @param conditionFields  child fields belonging to the selected value
     * @param conditionedValue label of this parent field
     * @param enteredValue     value selected in this parent field
     */
    private void setView(ArrayList<CustomField> conditionFields, String conditionedValue, String enteredValue) {
        // The container is cleared first, so a repeated call replaces the children instead of
        // adding to them.
        llConditionalFields.removeAllViews();
        for (CustomField dependencyField : conditionFields) {
            // Every child receives this field, its label and the entered value before isShow is
            // checked, so the show decision can depend on them.
            dependencyField.setConditionalValues(customField, conditionedValue, enteredValue);

            if (dependencyField.isShow()) {
                View view = null;
                // Type names are matched exactly, including case. The conditional types create a
                // new instance of this class, which lets conditions nest to any depth.
                switch (dependencyField.getData_type()) {
                    case "Checkbox":
                        view = new CustomFieldCheckBox(customViewListener).render(dependencyField);
                        break;
                    case "Image":
                        view = new CustomFieldImageView(customViewListener).render(dependencyField);
                        break;
                    case "Audio":
                        view = new CustomFieldAudioView(customViewListener).render(dependencyField);
                        break;
                    case "Document":
                        view = new CustomFieldDocumentView(customViewListener).render(dependencyField);
                        break;
                    case "Barcode":
                    case "Text":
                    case "Email":
                    case "URL":
                    case "Telephone":
                    case "Number":
                        view = new CustomFieldTextView(customViewListener).render(dependencyField);
                        break;
                    case "BarcodeVerification":
                        view = new CustomFieldVerifyBarcodeView(customViewListener).render(dependencyField);
                        break;
                    case "Date":
                    case "Date-Future":
                    case "Datetime-Past":
                    case "Datetime-Future":
                    case "Date-Today":
                    case "Date-Past":
                    case "Date-Time":
                        view = new CustomFieldCalendarView(customViewListener).render(dependencyField);
                        break;
                    case "Dropdown":
                        view = new CustomFieldDropDownView(customViewListener).render(dependencyField);
                        break;
                    case "Conditional-Checkbox":
                    case "Conditional-Dropdown":
                        view = new CustomFieldConditionalView(customViewListener).render(dependencyField);
                        break;
                    default:
                        // An unrecognised type adds no view and has its required value set to "0".
                        dependencyField.setRequired("0");
                        break;
                }
                if (view != null)
                    llConditionalFields.addView(view);
            }
        }
    }

    /**
     * Local checkbox save. needsSync is computed against lastData before lastData is overwritten,
     * so the order matters. For example, lastData "false" with isChecked true sets needsSync to
     * true and then lastData to "true". It then writes the task to Realm and rebuilds the checkbox
     * children.
     */
    private void updateCustomFieldAndUpdateDb(boolean isChecked) {
        String currentStatus = "" + isChecked;
        customField.setFleet_data(currentStatus);
        customField.setData(currentStatus);
        customField.setUpdatedValue(currentStatus);
        customField.setNeedsUpdate(false);
        customField.setNeedsSync(!currentStatus.equals(lastData));
        customField
                .setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        lastData = currentStatus;
        tvConditionalCheckboxRequired
                .setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        RealmOperations.updateRealmDatabase(activity, task);
        setCheckBoxChildAdapter("" + isChecked);
    }
}
