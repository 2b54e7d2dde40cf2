/*
 * Robolectric tests for the checklist custom field at index 8 of the stub server's first task.
 * Each test opens a task screen on that task, clicks the field's row to capture the intent it
 * starts, and builds a CheckListActivity from that intent. Ticks are clicks on RecyclerView
 * children, results come from the intent the checklist sets on back, and the server copy is read
 * straight from the stub's JSON state. The token saved in setUp lets saves through, and a test
 * swaps it for "bad" to make later saves fail.
 */
package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obvalin.activities.CheckListActivity;
import com.obvalin.activities.EditTaskActivity;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.adapter.CheckListAdapter;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CheckListTest {

    /**
     * Checklist JSON the assertions expect for field 8 of the seeded task: one ticked item and one
     * unticked, shown as "1 of 2 done". Since "false" occurs once, SEED.replace("false", "true")
     * is the fully ticked list, shown as "2 of 2 done".
     */
    private static final String SEED = "[{\"text\":\"Check the parcel\",\"checked\":true},{\"text\":\"Take a photo\",\"checked\":false}]";
    private StubServer server;
    private Context ctx;
    /**
     * Intent captured by the last checkList call, reused to rebuild the checklist screen and to
     * hand its result back to the host.
     */
    private Intent started;

    @Before
    public void setUp() throws Exception {
        // A new stub server per test, stopped in tearDown, so one test's edits to its state never
        // reach the next.
        server = StandIn.start();
        ctx = RuntimeEnvironment.getApplication();
        // Saves are expected to succeed with this token; the failure cases overwrite it with
        // "bad".
        Dependencies.saveAccessToken(ctx, "token-101");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject seedTask() {
        // Returns the live object inside the stub's state, so reads see the server's edits; a
        // caller that changes it must deepCopy first, as the refusal test does.
        return server.state.getAsJsonArray("tasks").get(0).getAsJsonObject();
    }

    private String onServer() {
        // The checklist field's data string as the server now holds it.
        return seedTask().getAsJsonArray("custom_field").get(8).getAsJsonObject().get("data").getAsString();
    }

    private <A extends TaskDetailsActivity> A open(Class<A> c, JsonObject json) {
        Task task = new Gson().fromJson(json, Task.class);
        // The task goes in as a parcelable extra keyed by the Task class name, and setup() runs
        // the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(c, new Intent(ctx, c).putExtra(Task.class.getName(), task)).setup().get();
    }

    private static String summary(TaskDetailsActivity host) {
        return ((TextView) row(host).findViewById(R.id.tvCustomFieldValue)).getText().toString();
    }

    private static View row(TaskDetailsActivity host) {
        // The row is the view bound to field 8 through its listener, so it exists only after the
        // host has been set up.
        return host.getCurrentTask().getCustom_field().get(8).getListener().getItemView();
    }

    private CheckListActivity checkList(TaskDetailsActivity host) {
        row(host).performClick();
        // Clicking the row is expected to start an activity for result; reading it consumes it, so
        // the next call sees only later starts.
        started = Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
        return start(started);
    }

    private static CheckListActivity start(Intent intent) {
        CheckListActivity a = Robolectric.buildActivity(CheckListActivity.class, intent).setup().get();
        // Lets posted main-thread work, such as binding the list items, run before the test reads
        // the rows.
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static RecyclerView list(CheckListActivity a) {
        return a.findViewById(R.id.rvCheckList);
    }

    private static CheckListAdapter adapter(CheckListActivity a) {
        return (CheckListAdapter) list(a).getAdapter();
    }

    private static void tap(CheckListActivity a, int i) {
        // Child index stands for item position here, which holds while both items are laid out.
        list(a).getChildAt(i).performClick();
    }

    /** Presses back and returns the field's data it gives back. */
    private static String back(Activity a) {
        a.onBackPressed();
        // RESULT_OK is checked before the result intent is read, so a refused or cancelled back
        // fails here rather than on a null field.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        CustomField field = Shadows.shadowOf(a).getResultIntent().getParcelableExtra(CustomField.class.getName());
        return field.getData();
    }

    private static String snack(Activity a) {
        // Idles first so a snackbar posted by the screen is shown before its text view, from the
        // material library, is looked up.
        ShadowLooper.idleMainLooper();
        return ((TextView) a.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    // A tick is saved to the server and the field comes back to the task screen.
    @Test
    public void tickSavedAndReturned() throws Exception {
        TaskDetailsActivity host = open(TaskDetailsActivity.class, seedTask());
        assertEquals("1 of 2 done", summary(host));
        CheckListActivity a = checkList(host);
        assertEquals("Steps", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Take a photo", ((TextView) list(a).getChildAt(1).findViewById(R.id.tvCheckListText)).getText().toString());
        // Row 1 is the unticked "Take a photo", so this tick completes the list.
        tap(a, 1);
        // getStatus is read as true while a save runs; back is refused during that time, so the
        // test waits for it to clear.
        StandIn.waitFor(() -> !adapter(a).getStatus());
        String data = back(a);
        // The server now holds SEED with its one false turned to true, and the returned field
        // carries the same string.
        assertEquals(SEED.replace("false", "true"), onServer());
        assertEquals(onServer(), data);
        // Delivers the checklist's result to the host under the captured intent, which is what
        // moves its summary from 1 to 2 of 2.
        Shadows.shadowOf(host).receiveResult(started, Activity.RESULT_OK, Shadows.shadowOf(a).getResultIntent());
        assertEquals("2 of 2 done", summary(host));
    }

    // Edit mode: the same fields show, a tick stays in memory (also after both screens are recreated), back returns the edited Task.
    @Test
    public void editModeKeptInMemory() throws Exception {
        EditTaskActivity host = open(EditTaskActivity.class, seedTask());
        // Field 6 is the payment dropdown; in edit mode its value shows as text and the spinner
        // stays hidden.
        View payment = host.getCurrentTask().getCustom_field().get(6).getListener().getItemView();
        assertEquals("Cash", ((TextView) payment.findViewById(R.id.tvDropDownValue)).getText().toString());
        assertEquals(View.GONE, payment.findViewById(R.id.spnCustomFieldValues).getVisibility());
        // The first checklist instance is closed; a second is built from the same intent and
        // recreated, so the tick below runs on a screen rebuilt from saved state.
        checkList(host).finish();
        CheckListActivity a = Robolectric.buildActivity(CheckListActivity.class, started).setup().recreate().get();
        ShadowLooper.idleMainLooper();
        tap(a, 1);
        // Status stays false right after the tap, because edit mode makes no server call.
        assertFalse(adapter(a).getStatus());
        assertEquals(SEED.replace("false", "true"), back(a));
        // Hands the checklist's result to a recreated host under request code 548.
        host = StandIn.recreateWithResult(host, 548, Shadows.shadowOf(a).getResultIntent());
        assertEquals("2 of 2 done", summary(host));
        host.onBackPressed();
        Task edited = Shadows.shadowOf(host).getResultIntent().getParcelableExtra(Task.class.getName());
        assertEquals(SEED.replace("false", "true"), edited.getCustom_field().get(8).getData());
        // Back on the edit screen returns the edited Task with the ticked list, while the server
        // still holds the untouched SEED.
        assertEquals(SEED, onServer());
    }

    // Back refused while saving; a failed save unticks; a closed task can't be ticked; bad data shows parse_problem.
    @Test
    public void refusedBackFailureLockedAndParseProblem() throws Exception {
        CheckListActivity a = checkList(open(TaskDetailsActivity.class, seedTask()));
        tap(a, 1);
        // Read straight after the tap, so the save is still under way when back is pressed.
        assertTrue(adapter(a).getStatus());
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(ctx.getString(R.string.please_wait_while_updating_data_text), snack(a));
        StandIn.waitFor(() -> !adapter(a).getStatus());
        // With a token the server refuses, unticking item 0 fails and the list returns to fully
        // ticked, as the next assertions check on both sides.
        Dependencies.saveAccessToken(ctx, "bad");
        tap(a, 0);
        StandIn.waitFor(() -> !adapter(a).getStatus());
        assertEquals(SEED.replace("false", "true"), back(a));
        assertEquals(SEED.replace("false", "true"), onServer());

        // The copy keeps the stub's own task unchanged; only the screen's task gets job_status 2.
        JsonObject closed = seedTask().deepCopy();
        closed.addProperty("job_status", 2);
        CheckListActivity locked = checkList(open(TaskDetailsActivity.class, closed));
        tap(locked, 0);
        // The tap on the closed task changes nothing, so the field returned equals the server's
        // data.
        assertEquals(onServer(), back(locked));

        // This intent bypasses the task screen and gives the checklist a field whose data "oops"
        // is not checklist JSON.
        Intent bad = new Intent(ctx, CheckListActivity.class).putExtra(Task.class.getName(), new Gson().fromJson(closed, Task.class))
                .putExtra(CustomField.class.getName(), new Gson().fromJson("{\"label\":\"Steps\",\"data\":\"oops\"}", CustomField.class));
        StandIn.clearSnackbars(); // the snackbar comes while the screen is built
        assertEquals(ctx.getString(R.string.parse_problem), snack(start(bad)));
    }
}
