package com.obvalin;

import android.content.Context;
import android.os.Looper;

import com.obvalin.appdata.Config;
import com.obvalin.stub.StubServer;
import com.obvalin.utility.Prefs;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

/** Starts the stand-in server and points the app at it, as the manual-server dialog does. */
public final class StandIn {

    private StandIn() {
    }

    public static StubServer start() throws Exception {
        StubServer server = StubServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        Prefs.with(context).save("obvalin_app_manual_mode", server.url());
        Prefs.with(context).save("obvalin_s3_endpoint", server.url());
        Config.setAppMode(context, Config.AppMode.MANUAL.name());
        return server;
    }

    /** Runs the main looper until the condition holds (calls answer on other threads), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
