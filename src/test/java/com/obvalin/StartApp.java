package com.obvalin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalin.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: the stand-in server, the app pointed at it, LauncherActivity, and what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StandIn.start();
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        System.out.println("Stand-in server: " + server.url());
        print(controller.get().getWindow().getDecorView());
        controller.destroy();
        server.stop();
    }

    private static void print(View view) {
        // Hidden or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint; a missing hint becomes the string "null",
            // which the next line drops.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!shown.isEmpty() && !"null".equals(shown)) System.out.println(shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
