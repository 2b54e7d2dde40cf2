package com.obvalin.retrofit2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvalin.R;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Restring;
import com.obvalin.utility.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A call's answer: success(body) for status 200, else failure(APIError) with the status, message
 * and data of the error body; a call that never reached the server fails with
 * Constants.NO_INTERNET_CONNECTION. Shows a progress dialog while running and the failure's
 * message in a snackbar when asked.
 */
public abstract class ResponseResolver<T> implements Callback<T> {

    private final Context context;
    private final boolean showError;
    private ProgressDialog progressDialog;

    public ResponseResolver(Context context, boolean showLoader, boolean showError) {
        this.context = context;
        this.showError = showError;
        // The dialog is shown at construction, so the resolver must be built on the main thread
        // with a context that can show a dialog.
        if (showLoader) progressDialog = ProgressDialog.show(context, null, Restring.getString(context, R.string.event_loading));
    }

    protected abstract void success(T t);

    protected abstract void failure(APIError<?> error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Dismissed before either callback, so the dialog is gone even if success or failure
        // throws.
        dismissLoader();
        // Only 200 counts as success; any other 2xx status goes to failure.
        if (response.code() == 200) {
            success(response.body());
            return;
        }
        String message = response.message();
        Object data = null;
        try {
            JsonObject body = JsonParser.parseString(response.errorBody().string()).getAsJsonObject();
            // A missing "message" throws here, leaving the HTTP message and no data. errorBody can
            // be read only once.
            message = body.get("message").getAsString();
            data = body.get("data");
        } catch (Exception ignored) {
            // not the server's JSON: the HTTP message stays
        }
        fail(new APIError<>(response.code(), message, data));
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        dismissLoader();
        if (t instanceof IOException) {
            fail(new APIError<>(Constants.NO_INTERNET_CONNECTION, Restring.getString(context, R.string.no_internet_connection), null));
        } else {
            // Errors other than network ones, such as a body Gson cannot read, get -1.
            // String.valueOf keeps a null message from failing.
            fail(new APIError<>(-1, String.valueOf(t.getMessage()), null));
        }
    }

    private void fail(APIError<?> error) {
        if (showError && context instanceof Activity) Utils.snackBar((Activity) context, error.getMessage());
        failure(error);
    }

    private void dismissLoader() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }
}
