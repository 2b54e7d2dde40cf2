/*
 * Shows a task's document-attachment custom field, letting the user pick a file, upload it and
 * remove attached ones. render parses the field's stored value into imagesList and shows it in a
 * horizontal RecyclerView. uploadCustomFieldDocument adds an item, then either caches it in Realm
 * or uploads it and reports the URL through apiUpdateDocumentField. deleteDocument removes an item
 * and tells the server or the cache. imagesList is the shared state: after each add or remove,
 * updateCustomField writes it back into both data and fleet_data as a JSON array. render must run
 * before upload or delete, because it sets customField, which they read.
 */
package com.obvalin.customview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.R;
import com.obvalin.activities.EditTaskActivity;
import com.obvalin.adapter.CustomFieldDocumentAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Restring;
import com.obvalin.database.RealmOperations;
import com.obvalin.listener.AWSUploadListener;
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
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serves as the CustomField.Listener of one field: render builds its view, getStatus reports
 * progress across its items and reflect swaps in a new field object.
 */
public class CustomFieldDocumentView implements CustomField.Listener {

    private final String TAG = CustomFieldDocumentView.class.getSimpleName();

    private View view;
    private RecyclerView rvAddedImages;
    /**
     * The adapter holds this same list instance, so every add or remove here needs a matching
     * notify call. Its order is the order written to the field's JSON array.
     */
    private ArrayList<ImageListItem> imagesList;
    private RelativeLayout rlAddImages;
    private CustomFieldDocumentAdapter customFieldDocumentAdapter;
    private LinearLayout llImages;
    private TextView tvCustomFieldLabel, tvRequired;
    private CustomField customField;
    private Task task;
    private Activity activity;
    private CustomViewListener customViewListener;
    /**
     * Set when the host is EditTaskActivity, and passed to task.isShowRequired and task.isEditable
     * so those checks can tell edit mode apart.
     */
    private boolean isEditTask = false;


    /**
     * The listener must also be an Activity, or the cast throws ClassCastException. A null
     * listener returns early and leaves every view null, so render would then fail.
     */
    public CustomFieldDocumentView(CustomViewListener customViewListener) {
        activity = (Activity) customViewListener;
        if (activity == null) return;
        this.customViewListener = customViewListener;
        if (customViewListener instanceof EditTaskActivity)
            isEditTask = true;
        task = customViewListener.getCurrentTask();
        view = LayoutInflater.from(activity).inflate(R.layout.layout_custom_field_document, null);
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        tvRequired = view.findViewById(R.id.tvRequired);
        tvRequired.setText(Restring.getString(activity, R.string.required));
        rlAddImages = view.findViewById(R.id.rlAddImages);
        llImages = view.findViewById(R.id.llImages);
        rvAddedImages = view.findViewById(R.id.rvImages);
        // Items are laid out horizontally, in a single row.
        rvAddedImages.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        imagesList = new ArrayList<>();
    }

