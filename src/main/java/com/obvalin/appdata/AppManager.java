package com.obvalin.appdata;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.obvalin.BuildConfig;
import com.obvalin.listener.AWSUploadListener;
import com.obvalin.utility.Log;
import com.obvalin.utility.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The user's settings, the network checks, permissions, uploads and the event log. */
public class AppManager {

    /** Placeholder keys: the real bucket's keys are not part of the app's source. */
    private static final String S3_ACCESS_KEY = "S3_ACCESS_KEY";
    private static final String S3_SECRET_KEY = "S3_SECRET_KEY";
    private static AppManager instance;

    /**
     * Created lazily; synchronized so two threads can't each make an instance.
     */
    public static synchronized AppManager getInstance() {
        if (instance == null) instance = new AppManager();
        return instance;
    }

    /** Analytics stand-in: the event goes to the log. */
    public void logFirebaseEvent(String event) {
        Log.e("event", event);
    }

    public void logFirebaseEvent(String event, Bundle params) {
        Log.e("event", event + " " + params);
    }

    public boolean getSetting(Context context, Keys.Setting setting) {
        // A setting never saved reads as off.
        return Prefs.with(context).getBoolean(setting.name(), false);
    }

    public void saveSetting(Context context, Keys.Setting setting, boolean enabled) {
        Prefs.with(context).save(setting.name(), enabled);
    }

    public String getNotificationToneName(Context context) {
        // Null until a tone is chosen, and again after the default row is picked.
        return Prefs.with(context).getString("notification_tone", null);
    }

    public void setNotificationToneName(Context context, String name) {
        Prefs.with(context).save("notification_tone", name);
    }

    public int getNotificationVibration(Context context) {
        // 0 until saved, the first VibrationLevel (long).
        return Prefs.with(context).getInt("notification_vibration", 0);
    }

    public void setNotificationVibration(Context context, int level) {
        Prefs.with(context).save("notification_vibration", level);
    }

    public int getNavigationApp(Context context) {
        // 0 until saved, which NavigationApps maps to Google Maps.
        return Prefs.with(context).getInt("navigation_app", 0);
    }

    public void setNavigationApp(Context context, int app) {
        Prefs.with(context).save("navigation_app", app);
    }

    public int getMapStyleApp(Context context) {
        // 0 until saved, which MapStyleApps maps to the day style.
        return Prefs.with(context).getInt("map_style", 0);
    }

    public void setMapStyleApp(Context context, int style) {
        Prefs.with(context).save("map_style", style);
    }

    public String getLanguage(Context context) {
        // The build's language until one is saved.
        return Prefs.with(context).getString("language", BuildConfig.APPLICATION_LANGUAGE);
    }

    public void setLanguage(Context context, String languageCode) {
        Prefs.with(context).save("language", languageCode);
    }

    /** Fills the field with the username of the last sign-in. */
    public void loadCredentials(Context context, EditText editText) {
        editText.setText(Prefs.with(context).getString("username", ""));
    }

    public void saveCredentials(Context context, String username) {
        Prefs.with(context).save("username", username);
    }

    /** True when the device has no connection, so work is kept for later. */
    public boolean isCachingRequiredForTask(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null, which counts as offline like a network that isn't
        // connected.
        return info == null || !info.isConnected();
    }

    /** True for the status of a call that never reached the server. */
    public boolean isCachingRequiredForTask(Context context, int statusCode) {
        // Only the no-connection status (0) counts; any status the server returned does not.
        return statusCode == Constants.NO_INTERNET_CONNECTION;
    }

    /** True when connected, else when offline caching is allowed (setting "offline_caching", on by default). */
    public boolean isNetworkOrCacheEnableForTask(Context context) {
        return !isCachingRequiredForTask(context) || Prefs.with(context).getBoolean("offline_caching", true);
    }

    /** Asks for the permissions not yet granted (through the fragment when given); true when all are granted. */
    public boolean askUserToGrantPermission(Activity activity, String[] permissions, Fragment fragment, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only ungranted permissions are requested, so granted ones never prompt again.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        if (missing.isEmpty()) return true;
        String[] ask = missing.toArray(new String[0]);
        // Going through the fragment sends the result to the fragment's callback rather than the
        // activity's.
        if (fragment != null) fragment.requestPermissions(ask, requestCode);
        else ActivityCompat.requestPermissions(activity, ask, requestCode);
        // False means a request is pending; the answer comes later to the callback with
        // requestCode.
        return false;
    }

    /**
     * Uploads the file to the S3 bucket under folder/name in the background, then gives the
     * listener, on the main thread, the file's URL or the error message.
     */
    public void updateImage(Activity activity, String localPath, String folder, AWSUploadListener listener) {
        String endpoint = Prefs.with(activity).getString("obvalin_s3_endpoint", "https://s3.amazonaws.com");
        File file = new File(localPath);
        // Only the file's name is kept, so another file of the same name in the same folder
        // replaces it in the bucket.
        String key = folder + "/" + file.getName();
        // Bound to the main looper, so the listener runs on the main thread whichever thread
        // called this.
        Handler main = new Handler(Looper.getMainLooper());
        // The upload is network work and must stay off the main thread.
        new Thread(() -> {
            try {
                AmazonS3Client s3 = new AmazonS3Client(new BasicAWSCredentials(S3_ACCESS_KEY, S3_SECRET_KEY));
                s3.setEndpoint(endpoint);
                // Path-style puts the bucket in the path, matching the URL built below.
                s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
                s3.putObject(BuildConfig.S3_BUCKET, key, file);
                String url = (endpoint.endsWith("/") ? endpoint : endpoint + "/") + BuildConfig.S3_BUCKET + "/" + key;
                main.post(() -> listener.onUploaded(url));
            } catch (Exception e) {
                // The listener gets the exception's message, which can be null.
                main.post(() -> listener.onError(e.getMessage()));
            }
        }).start();
    }
}
