/*
 * Renders an image custom field as a horizontal list and deletes images from it. render parses the
 * field's JSON URL list into ImageListItem entries, attaches captions by URL and hands the same
 * list to CustomFieldImageAdapter. deleteImage removes an entry from that list, then either
 * records the delete locally or calls the update endpoint, and onDeleted writes the remaining URLs
 * back into the field and the local store. render must run before deleteImage, which needs the
 * adapter and field it sets.
 */
package com.obvalin.customview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.R;
import com.obvalin.activities.EditTaskActivity;
import com.obvalin.adapter.CustomFieldImageAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Restring;
import com.obvalin.database.RealmOperations;
import com.obvalin.listener.CustomViewListener;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.Caption;
import com.obvalin.model.CustomField;
import com.obvalin.model.ImageListItem;
import com.obvalin.model.Task;
import com.obvalin.model.UniversalPojo;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParamJson;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

/**
 * Lists an image field's images (its data is a JSON array of URLs, captions matched by URL) and
 * deletes one on the server, or in the local queue when offline.
 */
public class CustomFieldImageView implements CustomField.Listener {

    private View view;
    private RecyclerView rvImages;
    private ArrayList<ImageListItem> imagesList = new ArrayList<>();
    private CustomFieldImageAdapter customFieldImageAdapter;
    private LinearLayout llImages;
    private TextView tvCustomFieldLabel, tvRequired;
    private CustomField customField;
    private Task task;
    private Activity activity;
    private CustomViewListener customViewListener;
    private boolean isEditTask;

    public CustomFieldImageView(CustomViewListener customViewListener) {
        // The listener must be an Activity or this cast throws ClassCastException; being an
        // EditTaskActivity changes how isShowRequired decides the required mark.
        activity = (Activity) customViewListener;
        this.customViewListener = customViewListener;
        isEditTask = customViewListener instanceof EditTaskActivity;
        task = customViewListener.getCurrentTask();
        // Inflated with a null parent, so layout params come from whatever container later adds
        // getItemView.
        view = LayoutInflater.from(activity).inflate(R.layout.layout_custom_field_image, null);
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        tvRequired = view.findViewById(R.id.tvRequired);
        tvRequired.setText(Restring.getString(activity, R.string.required));
        llImages = view.findViewById(R.id.llImages);
        rvImages = view.findViewById(R.id.rvImages);
        rvImages.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
    }

    @Override
    public View render(CustomField customField) {
        this.customField = customField;
        customField.setListener(this);
        // Fleet data is passed over only when it is exactly "[]", so an empty fleet list does not
        // hide images held in data; otherwise Utils.assign chooses between the two.
        String data = "[]".equals(customField.getFleet_data()) ? customField.getData() : Utils.assign(customField.getFleet_data(), customField.getData());
        // Gson returns null for an empty string, which the null check below covers; text that is
        // not a JSON string array throws JsonSyntaxException.
        ArrayList<String> urls = new Gson().fromJson(data, new TypeToken<ArrayList<String>>() {
        }.getType());
        imagesList = new ArrayList<>();
        if (urls != null) {
            for (String url : urls) {
                ImageListItem item = new ImageListItem(url);
                // Every item starts as LOADING, which isProcessing treats as idle, so getStatus
                // reports SUCCESSFULLY_UPLOADED for a freshly rendered list.
                item.setEvent(Constants.ActionEvent.LOADING);
                if (customField.getCaption() != null) {
                    for (Caption caption : customField.getCaption()) {
                        // Only the first caption whose image_url equals the URL is used; URLs
                        // without one keep no caption.
                        if (url.equals(caption.getImage_url())) {
                            item.setCaption(caption.getCaption_data());
                            break;
                        }
                    }
                }
                imagesList.add(item);
            }
        }
        tvCustomFieldLabel.setText(customField.getLabelName(activity));
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        llImages.setVisibility(imagesList.isEmpty() ? View.GONE : View.VISIBLE);
        customFieldImageAdapter = new CustomFieldImageAdapter(customViewListener, imagesList, customField);
        rvImages.setAdapter(customFieldImageAdapter);
        return view;
    }