    /**
     * render stores the field and registers itself as its listener. It picks fleet_data or data as
     * the source and parses it into paths, marking each as LOADING with any matching caption. It
     * then sets up the add button and creates the adapter only when there are items. Each call
     * replaces imagesList with a new list.
     */
    @Override
    public View render(CustomField customField) {
        this.customField = customField;
        this.customField.setListener(this);
        String fleet_data;
        // fleet_data wins unless it is null, empty or the literal "[]". For example, fleet_data
        // "[]" with data "[\"a.pdf\"]" falls back to data.
        if (this.customField.getFleet_data() != null && !this.customField.getFleet_data().isEmpty() && !this.customField.getFleet_data().equalsIgnoreCase("[]")) {
            fleet_data = this.customField.getFleet_data();
        } else {
            fleet_data = this.customField.getData();
        }
        ArrayList<String> imagePath = null;
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        tvCustomFieldLabel.setText(this.customField.getLabelName(activity));

        try {
            // A value that is not a valid JSON string array throws here and is handled by hand
            // below. A null source makes Gson return null, which leaves the list empty.
            imagePath = new Gson().fromJson(fleet_data, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            fleet_data = Utils.assign(fleet_data);
            // Bracketed text has every '[' and ']' stripped and is then split on commas, so
            // "[x,y]" gives "x" and "y". Spaces after commas are kept. Any other value becomes a
            // single entry.
            if (!Utils.isEmpty(fleet_data) && fleet_data.charAt(0) == '[') {
                imagePath = new ArrayList<>(Arrays.asList(fleet_data.replaceAll("[\\[\\]]", "").split(",")));
            } else {
                imagePath = new ArrayList<>();
                imagePath.add(fleet_data);
            }
        }
        Log.e(TAG, "fleet_data: " + fleet_data);
        imagesList = new ArrayList<>();
        if (imagePath != null) {
            for (String imgUrl : imagePath) {
                ImageListItem customFieldImage = new ImageListItem(imgUrl);
                customFieldImage.setEvent(Constants.ActionEvent.LOADING);
                if (this.customField.getCaption() != null) {
                    for (Caption caption : this.customField.getCaption()) {
                        // Captions are matched by exact URL, and the first match wins.
                        if (caption.getImage_url().equals(imgUrl)) {
                            customFieldImage.setCaption(caption.getCaption_data());
                            break;
                        }
                    }
                }
                imagesList.add(customFieldImage);
            }
        }
        // Nothing happens until the storage permission check returns true. The field is recorded
        // on the listener before the picker opens, so the result for request code 546 can be
        // routed back to this field. The picker accepts any type and a single file.
        View.OnClickListener onClickListener = v -> {
            if (checkPermission()) {
                customViewListener.setCustomFieldPosition(this.customField);
                Intent intent = new Intent();
                intent.setType("*/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // EXTRA_ALLOW_MULTIPLE exists only from API 18, so it is added only there.
                if (Build.VERSION.SDK_INT >= 18)
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                activity.startActivityForResult(intent, 546);
            }
        };

        // The add button shows only when the task says this field is editable, so a read-only
        // field can still show its list.
        rlAddImages.setVisibility(task.isEditable(this.customField, isEditTask) ? View.VISIBLE : View.GONE);
        Utils.setOnClickListener(onClickListener, rlAddImages);
        // With no items the adapter stays unset, and uploadCustomFieldDocument creates it on the
        // first add.
        if (imagesList.size() > 0) {
            llImages.setVisibility(View.VISIBLE);
            customFieldDocumentAdapter = new CustomFieldDocumentAdapter(customViewListener, imagesList, this.customField);
            rvAddedImages.setAdapter(customFieldDocumentAdapter);
        }
        return view;
    }

    /**
     * Size limit in kilobytes as read by isFileSizeValid: a 5999.9 KB file passes and a 6000 KB
     * file is rejected.
     */
    private static final long DOC_SIZE=6000;
    private boolean isFileSizeValid(File file){
        double value= Utils.getFileSizeinKB(file);
        return value < DOC_SIZE;
    }

    /**
     * Rejects files at or over DOC_SIZE kilobytes and stops when neither network nor cache is
     * available. It then adds an UPLOADING item at the end of the list and writes the field at
     * once, so the local path is stored while the upload runs. In caching mode no upload happens.
     */
    public void uploadCustomFieldDocument(final String path, final String name) {
        final File imageFile = new File(path);
        if (!isFileSizeValid(imageFile)) {
            Utils.snackBar(activity, activity.getString(R.string.file_size_is_too_large));
            return;
        }
        if (!AppManager.getInstance().isNetworkOrCacheEnableForTask(activity))
            return;
        // An empty list means any adapter may be bound to a list from an earlier render. Dropping
        // it makes the branch below build a fresh adapter over the current list.
        if (imagesList.size() == 0)
            customFieldDocumentAdapter = null;
        final ImageListItem imageListItem = new ImageListItem(path);
        imageListItem.setEvent(Constants.ActionEvent.UPLOADING);
        // This is the item's index at insertion. apiUpdateDocumentField looks it up again before
        // it uses it.
        imageListItem.setPosition(imagesList.size());
        imageListItem.setCaption(name);
        imagesList.add(imageListItem);
        llImages.setVisibility(View.VISIBLE);
        if (customFieldDocumentAdapter != null) {
            customFieldDocumentAdapter.notifyItemInserted(imagesList.size() - 1);
            rvAddedImages.smoothScrollToPosition(imagesList.size() - 1);
        } else {
            customFieldDocumentAdapter = new CustomFieldDocumentAdapter(customViewListener, imagesList, customField);
            rvAddedImages.setAdapter(customFieldDocumentAdapter);
        }
        updateCustomField();

        String imgUrl = imageListItem.getImageUrl();
        File file = new File(imgUrl);
        // If no file exists at the path, an empty file is created. A failure is only printed, and
        // the upload still goes ahead.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        final String fileName = file.getName();
        final String fileType = Utils.getMimeType(imgUrl);
        // Caption sent to the server: local path, file name and mime type joined by "&&"
        String caption = imageListItem.getImageUrl() + "&&" + fileName + "&&" + fileType;
        // In caching mode the item is saved locally with its local path, and there is no upload.
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            cacheUpdateDocumentField(imageListItem, imgUrl, caption);
        } else {
            // The file goes to the "task_docs" destination. The URL returned on success is what
            // the server receives as custom_url.
            AppManager.getInstance().updateImage(activity, imgUrl, "task_docs", new AWSUploadListener() {
                @Override
                public void onUploaded(String url) {
                    apiUpdateDocumentField(imageListItem, url, caption);
                }

                @Override
                public void onError(String message) {
                    // Caching is checked again on error. When it applies, the item is kept and
                    // cached instead of being removed.
                    if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
                        cacheUpdateDocumentField(imageListItem, imgUrl, caption);
                    } else {
                        // As when the server refuses it, a failed upload is dropped from the list.
                        imagesList.remove(imageListItem);
                        customFieldDocumentAdapter.notifyDataSetChanged();
                        imageListItem.setEvent(Constants.ActionEvent.FAILED);
                        updateCustomField();
                        Utils.snackBar(activity, message);
                    }
                }
            });
        }
    }

