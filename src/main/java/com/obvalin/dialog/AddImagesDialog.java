/*
 * Pages through a list of image URLs in an AlertDialog, one image and caption at a time. The
 * Builder gathers the activity, URLs, optional captions, title and starting position. show
 * inflates the view, wires Previous and Next to showImage with the current position minus or plus
 * one, and opens the dialog. showImage keeps the position field and the buttons' enabled state in
 * step.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvalin.R;
import com.obvalin.utility.PicassoUtils;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

/**
 * Shows a list of images one at a time with its caption, starting at the given position, with
 * previous/next buttons to page through them.
 */
public class AddImagesDialog {

    private final Builder builder;
    private int position;
    private ImageView ivImage;
    private TextView tvCaption;
    private Button btnPrevious, btnNext;

    private AddImagesDialog(Builder builder) {
        this.builder = builder;
        this.position = builder.position;
    }

    public void show() {
        View view = LayoutInflater.from(builder.activity).inflate(R.layout.dialog_add_images, null);
        ivImage = view.findViewById(R.id.ivImage);
        tvCaption = view.findViewById(R.id.tvCaption);
        btnPrevious = view.findViewById(R.id.btnPrevious);
        btnNext = view.findViewById(R.id.btnNext);
        btnPrevious.setOnClickListener(v -> showImage(position - 1));
        btnNext.setOnClickListener(v -> showImage(position + 1));
        showImage(position);
        new AlertDialog.Builder(builder.activity).setTitle(builder.title).setView(view).create().show();
    }

    /**
     * Needs a position inside the image list and, when captions are given, a caption at the same
     * index. The placeholder goes in first, so the previous image does not stay on screen while
     * the next one loads. The buttons keep the range: with 3 images at position 2, Previous is on
     * and Next is off, since 2 < 2 fails.
     */
    private void showImage(int position) {
        this.position = position;
        ivImage.setImageResource(R.mipmap.image_placeholder);
        PicassoUtils.loadRoundedImage(builder.images.get(position), ivImage);
        tvCaption.setText(builder.captions == null ? "" : Utils.assign(builder.captions.get(position)));
        btnPrevious.setEnabled(position > 0);
        btnNext.setEnabled(position < builder.images.size() - 1);
    }

    public static class Builder {
        private final Activity activity;
        private ArrayList<String> images = new ArrayList<>();
        /**
         * Null means no captions, and showImage then shows an empty caption.
         */
        private ArrayList<String> captions;
        private String title;
        private int position;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder images(ArrayList<String> images) {
            this.images = images;
            return this;
        }

        public Builder caption(ArrayList<String> captions) {
            this.captions = captions;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder position(int position) {
            this.position = position;
            return this;
        }

        public AddImagesDialog build() {
            return new AddImagesDialog(this);
        }
    }
}
