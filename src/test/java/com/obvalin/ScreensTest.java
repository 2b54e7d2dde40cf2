/*
 * Robolectric tests of the capacity, incentives and in-app web screens, run against a StubServer
 * started for each test with access token "token-101" and a fleet_info pref that names fleet 101.
 * record appends incentive records to the server's incentive_records array, dated a given number
 * of days before now, so tests can place records inside or outside the window that the incentives
 * screen asks for. openIncentives builds AgentIncentivesActivity and waits until the total is
 * filled, which the later checks depend on.
 */
package com.obvalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obvalin.activities.AgentIncentivesActivity;
import com.obvalin.activities.CapacityActivity;
import com.obvalin.activities.DynamicSideMenuWebView;
import com.obvalin.adapter.IncentiveHistoryAdapter;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.incentive.WeeklyReport;
import com.obvalin.stub.StubServer;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private StubServer server;
    /**
     * JUnit creates a new instance for each test method, so this context is fetched again for
     * every test.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        Dependencies.saveAccessToken(ctx, "token-101");
        Prefs.with(ctx).save("fleet_info", "{\"fleet_id\":\"101\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Each record is dated daysAgo days before now, at a fixed 10:00 UTC time; for example,
     * daysAgo 6 gives six days before today's date. It is tagged with the fleet id, so the window
     * and the fleet filter can both be tested.
     */
    private void record(int daysAgo, int fleetId, int amount, int perTask, int tasks) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        JsonObject r = new JsonObject();
        r.addProperty("fleet_id", fleetId);
        r.addProperty("creation_datetime", DateUtils.getInstance().getFormattedDate(c.getTime(), "yyyy-MM-dd") + "T10:00:00.000Z");
        r.addProperty("amount", amount);
        r.addProperty("per_task_amount", perTask);
        r.addProperty("currency", "$");
        r.addProperty("tasks_completed", tasks);
        server.array("incentive_records").add(r);
    }

    private AgentIncentivesActivity openIncentives() throws Exception {
        AgentIncentivesActivity a = Robolectric.buildActivity(AgentIncentivesActivity.class).setup().get();
        StandIn.waitFor(() -> text(a, R.id.tvTotalIncentives).length() > 0);
        return a;
    }

    // capacity: total from the agent, available less its tasks' capacity; back closes with OK
    @Test
    public void capacity() throws Exception {
        CapacityActivity a = Robolectric.buildActivity(CapacityActivity.class).setup().get();
        StandIn.waitFor(() -> text(a, R.id.tvTotalCapacityText).length() > 0);
        // The total of 10 less the 3 taken by the agent's tasks gives the available 7.
        assertEquals("10", text(a, R.id.tvTotalCapacityText));
        assertEquals("7", text(a, R.id.tvAvailableCapacityText));
        server.route("fleet/capacity", r -> StubServer.Reply.ok("ok", new JsonArray())); // an answer with no item keeps the figures
        // onRefresh is called directly; the test waits for the progress dialog to close, then
        // checks that the total is unchanged.
        a.onRefresh();
        StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("10", text(a, R.id.tvTotalCapacityText));
        a.findViewById(com.shamiya.driver.R.id.llBack).performClick();
        // llBack sets RESULT_OK before it finishes the activity.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    // incentives: today's records summed into the total and listed by day on the history page
    @Test
    public void incentives() throws Exception {
        // Each record counts as amount plus per-task amount: 20+5 and 10+5 give $40, and the task
        // counts 2 and 1 give 3.
        record(0, 101, 20, 5, 2);
        record(0, 101, 10, 5, 1);
        AgentIncentivesActivity a = openIncentives();
        assertEquals("$40", text(a, R.id.tvTotalIncentives));
        StandIn.waitFor(() -> a.getSupportFragmentManager().getFragments().size() == 1);
        // The history fragment's root view is the RecyclerView; measure and layout are forced so
        // that it creates row views for getChildAt to return.
        RecyclerView rv = (RecyclerView) a.getSupportFragmentManager().getFragments().get(0).getView();
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        // Both records fall on the same day, so they merge into one row.
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.getChildAt(0);
        assertEquals("Tasks completed: 3", ((TextView) row.findViewById(R.id.tasksCountTV)).getText().toString());
        assertEquals("$40", ((TextView) row.findViewById(R.id.totalIncentiveTV)).getText().toString());
        // The date column shows today's day of the month in two-digit form.
        assertEquals(DateUtils.getInstance().getTodaysDate("dd"), ((TextView) row.findViewById(R.id.dateTV)).getText().toString());
        assertEquals("History", ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(0).getText().toString());
        ArrayList<WeeklyReport> held = new ArrayList<>(); // refreshed with the very list it holds
        IncentiveHistoryAdapter adapter = new IncentiveHistoryAdapter(a, held);
        held.add(new WeeklyReport());
        // Because held is the adapter's own list, emptying it before adding would leave zero
        // items; the count of 1 rules that out.
        adapter.refreshAdapterDataSet(held);
        assertEquals(1, adapter.getItemCount());
    }

    // the window holds six days back to today, for the agent's fleet only; a bad token is refused
    @Test
    public void incentiveWindowAndRefusedToken() throws Exception {
        // Six days ago counts (7+1), seven days ago is outside the window and fleet 202 is not the
        // agent's fleet, so the total is $8.
        record(6, 101, 7, 1, 1);
        record(7, 101, 100, 0, 1);
        record(0, 202, 100, 0, 1);
        assertEquals("$8", text(openIncentives(), R.id.tvTotalIncentives));
        Dependencies.saveAccessToken(ctx, "wrong");
        CapacityActivity a = Robolectric.buildActivity(CapacityActivity.class).setup().get();
        // With a rejected token, the capacity screen shows the server's message and leaves the
        // total empty.
        StandIn.waitFor(() -> a.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Invalid access token", text(a, com.google.android.material.R.id.snackbar_text));
        assertEquals("", text(a, R.id.tvTotalCapacityText));
    }

    // web page: header, URL to the WebView, shimmer until the page finishes; close gives OK
    @Test
    public void webPage() {
        Intent intent = new Intent(ctx, DynamicSideMenuWebView.class)
                .putExtra("header_webview", "Help").putExtra("url_webview", server.url() + "help");
        DynamicSideMenuWebView a = Robolectric.buildActivity(DynamicSideMenuWebView.class, intent).setup().get();
        WebView web = a.findViewById(com.shamiya.driver.R.id.webViewInvoice);
        View shimmer = a.findViewById(R.id.shimmer_view_container), swipe = a.findViewById(R.id.swipeContainer);
        assertEquals("Help", text(a, R.id.tvLabel));
        // The URL from the url_webview extra is loaded unchanged.
        assertEquals(server.url() + "help", Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, shimmer.getVisibility());
        assertEquals(View.GONE, swipe.getVisibility());
        // onPageFinished is called by hand because the shadow WebView loads nothing; the call
        // replaces the shimmer with the swipe container.
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, server.url() + "help");
        assertEquals(View.GONE, shimmer.getVisibility());
        assertEquals(View.VISIBLE, swipe.getVisibility());
        a.findViewById(R.id.llCloseMenu).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