    /**
     * Removes the image at the position from the list at once, then on the server ("status"
     * delete), or queues the delete when the task is cached offline.
     */
    public void deleteImage(final int position) {
        // Returns with nothing removed when the device is offline and the offline_caching
        // preference is off, since the delete could not be recorded for later.
        if (!AppManager.getInstance().isNetworkOrCacheEnableForTask(activity))
            return;
        // Prefers the server URL over the local path, and reads it before removal because the item
        // leaves the list next.
        final String url = Utils.assign(imagesList.get(position).getServerUrl(), imagesList.get(position).getImageUrl());
        // The adapter shares this list, so the image disappears before the server answers, and a
        // failed request does not put it back.
        imagesList.remove(position);
        customFieldImageAdapter.notifyDataSetChanged();
        llImages.setVisibility(imagesList.isEmpty() ? View.GONE : View.VISIBLE);
        // Offline, the delete goes straight to onDeleted with cached true, which saves the whole
        // task through updateRealmDatabase.
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            onDeleted(url, true);
            return;
        }
        // getParamsAccordingToLevel adds the field's own keys for this URL; the common keys and
        // the "delete" status follow.
        CommonParamJson.Builder builder = customField.getParamsAccordingToLevel(new CommonParamJson.Builder(), url);
        builder.add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", task.getJob_id())
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("status", "delete")
                .add("lng", LocationUtils.getLONGITUDE(activity));
        RestClient.getApiInterface(activity).updateCustomFields(builder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                onDeleted(url, false);
            }

            @Override
            public void failure(APIError error) {
                // Status NO_INTERNET_CONNECTION (0) means the call never reached the server, so
                // the delete is recorded as if offline; any other error leaves the field's data
                // unchanged.
                if (AppManager.getInstance().isCachingRequiredForTask(activity, error.getStatusCode()))
                    onDeleted(url, true);
                UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                // A response marking the job as removed is passed to the listener whatever the
                // status code was.
                if (universalPojo != null && universalPojo.isJobRemoved())
                    customViewListener.onTaskDeleted(error.getMessage());
            }
        });
    }

    /** Writes the remaining list into the field and records the delete in the local store. */
    private void onDeleted(String url, boolean cached) {
        ArrayList<String> images = new ArrayList<>();
        for (ImageListItem item : imagesList)
            images.add(Utils.assign(item.getServerUrl(), item.getImageUrl()));
        // An empty list is stored as an empty string, not "[]"; Gson parses that to null, so a
        // later render shows no images.
        String data = images.isEmpty() ? "" : new Gson().toJson(images);
        customField.setFleet_data(data);
        customField.setData(data);
        RealmOperations.deleteImage(activity, url, customField, "delete", Utils.assign(task.getJob_id()), url);
        // After a server success updateTaskIfExist runs instead of updateRealmDatabase, which is
        // kept for deletes made without the server.
        if (cached)
            RealmOperations.updateRealmDatabase(activity, task);
        else
            RealmOperations.updateTaskIfExist(activity, task);
        // Recomputed because the field's data has just changed, and the required mark depends on
        // the field.
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
    }

    @Override
    public Constants.ActionEvent getStatus() {
        // NONE for no images; otherwise the first busy item's event, else SUCCESSFULLY_UPLOADED,
        // e.g. items LOADING then UPLOADING give UPLOADING.
        if (imagesList.isEmpty())
            return Constants.ActionEvent.NONE;
        for (ImageListItem item : imagesList)
            if (item.getEvent().isProcessing())
                return item.getEvent();
        return Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
    }

    @Override
    public void reflect(CustomField customField) {
        // Only swaps the field reference; the list and labels keep what the last render showed.
        this.customField = customField;
    }

    @Override
    public View getItemView() {
        return view;
    }

    @Override
    public Object getView() {
        return this;
    }
}
