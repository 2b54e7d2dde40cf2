/*
 * Robolectric tests for the conditional dropdown at index 6 and checkbox at index 7 of the seeded
 * task, plus fields 0 to 4, on TaskDetailsActivity. Each test parses the stub's first task into
 * the task field, opens the screen on it, drives field views reached through their listeners, and
 * waits on the listener's status. Outcomes are checked on the field object, on the stub's JSON
 * state and on the tasks table of the obvalin.db SQLite file. Children of a conditional field are
 * reached by value index, then item index.
 */
package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.Constants.ActionEvent;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomFieldsTest {

    private StubServer server;
    private Context ctx;
    /**
     * Helpers read listeners and views from this object, so they rely on the screen binding its
     * views to the Task instance passed in the intent.
     */
    private Task task;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        ctx = RuntimeEnvironment.getApplication();
        Dependencies.saveAccessToken(ctx, "token-101");
        // Parsed afresh per test, so a test can change fields before open, as
        // withoutValueNotChosen does.
        task = new Gson().fromJson(server.state.getAsJsonArray("tasks").get(0), Task.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TaskDetailsActivity open() {
        return Robolectric.buildActivity(TaskDetailsActivity.class, new Intent(ctx, TaskDetailsActivity.class).putExtra(Task.class.getName(), task)).setup().get();
    }

    private CustomField field(int i) {
        return task.getCustom_field().get(i);
    }

    private static String text(CustomField f, int id) {
        return ((TextView) f.getListener().getItemView().findViewById(id)).getText().toString();
    }

    private ViewGroup children(int i) {
        // The container that holds the views of the children shown for the current value.
        return field(i).getListener().getItemView().findViewById(R.id.llConditionalFields);
    }

    private CustomField child(int i, int value, int item) {
        // value picks the entry in the field's child item list, item the field inside it; child(6,
        // 1, 0) is the first child of value index 1.
        return field(i).getChildItemList().get(value).getItems().get(item);
    }

    private void choose(int i, int position) {
        ((Spinner) field(i).getListener().getItemView().findViewById(R.id.spnCustomFieldValues)).setSelection(position);
        // Lets the spinner's selection callback run before the caller waits or asserts.
        ShadowLooper.idleMainLooper();
    }

    private void tick(int i) {
        // Clicking this parent is what toggles the conditional checkbox.
        field(i).getListener().getItemView().findViewById(R.id.rlConditionalCheckboxParent).performClick();
    }

    private void waitStatus(int i, ActionEvent event) throws Exception {
        // Waits until field i's listener reports the given event, such as SUCCESSFUL or FAILED.
        StandIn.waitFor(() -> field(i).getListener().getStatus() == event);
    }

    private JsonObject onServer(int i) {
        return server.state.getAsJsonArray("tasks").get(0).getAsJsonObject().getAsJsonArray("custom_field").get(i).getAsJsonObject();
    }

    private JsonObject stored(int i) {
        // Opens the app's database read-only so the test sees what the app stored, without going
        // through the app.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("obvalin.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Reads the json column of the row whose job_id is 5001 and picks custom field i from its
        // custom_field array.
        try (Cursor c = db.rawQuery("SELECT json FROM tasks WHERE job_id = ?", new String[]{"5001"})) {
            c.moveToFirst();
            return JsonParser.parseString(c.getString(0)).getAsJsonObject().getAsJsonArray("custom_field").get(i).getAsJsonObject();
        } finally {
            // Closed in finally so the file isn't left open if parsing throws.
            db.close();
        }
    }

    // Dropdown: stored value with its children, another value saved to the server and the store, its children shown.
    @Test
    public void dropdownSavesAndShowsChildren() throws Exception {
        open();
        // Puts the task in the store now, so stored(6) finds a row once the change is saved.
        RealmOperations.updateRealmDatabase(ctx, task);
        // Fields 0 to 4 show their data as plain text in tvCustomFieldValue.
        for (int i = 0; i < 5; i++)
            assertEquals(field(i).getData(), text(field(i), R.id.tvCustomFieldValue));
        assertEquals("Cash", text(field(6), R.id.tvDropDownValue));
        // Before any change, value 0's first child shows "20" for the stored "Cash".
        assertEquals("20", text(child(6, 0, 0), R.id.tvCustomFieldValue));
        // Spinner position 2 gives "Card", and the children then shown come from value index 1,
        // one below the spinner position.
        choose(6, 2);
        waitStatus(6, ActionEvent.SUCCESSFUL);
        assertEquals("Card", onServer(6).get("data").getAsString());
        assertEquals("Card", stored(6).get("data").getAsString());
        assertEquals(2, children(6).getChildCount());
        // The first view in the container is the child's own item view, not a copy.
        assertEquals(child(6, 1, 0).getListener().getItemView(), children(6).getChildAt(0));
    }

    // Checkbox: toggled and saved; the children of true show, the type without a view is not required.
    @Test
    public void checkboxSavesAndShowsChildren() throws Exception {
        open();
        // Before the tick, value 1's child shows "Nobody home" and value 0's second child counts
        // as mandatory.
        assertEquals("Nobody home", text(child(7, 1, 0), R.id.tvCustomFieldValue));
        assertTrue(child(7, 0, 1).isMandatory());
        tick(7);
        waitStatus(7, ActionEvent.SUCCESSFUL);
        assertEquals("true", onServer(7).get("data").getAsString());
        assertEquals("true", field(7).getData());
        // After the tick, value 0 is the one shown, with a single view, because its second child
        // has no view.
        assertEquals(1, children(7).getChildCount());
        assertEquals(child(7, 0, 0).getListener().getItemView(), children(7).getChildAt(0));
        // That viewless child stops being mandatory once its branch is shown.
        assertFalse(child(7, 0, 1).isMandatory());
    }

    // A conditional dropdown or checkbox with no value yet shows as not chosen / not ticked.
    @Test
    public void withoutValueNotChosen() {
        // Cleared before open so the screen binds fields with no value.
        field(6).setData(null);
        field(7).setData(null);
        open();
        assertEquals(ctx.getString(R.string.select_text), text(field(6), R.id.tvDropDownValue));
        // The checkbox image's tag holds the drawable id it shows, so the unticked state is
        // checked by resource id.
        assertEquals(R.drawable.custom_field_uncheck_icon, field(7).getListener().getItemView().findViewById(R.id.ivConditionalCheckbox).getTag());
    }

    // Offline: kept in the store and flagged; failed saves put the value and its children back; a removed task closes the screen.
    @Test
    public void offlineFailureAndRemovedTask() throws Exception {
        TaskDetailsActivity a = open();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Removing the active network makes the change go to the store only.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        choose(6, 2);
        assertEquals("Card", field(6).getData());
        assertEquals("Cash", onServer(6).get("data").getAsString());
        assertEquals("Card", stored(6).get("data").getAsString());
        // The stored copy is flagged needs_sync, while the server keeps "Cash".
        assertTrue(stored(6).get("needs_sync").getAsBoolean());

        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        Dependencies.saveAccessToken(ctx, "bad");
        // Online again but with a refused token, so this choice of spinner position 1 fails on the
        // server.
        choose(6, 1);
        waitStatus(6, ActionEvent.FAILED);
        // The failure puts back "Card" and its children from value index 1.
        assertEquals("Card", text(field(6), R.id.tvDropDownValue));
        assertEquals(child(6, 1, 0).getListener().getItemView(), children(6).getChildAt(0));
        tick(7);
        waitStatus(7, ActionEvent.FAILED);
        assertEquals(R.drawable.custom_field_uncheck_icon, field(7).getListener().getItemView().findViewById(R.id.ivConditionalCheckbox).getTag());
        // The failed tick leaves the server at "false", and the screen shows false's children from
        // value index 1 again.
        assertEquals("false", onServer(7).get("data").getAsString());
        assertEquals(child(7, 1, 0).getListener().getItemView(), children(7).getChildAt(0));

        Dependencies.saveAccessToken(ctx, "token-101");
        // Replacing the tasks array with an empty one leaves the seeded task missing on the
        // server.
        server.state.add("tasks", new JsonArray());
        tick(7);
        // The next save reports the task removed, which closes the screen and shows a toast.
        StandIn.waitFor(a::isFinishing);
        assertEquals("This task has been removed", ShadowToast.getTextOfLatestToast());
    }
}