    /**
     * Posts the uploaded URL with is_doc=1 and the "&&"-joined caption, on top of the field's
     * level-specific parameters. On success the item becomes SUCCESSFULLY_UPLOADED and holds the
     * server URL, and the field and task are persisted. On failure the item is either cached or
     * removed.
     */
    private void apiUpdateDocumentField(ImageListItem imageListItem, String url, String caption) {
        CommonParamJson.Builder builder = new CommonParamJson.Builder();
        builder = customField.getParamsAccordingToLevel(builder, "");
        builder.add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", task.getJob_id())
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .add("custom_url", url)
                .add("is_doc", 1)
                .add("caption", caption);
        RestClient.getApiInterface(activity).updateCustomFields(builder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                imageListItem.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                customField.setNeedsUpdate(false);
                imageListItem.setServerUrl(url);
                imageListItem.setCaption(caption);
                // The position is found again, as an earlier item may have been removed while this
                // upload was running.
                imageListItem.setPosition(imagesList.indexOf(imageListItem));
                imagesList.set(imageListItem.getPosition(), imageListItem);
                customFieldDocumentAdapter.notifyItemChanged(imageListItem.getPosition());
                // This rewrites the field from the list after the server URL is set on the item,
                // so the stored array now uses that entry.
                updateCustomField();
                RealmOperations.updateTaskIfExist(activity, task);
                tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);

            }

