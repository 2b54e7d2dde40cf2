/*
 * Loads images into views through one shared Picasso instance and rounds their corners. A path
 * starting with "/" is read as a local file, and anything else is passed to Picasso as a URL
 * string. The Rounded transformation draws the image through a shader onto a new bitmap with
 * rounded corners.
 */
package com.obvalin.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;

public class PicassoUtils {

    /**
     * Created on first use by with and kept for the whole process.
     */
    private static Picasso picasso;

    /**
     * Synchronized, so two threads calling at once cannot build two instances. It uses the
     * application context, so no activity is held by the shared instance.
     */
    private static synchronized Picasso with(Context context) {
        if (picasso == null) picasso = new Picasso.Builder(context.getApplicationContext()).build();
        return picasso;
    }

    /** Loads a URL or a local path ("/...") into the view with rounded corners. */
    public static void loadRoundedImage(String url, ImageView imageView) {
        Picasso p = with(imageView.getContext());
        RequestCreator request = url != null && url.startsWith("/") ? p.load(new File(url)) : p.load(url);
        request.transform(new Rounded()).into(imageView);
    }

    private static class Rounded implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // The corner radius is one eighth of the shorter side, so a 400 by 200 bitmap gets
            // corners of 25 pixels.
            float radius = Math.min(source.getWidth(), source.getHeight()) / 8f;
            new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
            // Picasso expects a transformation that returns a new bitmap to recycle the source it
            // was given.
            source.recycle();
            return out;
        }

        @Override
        public String key() {
            // Picasso uses this key to cache the transformed image. Change it if the rounding
            // changes, or cached images will show the old shape.
            return "rounded";
        }
    }
}
