/*
 * Shows a custom field's images as a horizontal strip of rounded thumbnails, each with an upload
 * spinner and an optional delete button. The object passed in must be both an Activity and the
 * CustomViewListener, which supplies the current task and takes delete requests. Tapping a
 * thumbnail opens AddImagesDialog over all of the field's images, starting at the tapped one.
 * Deleting asks for confirmation and is refused while the item is busy.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.R;
import com.obvalin.activities.EditTaskActivity;
import com.obvalin.appdata.Constants;
import com.obvalin.dialog.AddImagesDialog;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.listener.CustomViewListener;
import com.obvalin.model.CustomField;
import com.obvalin.model.ImageListItem;
import com.obvalin.model.Task;
import com.obvalin.utility.Log;
import com.obvalin.utility.PicassoUtils;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class CustomFieldImageAdapter extends RecyclerView.Adapter<CustomFieldImageAdapter.ViewHolder> {

    private String TAG = CustomFieldImageAdapter.class.getName();
    /**
     * Only the reference is kept, so the indices used for viewing and deleting refer to the
     * caller's list.
     */
    private ArrayList<ImageListItem> imagesList;
    private Activity activity;
    private CustomViewListener customViewListener;
    private Task task;
    private final CustomField customField;
    private boolean isEditTask = false;

    public CustomFieldImageAdapter(CustomViewListener customViewListener, ArrayList<ImageListItem> imagesList, CustomField customField) {
        this.imagesList = imagesList;
        this.customViewListener = customViewListener;
        // This cast throws ClassCastException when the listener is not an Activity.
        this.activity = (Activity) customViewListener;
        this.task = customViewListener.getCurrentTask();
        this.customField = customField;
        if(customViewListener instanceof EditTaskActivity){
            this.isEditTask = true;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_scroll_image_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ImageListItem imagePojo = imagesList.get(position);
        // The thumbnail uses the same URL that viewImages passes to the dialog, so the thumbnail
        // and the full view show the same image.
        String imageUrl = Utils.assign(imagePojo.getImageUrl(), imagePojo.getServerUrl());
        // The spinner is shown only for UPLOADING.
        holder.rlProgressBar.setVisibility(imagePojo.getEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);
        PicassoUtils.loadRoundedImage(imageUrl, holder.imgSnapshot);
        // The position captured at bind time becomes the dialog's starting index.
        holder.imgSnapshot.setOnClickListener(v -> {
            viewImages(position);
        });
        // The delete listener exists only for editable fields; the visibility check below uses the
        // same condition.
        if(task.isEditable(customField, isEditTask)) {
            holder.llDeleteImage.setOnClickListener(v -> {
                checkDeleteStatus(position);
            });
        }
        holder.llDeleteImage.setVisibility(task.isEditable(customField, isEditTask) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View snapshotView;
        private ImageView imgSnapshot;
        private RelativeLayout rlProgressBar;
        private LinearLayout llDeleteImage;

        ViewHolder(View view) {
            super(view);
            this.snapshotView = view;
            this.imgSnapshot = this.snapshotView.findViewById(R.id.imgSnapshot);
            this.rlProgressBar = this.snapshotView.findViewById(R.id.rlProgress);
            this.llDeleteImage = this.snapshotView.findViewById(R.id.llDeleteImage);
        }
    }

    /**
     * Builds two parallel lists in which index i holds item i's URL and caption, so selectedImage
     * opens the dialog on the tapped image.
     */
    private void viewImages(int selectedImage) {
        ArrayList<String> imagesUrlArray = new ArrayList<>();
        ArrayList<String> captionsArray = new ArrayList<>();
        for (ImageListItem imagePojo : imagesList) {
            // The same local-then-server choice as the thumbnail, so an item with only a server URL
            // shows here too.
            imagesUrlArray.add(Utils.assign(imagePojo.getImageUrl(), imagePojo.getServerUrl()));
            captionsArray.add(imagePojo.getCaption());
        }
        new AddImagesDialog.Builder(activity).images(imagesUrlArray).caption(captionsArray).title("Images").position(selectedImage).build().show();
    }

    private void checkDeleteStatus(final int position) {
        ImageListItem imagePojo = imagesList.get(position);
        // The event's own message is reused with its dots removed. For example, if getMessage
        // returned "Uploading...", the snackbar would read "Please wait: Uploading is in
        // progress...".
        if (!imagePojo.getEvent().isIdle()) {
            String message = "Please wait: " + imagePojo.getEvent().getMessage(activity).replace("...","")
                    + " is in progress...";
            Utils.snackBar(activity, message, activity.getWindow().getDecorView(), 2);
            return;
        }
        switch (imagePojo.getEvent()) {
            case UPLOAD_FAILED:
            case UPLOAD_SUCCESS:
            case IDLE:
                break;
            case UPLOADING:
            case DELETING:
            default:
        }
        // Only the positive button triggers deletion; the negative button does nothing.
        new OptionsDialog.Builder(activity).
                message(R.string.delete_this_image_text).listener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int dialogId, Bundle bundle) {
                // The field is set before deleteCustomFieldImage so the listener has it when the
                // position arrives.
                customViewListener.setCustomFieldPosition(customField);
                customViewListener.deleteCustomFieldImage(position);
                Log.e(TAG, "Position :: "+ position);
            }

            @Override
            public void performNegativeAction(int dialogId, Bundle bundle) {}
        }).build().show();
    }
}
