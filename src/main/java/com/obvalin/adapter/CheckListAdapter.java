/*
 * Shows the checklist items of one custom field and toggles them on tap. Rows of an editable field
 * get a click listener; in edit mode a toggle only changes the shared item list, otherwise the
 * whole list is sent as JSON through updateCustomFields with the token, job id and location. The
 * isUpdating flag blocks further toggles until the answer arrives; success copies the JSON into
 * the field's data and fleet data, and failure flips the item back and redraws it.
 */
package com.obvalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvalin.R;
import com.obvalin.activities.CheckListActivity;
import com.obvalin.appdata.Dependencies;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.CustomField;
import com.obvalin.model.CustomFieldCheckListItem;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParamJson;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;

import java.util.ArrayList;

/**
 * The items of a checklist field. A tap ticks or unticks an item of an editable field: outside
 * edit mode the whole list is saved to the server, and a failed save puts the tick back.
 */
public class CheckListAdapter extends RecyclerView.Adapter<CheckListAdapter.ViewHolder> {

    private final CheckListActivity activity;
    private final ArrayList<CustomFieldCheckListItem> items;
    private final boolean isEditTask;
    private final CustomField customField;
    /**
     * Set while a request runs and cleared in both answers; taps made meanwhile are dropped.
     */
    private boolean isUpdating;

    public CheckListAdapter(CheckListActivity activity, ArrayList<CustomFieldCheckListItem> items, boolean isEditTask, CustomField customField) {
        this.activity = activity;
        this.items = items;
        this.isEditTask = isEditTask;
        this.customField = customField;
    }

    /** True while a save runs. */
    public boolean getStatus() {
        return isUpdating;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_check_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CustomFieldCheckListItem item = items.get(position);
        holder.tvCheckListText.setText(item.getText());
        holder.ivCheckListItem.setImageResource(item.isChecked() ? R.drawable.custom_field_check_icon : R.drawable.custom_field_uncheck_icon);
        // A row of a field that is not editable gets no listener at this bind.
        if (activity.getCurrentTask().isEditable(customField, isEditTask))
            holder.itemView.setOnClickListener(v -> toggle(holder.getAdapterPosition()));
    }

    /**
     * For example, an unticked item at position 2 is ticked and redrawn at once; the list is then
     * sent with it ticked, and if the request fails it is unticked and redrawn again.
     */
    private void toggle(int position) {
        if (isUpdating)
            return;
        CustomFieldCheckListItem item = items.get(position);
        item.setChecked(!item.isChecked());
        notifyItemChanged(position);
        if (isEditTask)
            return;
        isUpdating = true;
        // The JSON is taken after the flip, so it carries the new state; the same string is stored
        // on success.
        String json = new Gson().toJson(items);
        // The field first adds its own parameters for its level; the shared ones follow.
        CommonParamJson.Builder builder = customField.getParamsAccordingToLevel(new CommonParamJson.Builder(), json);
        builder.add("access_token", Dependencies.getAccessToken(activity)).add("job_id", activity.getCurrentTask().getJob_id())
                .add("lat", LocationUtils.getLATITUDE(activity)).add("lng", LocationUtils.getLONGITUDE(activity));
        RestClient.getApiInterface(activity).updateCustomFields(builder.build().getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                    @Override
                    protected void success(CommonResponse commonResponse) {
                        isUpdating = false;
                        customField.setData(json);
                        customField.setFleet_data(json);
                    }

                    @Override
                    protected void failure(APIError error) {
                        isUpdating = false;
                        // The item and position captured before the request are reused, so the
                        // same row is reverted.
                        item.setChecked(!item.isChecked());
                        notifyItemChanged(position);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the tick icon and the text of one row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivCheckListItem;
        private final TextView tvCheckListText;

        ViewHolder(View view) {
            super(view);
            ivCheckListItem = view.findViewById(R.id.ivCheckListItem);
            tvCheckListText = view.findViewById(R.id.tvCheckListText);
        }
    }
}
