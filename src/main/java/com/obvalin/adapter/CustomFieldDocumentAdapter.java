/*
 * Shows a custom field's attached documents as a horizontal strip of items, each with a file name,
 * an image preview or type icon, an upload spinner and an optional delete button. The object
 * passed in must be both an Activity and the CustomViewListener. It supplies the current task and
 * receives delete requests through setCustomFieldPosition followed by deleteCustomFieldDocument.
 * Binding takes each item's name and MIME type from its caption text or URL. Tapping an item opens
 * it with ACTION_VIEW, from local storage when that path exists and from its URL otherwise.
 * Deletion is offered only when the task reports the field editable, and it is refused while the
 * item is busy.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.R;
import com.obvalin.activities.EditTaskActivity;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Restring;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.listener.CustomViewListener;
import com.obvalin.model.CustomField;
import com.obvalin.model.ImageListItem;
import com.obvalin.model.Task;
import com.obvalin.utility.Log;
import com.obvalin.utility.PicassoUtils;
import com.obvalin.utility.Utils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

public class CustomFieldDocumentAdapter extends RecyclerView.Adapter<CustomFieldDocumentAdapter.ViewHolder> {

    private String TAG = CustomFieldDocumentAdapter.class.getName();
    /**
     * Only the reference is stored, so the positions later handed to the listener index into the
     * caller's own list.
     */
    private ArrayList<ImageListItem> mDocumentsList;
    private Activity activity;
    private CustomViewListener customViewListener;
    private Task task;
    private final CustomField customField;
    private boolean isEditTask = false;

    public CustomFieldDocumentAdapter(CustomViewListener customViewListener, ArrayList<ImageListItem> mDocumentsList, CustomField customField) {
        this.mDocumentsList = mDocumentsList;
        // The listener is cast to Activity, so construction throws ClassCastException when it is
        // not one.
        this.activity = (Activity) customViewListener;
        this.customViewListener = customViewListener;
        // The task reference is read once here, so a later replacement of the listener's current
        // task is not seen by this adapter.
        this.task = customViewListener.getCurrentTask();
        this.customField = customField;
        // Passed on to task.isEditable so editability can differ between the edit screen and other
        // screens.
        if(customViewListener instanceof EditTaskActivity){
            this.isEditTask = true;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_scroll_document_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ImageListItem imagePojo = mDocumentsList.get(holder.getAdapterPosition());
        String imageUrl = imagePojo.getImageUrl();
        // The spinner shows only for UPLOADING; every other event hides it, and that same
        // visibility then decides whether the name label is set.
        holder.rlProgressBar.setVisibility(imagePojo.getEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);
        String name ="";
        String mimeType = "";
        // caption text holds "path&&name&&mimeType"
        if(imagePojo.getCaptionText()!=null && !imagePojo.getCaptionText().isEmpty()){
            // The caption must have at least three parts. For example,
            // "/sdcard/a.pdf&&a.pdf&&application/pdf" gives the name "a.pdf" and the type
            // "application/pdf".
            String[] captionArray = imagePojo.getCaptionText().split("&&");
            name = captionArray[1];
            mimeType = captionArray[2];
        }else if(imagePojo.getImageUrl()!=null && !imagePojo.getImageUrl().isEmpty()){
            // Without a caption, the type is looked up from the URL's extension. The lookup
            // returns null for an unknown extension, and the null check below handles that case.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(Utils.fileExt(imagePojo.getImageUrl()));
        }

        Log.e(TAG, name);
        // The name is written only while the item is not uploading.
        if(holder.rlProgressBar.getVisibility()!=View.VISIBLE) {
            if (!name.isEmpty())
                holder.tvName.setText(name);
            else {
                // Falls back to the text after the last slash. For example, "/files/2/report.pdf"
                // shows "report.pdf"; a URL with no slash leaves the label untouched.
                String img = imagePojo.getImageUrl();
                if (img != null && !img.isEmpty()) {
                    if (img.contains("/")) {
                        int indexFrom = img.lastIndexOf("/");
                        if (indexFrom > -1) {
                            name = img.substring((indexFrom + 1));
                            holder.tvName.setText(name);
                        }
                    }
                }
            }
        }
        // The placeholder is set first because holders are reused and an image load may finish
        // later.
        holder.imgSnapshot.setImageResource(R.mipmap.image_placeholder);
        if(mimeType!=null) {
            // JPEG and PNG types get a rounded preview loaded from the URL, known document types
            // get a fixed icon, and anything else keeps the placeholder.
            switch (mimeType) {
                case "image/jpeg":
                case "image/png":
                case "image/pjpeg":
                    PicassoUtils.loadRoundedImage(imageUrl, holder.imgSnapshot);
                    break;
                case "application/pdf":
                    holder.imgSnapshot.setImageResource(R.drawable.ic_doc_pdf);
                    break;
                case "application/msword":
                    holder.imgSnapshot.setImageResource(R.drawable.ic_doc_doc);
                    break;
                case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                    holder.imgSnapshot.setImageResource(R.drawable.ic_doc_docx);
                    break;
                case "application/vnd.ms-powerpoint":
                    holder.imgSnapshot.setImageResource(R.drawable.ic_doc_ppt);
                    break;
                case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                    holder.imgSnapshot.setImageResource(R.drawable.ic_doc_pptx);
                    break;
                case "application/vnd.ms-excel":
                    holder.imgSnapshot.setImageResource(R.drawable.ic_doc_xls);
                    break;
                case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                    holder.imgSnapshot.setImageResource(R.drawable.ic_doc_xlsx);
                    break;
                case "text/plain":
                    holder.imgSnapshot.setImageResource(R.drawable.ic_doc_txt);
                    break;
                case "text/csv":
                case "text/comma-separated-values":
                    holder.imgSnapshot.setImageResource(R.drawable.ic_doc_csv);
                    break;
                default:
                    holder.imgSnapshot.setImageResource(R.mipmap.image_placeholder);
                    break;
            }
        }else {
            holder.imgSnapshot.setImageResource(R.mipmap.image_placeholder);
        }

        // Resolves a path for the tapped item, preferring the first caption part and otherwise the
        // URL, and opens it in an outside viewer.
        holder.imgSnapshot.setOnClickListener(v -> {
            try {
                String fileName="";
                if(mDocumentsList.get(position).getCaptionText()!=null){
                    String[] captionArray = mDocumentsList.get(position).getCaptionText().split("&&");
                    fileName = captionArray[0];
                }else {
                    fileName = mDocumentsList.get(position).getImageUrl();
                }
                // With a caption, its first "&&" part is treated as a local file path. Without
                // one, the URL itself is tried as a path.
                File localFile = new File(fileName);
                if(localFile.exists()){
                    MimeTypeMap map = MimeTypeMap.getSingleton();
                    Intent intentDocument = new Intent(Intent.ACTION_VIEW);
                    String type = map.getMimeTypeFromExtension(Utils.fileExt(fileName));

                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intentDocument.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri photoURI = FileProvider.getUriForFile(activity, "com.shamiya.driver.provider", localFile);
                            intentDocument.setDataAndType(photoURI, type);
                        } else  {
                            intentDocument.setDataAndType(Uri.fromFile(localFile), type);
                        }
                        activity.startActivity(intentDocument);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity,"No application to view this type of file.",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // When the file is not on the device, the URL is parsed as a web address and
                    // handed to any app that views it. A malformed URL throws and lands in the
                    // outer catch.
                    Uri documentUri = Uri.parse(new URL(mDocumentsList.get(position).getImageUrl()).toURI().toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, documentUri);
                    activity.startActivity(intent);
                }
            }catch (Exception e){
                // Any failure, including a missing viewer on the remote path, is only printed, so
                // the tap silently does nothing.
                e.printStackTrace();
            }
        });
        // The delete listener is attached only when the field is editable, and the button's
        // visibility follows the same check.
        if(task.isEditable(customField, isEditTask)) {
            holder.llDeleteImage.setOnClickListener(v -> {
                checkDeleteStatus(position);
            });
        }
        holder.llDeleteImage.setVisibility(task.isEditable(customField, isEditTask) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mDocumentsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View snapshotView;
        private ImageView imgSnapshot;
        private RelativeLayout rlProgressBar;
        private LinearLayout llDeleteImage;
        private TextView tvName;

        ViewHolder(View view) {
            super(view);
            this.snapshotView = view;
            this.imgSnapshot = this.snapshotView.findViewById(R.id.imgSnapshot);
            this.rlProgressBar = this.snapshotView.findViewById(R.id.rlProgress);
            this.llDeleteImage = this.snapshotView.findViewById(R.id.llDeleteImage);
            this.tvName = this.snapshotView.findViewById(R.id.tvName);
        }
    }

    /**
     * Refuses deletion while the item's event is not idle. Otherwise it asks for confirmation, and
     * only the positive answer forwards the field and position to the listener.
     */
    private void checkDeleteStatus(final int position) {
        ImageListItem imagePojo = mDocumentsList.get(position);
        if (!imagePojo.getEvent().isIdle()) {
            String message = Restring.getString(activity, R.string.please_wait_while_uploading_document_text);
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
        // Choosing the negative button closes the dialog with no change.
        new OptionsDialog.Builder(activity).
                message(R.string.delete_this_document_text).listener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int dialogId, Bundle bundle) {
                // The field is handed over before the position, so the listener already has the
                // field when deleteCustomFieldDocument arrives.
                customViewListener.setCustomFieldPosition(customField);
                customViewListener.deleteCustomFieldDocument(position);
                Log.e(TAG, "Position :: "+ position);
            }

            @Override
            public void performNegativeAction(int dialogId, Bundle bundle) {}
        }).build().show();
    }
}