            @Override
            public void failure(APIError error) {
                // Whether to cache depends on the status code. The cached path is the uploaded URL
                // here, not the local file path.
                if (AppManager.getInstance().isCachingRequiredForTask(activity, error.getStatusCode())) {
                    cacheUpdateDocumentField(imageListItem, url, caption);
                } else {
                    imageListItem.setEvent(Constants.ActionEvent.FAILED);
                    imagesList.remove(imageListItem);
                    updateCustomField();
                    Log.e(TAG, "Document List Size :: " + imagesList.size());
                    customFieldDocumentAdapter.notifyDataSetChanged();
                    Utils.snackBar(activity, error.getMessage());
                }
                tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                // The job-removed check runs whichever branch was taken, and it can hand control
                // to the listener's onTaskDeleted.
                UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                if (universalPojo != null && activity != null && universalPojo.isJobRemoved())
                    customViewListener.onTaskDeleted(error.getMessage());
            }
        });
    }


    /**
     * Marks the item uploaded without a server call. It saves the task and queues a
     * "custom_field_doc_added" image record in Realm with the given path and caption, then
     * rewrites the field. The list entry keeps no server URL, so the field stores the path it was
     * given.
     */
    private void cacheUpdateDocumentField(ImageListItem imageListItem, String imgUrl, String caption) {
        imageListItem.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
        customFieldDocumentAdapter.notifyDataSetChanged();
        customField.setNeedsUpdate(false);
        RealmOperations.updateRealmDatabase(activity, task);
        imageListItem.setCaption(caption);
        RealmOperations.insertImage(activity, customField, "custom_field_doc_added", task.getJob_id(), imgUrl, "", caption);
        updateCustomField();
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
    }

    /**
     * Scans the items in order and stops at the first event whose isProcessing is true. An empty
     * or null list gives NONE, and a list with no processing event gives SUCCESSFULLY_UPLOADED.
     * For example, [SUCCESSFULLY_UPLOADED, UPLOADING] returns UPLOADING.
     */
    @Override
    public Constants.ActionEvent getStatus() {
        if (imagesList == null)
            return Constants.ActionEvent.NONE;
        if (imagesList.isEmpty())
            return Constants.ActionEvent.NONE;
        Constants.ActionEvent event = null;
        for (ImageListItem imageListItem : imagesList) {
            event = imageListItem.getEvent();
            if (event.isProcessing()) {
                break;
            }
        }
        if (event.isProcessing()) {
            return event;
        } else {
            return Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
        }
    }

    /**
     * Only the reference changes. The list, the adapter and the listener registration stay as
     * render left them.
     */
    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    /**
     * Removes the item from the list before any server reply. If neither network nor cache is
     * available, nothing changes. The URL to delete is taken before the removal, while the index
     * is still valid.
     */
    public void deleteDocument(final int position) {
        if (!AppManager.getInstance().isNetworkOrCacheEnableForTask(activity))
            return;
        // The server URL and the local path both go to Utils.assign, and its result is what gets
        // deleted and logged.
        final String finalServerUrl = Utils.assign(imagesList.get(position).getServerUrl(), imagesList.get(position).getImageUrl());
        Log.e(TAG, "server url :: " + finalServerUrl);
        imagesList.remove(position);
        customFieldDocumentAdapter.notifyDataSetChanged();
        // When the last item goes, the list is hidden and the required marker is refreshed.
        if (imagesList.size() <= 0) {
            llImages.setVisibility(View.GONE);
            tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        }
        // In caching mode an empty list clears data and fleet_data to "" rather than "[]". render
        // treats both the same, since an empty fleet_data also falls back to data.
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            if (imagesList.size() > 0) {
                updateCustomField();
            } else {
                customField.setData("");
                customField.setFleet_data("");
            }
            RealmOperations.updateRealmDatabase(activity, task);
            RealmOperations.deleteImage(activity, finalServerUrl, customField, "delete", Utils.assign(task.getJob_id()), finalServerUrl);
            tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
            return;
        }
        CommonParamJson.Builder builder = new CommonParamJson.Builder();
        builder = customField.getParamsAccordingToLevel(builder, finalServerUrl);
        builder.add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", task.getJob_id())
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("status", "delete")
                .add("lng", LocationUtils.getLONGITUDE(activity));
        RestClient.getApiInterface(activity).updateCustomFields(builder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The field is rewritten only after the server accepts the delete, and the Realm
                // image record is removed too.
                if (imagesList.size() > 0) {
                    updateCustomField();
                } else {
                    customField.setFleet_data("");
                    customField.setData("");
                }
                RealmOperations.deleteImage(activity, finalServerUrl, customField, "delete", Utils.assign(task.getJob_id()), finalServerUrl);
                RealmOperations.updateTaskIfExist(activity, task);
                tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void failure(APIError error) {
                // When caching applies, the delete is recorded locally as on success. Otherwise
                // the item stays out of the list and only the checks below run.
                if (AppManager.getInstance().isCachingRequiredForTask(activity, error.getStatusCode())) {
                    if (imagesList.size() > 0) {
                        updateCustomField();
                    } else {
                        customField.setFleet_data("");
                        customField.setData("");
                    }
                    RealmOperations.deleteImage(activity, finalServerUrl, customField, "delete", Utils.assign(task.getJob_id()), finalServerUrl);
                    RealmOperations.updateRealmDatabase(activity, task);
                }
                UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                if (universalPojo != null && activity != null && universalPojo.isJobRemoved())
                    customViewListener.onTaskDeleted(error.getMessage());
                tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * Builds a JSON array with one entry per item, in list order, from each item's server URL and
     * local path through Utils.assign. It writes the same string to both fleet_data and data, so
     * render reads it back whichever one it picks.
     */
    private void updateCustomField() {
        ArrayList<String> images = new ArrayList<>();
        for (ImageListItem item : imagesList) {
            images.add(Utils.assign(item.getServerUrl(), item.getImageUrl()));
        }
        String data = new Gson().toJson(images, new TypeToken<ArrayList<String>>() {
        }.getType());
        customField.setFleet_data(data);
        customField.setData(data);
    }

    /**
     * Asks for read and write external storage with request code 9. The picker opens only when
     * this returns true.
     */
    private boolean checkPermission() {
        String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return AppManager.getInstance().askUserToGrantPermission(activity, permission, null, 9);
    }

    /**
     * Returns the view inflated in the constructor. render fills in this same instance rather than
     * creating a new one.
     */
    @Override
    public View getItemView() {
        return view;
    }

    /**
     * Returns this object itself, not an Android View.
     */
    @Override
    public Object getView() {
        return this;
    }
}
