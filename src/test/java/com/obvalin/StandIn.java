package com.obvalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.Config;
import com.obvalin.stub.StubServer;
import com.obvalin.utility.Prefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.function.BooleanSupplier;

/** Starts the stand-in server and points the app at it, as the manual-server dialog does. */
public final class StandIn {

    private StandIn() {
    }

    public static StubServer start() throws Exception {
        clearSnackbars();
        // Port 0 takes any free port; url() gives the one chosen.
        StubServer server = StubServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        Prefs.with(context).save("obvalin_app_manual_mode", server.url());
        // The backend and S3 calls both go to this one server.
        Prefs.with(context).save("obvalin_s3_endpoint", server.url());
        Config.setAppMode(context, Config.AppMode.MANUAL.name());
        return server;
    }

    /**
     * Empties Material's static snackbar queue. An earlier snackbar still in it holds the next one
     * back, which the queue keeps only weakly meanwhile, so a collection could drop it.
     */
    public static void clearSnackbars() throws ClassNotFoundException {
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
    }

    /** Runs the main looper until the condition holds (calls answer on other threads), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This uses wall-clock time, since the server threads run in real time and not on the
        // paused looper.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Sleeping lets server threads answer; idle then runs the callbacks they posted.
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Recreates the task screen from its saved state, as after a rotation, and hands the new one the result of the request. */
    @SuppressWarnings("unchecked")
    public static <A extends TaskDetailsActivity> A recreateWithResult(A activity, int requestCode, Intent result) {
        Bundle state = new Bundle();
        // The saved state is taken from the old screen before the new one is built from it.
        activity.onSaveInstanceState(state);
        A restored = (A) Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state).get();
        // Called by reflection because onActivityResult is protected; the result code is always
        // RESULT_OK.
        ReflectionHelpers.callInstanceMethod(restored, "onActivityResult", ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, result));
        return restored;
    }
}
