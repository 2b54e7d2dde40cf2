/*
 * Starts the app by choosing between a token sign-in and the sign-in form. When a saved access
 * token is enabled, accessTokenLogin sends it with the device parameters and falls back to the
 * form if the server refuses; otherwise showLoginForm puts a new LoginFragment in flContainer. The
 * form calls loginViaEmailPassword, whose success saves the email, calls
 * manageVisibilityAccess(false) on the form and, like the token path, goes through signedIn to
 * store the returned access token and fleet info. deviceParams supplies the device type, device
 * token and time zone that both requests share.
 */
package com.obvalin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.fragment.launcher.LoginFragment;
import com.obvalin.model.FleetInfo;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Utils;

/**
 * The app's start: shows the sign-in form, or signs in with the access token that the manual-server
 * dialog saved (and enabled) before restarting this screen.
 */
public class LauncherActivity extends BaseActivity {

    /** Read by LoginFragment; false for a short while after a forgot-password tap. */
    public boolean forgotPasswordClickable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // This check picks the first screen: with a token enabled, the form appears only after
        // that sign-in fails.
        if (Dependencies.isAccessTokenEnabled(this)) {
            accessTokenLogin(Dependencies.getAccessToken(this));
        } else {
            showLoginForm();
        }
    }

    private void showLoginForm() {
        // A fresh form for each start, since the companion keeps the last instance.
        LoginFragment.Companion.setInstance(null);
        // replace rather than add, so a second call, such as the fallback after a refused token,
        // does not stack one form on another.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContainer, LoginFragment.Companion.getInstance()).commit();
    }

    /**
     * Blocks forgot-password taps for one second; the flag is set back to true by a task posted to
     * the main thread.
     */
    public void delayClickable() {
        forgotPasswordClickable = false;
        new Handler(Looper.getMainLooper()).postDelayed(() -> forgotPasswordClickable = true, 1000);
    }

    /** Replaces the sign-in form; back returns to it. */
    public void showForgotPasswordScreen(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContainer, fragment).addToBackStack(null).commit();
    }

    /**
     * Signs in with the typed credentials plus the device fields; on success the email is kept
     * through AppManager before the session is stored.
     */
    public void loginViaEmailPassword(String email, String password) {
        CommonParams params = deviceParams().add("username", email).add("password", password).build();
        RestClient.getApiInterface(this).login(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            protected void success(CommonResponse response) {
                AppManager.getInstance().saveCredentials(LauncherActivity.this, email);
                LoginFragment.Companion.getInstance().manageVisibilityAccess(false);
                signedIn(response);
            }

            @Override
            protected void failure(APIError error) {
                // Both outcomes first call manageVisibilityAccess(false) on the form; only a
                // missing connection adds the retry dialog, and other errors add nothing here.
                LoginFragment.Companion.getInstance().manageVisibilityAccess(false);
                // Without a connection, offer to try again (LoginFragment retries on purpose 605).
                if (error.getStatusCode() == Constants.NO_INTERNET_CONNECTION) {
                    new OptionsDialog.Builder(LauncherActivity.this).message(R.string.login_retry_text)
                            .purpose(605).listener(LoginFragment.Companion.getInstance()).build().show();
                }
            }
        });
    }

    /**
     * Any failure drops back to the sign-in form instead of showing a retry dialog.
     */
    private void accessTokenLogin(String accessToken) {
        CommonParams params = deviceParams().add("access_token", accessToken).build();
        RestClient.getApiInterface(this).accessTokenLogin(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            protected void success(CommonResponse response) {
                signedIn(response);
            }

            @Override
            protected void failure(APIError error) {
                showLoginForm();
            }
        });
    }

    /**
     * Builder of the fields each sign-in request shares; callers add their own fields and call
     * build().
     */
    private CommonParams.Builder deviceParams() {
        // The time zone goes with its sign flipped: a getTimeZoneInMinutes() of 330 is sent as
        // -330.
        return new CommonParams.Builder()
                .add("device_type", Dependencies.getDeviceType(this))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("timezone", -Dependencies.getTimeZoneInMinutes());
    }

    /** Keeps the session that the server returned and shows its message. */
    private void signedIn(CommonResponse response) {
        // The body is read as FleetInfo; its access token and the whole FleetInfo are saved
        // through Dependencies before the server's message is shown.
        FleetInfo fleetInfo = response.toResponseModel(FleetInfo.class);
        Dependencies.saveAccessToken(this, fleetInfo.getAccess_token());
        Dependencies.saveFleetInfo(this, fleetInfo);
        Utils.snackBar(this, response.getMessage());
    }
}
