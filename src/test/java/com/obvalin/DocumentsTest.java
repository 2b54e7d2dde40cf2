/*
 * Robolectric tests for the document field "Invoice" and the image field "Photos" of the seeded
 * task on TaskDetailsActivity. Files are made in the cache dir and handed to the screen as the
 * result of the picker it starts from rlAddImages; rows are read through each field's RecyclerView
 * after idling the main looper. Outcomes are checked in the stub's JSON, in the app's field
 * objects and, when offline, in the queue table of obvalin.db. serverData reads under the stub's
 * monitor, the same one the synchronized blocks hold to keep an upload running while the test
 * acts.
 */
package com.obvalin;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.stub.StubServer;
import com.obvalin.utility.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * The application context, shared by file helpers, permission shadows and connectivity
     * settings.
     */
    private final Application ctx = RuntimeEnvironment.getApplication();
    private StubServer server;
    private TaskDetailsActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        Dependencies.saveAccessToken(ctx, "token-101");
        // Storage permissions are granted by default; documentJob denies them first to check the
        // request path.
        shadowOf(ctx).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps this cache in a static field, so it outlives one test's application
        // unless cleared.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear(); // roots of an earlier test
        // Opened once here; tests that change server state before the screen reads it call open()
        // again.
        activity = open();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Upload a picked document, see and open it; on a fresh screen open the stored one by URL, add one after recreation and delete the first while it uploads. */
    @Test
    public void documentJob() throws Exception {
        shadowOf(ctx).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.rlAddImages).performClick();
        // Without permissions, the click starts one activity for result with request code 9 and
        // nothing after it.
        assertEquals(9, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(ctx).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // A 3000-byte file, small enough to pass the size limit that refusals checks.
        File picked = file("invoice.pdf", 3000);
        pick(picked);
        // The stub is expected to store uploads under obvalin/task_docs/ plus the file name.
        String url = server.url() + "obvalin/task_docs/invoice.pdf";
        // The field's server data becomes a JSON array holding just the new URL.
        StandIn.waitFor(() -> serverData("Invoice").equals("[\"" + url + "\"]"));
        // Fetches the upload back from the stub and compares it byte for byte with the picked
        // file.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(picked.toPath()), in.readAllBytes());
        }
        // The row's progress view hides once the upload finishes.
        StandIn.waitFor(() -> row("Invoice", 0, R.id.rlProgress).getVisibility() == View.GONE);
        assertEquals("invoice.pdf", ((TextView) row("Invoice", 0, R.id.tvName)).getText().toString());
        // The snapshot shows the PDF icon, checked by the resource id the drawable came from.
        assertEquals(R.drawable.ic_doc_pdf, shadowOf(((ImageView) row("Invoice", 0, R.id.imgSnapshot)).getDrawable()).getCreatedFromResId());
        row("Invoice", 0, R.id.imgSnapshot).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A local file opens through a content URI from the app's FileProvider authority.
        assertEquals("com.shamiya.driver.provider", view.getData().getAuthority());

        // The local copy in the files dir is removed, so the fresh screen has only the stored URL
        // to open.
        new File(activity.getFilesDir(), "invoice.pdf").delete();
        activity = open();
        assertEquals("invoice.pdf", ((TextView) row("Invoice", 0, R.id.tvName)).getText().toString());
        row("Invoice", 0, R.id.imgSnapshot).performClick();
        // With no local file, the view intent carries the server URL itself.
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.rlAddImages).performClick(); // the screen is recreated while the picker is open
        synchronized (server) { // the first is deleted while b.pdf still uploads
            // The recreated screen receives b.pdf as the result of request code 546.
            activity = StandIn.recreateWithResult(activity, 546, new Intent().setData(Uri.fromFile(file("b.pdf", 10))));
            row("Invoice", 0, R.id.llDeleteImage).performClick();
            // Confirms the delete dialog for the first row, invoice.pdf, while b.pdf is held back.
            confirm();
        }
        // In the end the server holds only b.pdf, so the delete didn't take the new upload with
        // it.
        StandIn.waitFor(() -> serverData("Invoice").equals("[\"" + server.url() + "obvalin/task_docs/b.pdf\"]"));
        StandIn.waitFor(() -> row("Invoice", 0, R.id.rlProgress).getVisibility() == View.GONE);
        assertEquals("b.pdf", ((TextView) row("Invoice", 0, R.id.tvName)).getText().toString());
    }

    /** The image field lists the stored images, shows one with its caption and pages, deletes one. */
    @Test
    public void imageJob() throws Exception {
        JsonObject photos = field("Photos");
        // Gives Photos two stored image URLs and a caption for each on the server before the
        // screen is opened.
        photos.addProperty("data", "[\"" + server.url() + "obvalin/a.jpg\",\"" + server.url() + "obvalin/b.jpg\"]");
        photos.add("caption", new Gson().toJsonTree(new Object[]{caption(server.url() + "obvalin/a.jpg", "Front"),
                caption(server.url() + "obvalin/b.jpg", "Back")}));
        activity = open();
        row("Photos", 1, R.id.imgSnapshot).performClick();
        // Clicking the second image opens a dialog that starts on its caption, "Back".
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Back", ((TextView) dialog.findViewById(R.id.tvCaption)).getText().toString());
        // btnPrevious pages to the first image and its caption, "Front".
        dialog.findViewById(R.id.btnPrevious).performClick();
        assertEquals("Front", ((TextView) dialog.findViewById(R.id.tvCaption)).getText().toString());
        dialog.dismiss();
        row("Photos", 0, R.id.llDeleteImage).performClick();
        confirm();
        StandIn.waitFor(() -> serverData("Photos").equals("[\"" + server.url() + "obvalin/b.jpg\"]"));
        // The caption array shrinks along with the data, down to one entry.
        assertEquals(1, field("Photos").getAsJsonArray("caption").size());
    }

    /** A file of 6000 KB is refused; delete is refused while an upload runs; a failed upload is dropped. */
    @Test
    public void refusals() throws Exception {
        // 6000 * 1024 = 6,144,000 bytes, enough to be refused with the size message before any row
        // is made.
        pick(file("big.pdf", 6000 * 1024));
        assertTrue(shows(activity.getString(R.string.file_size_is_too_large)));
        // No adapter is set, so the refused file left no list.
        assertNull(((RecyclerView) activity.findViewById(R.id.rvImages)).getAdapter());
        synchronized (server) { // the stand-in answers no call until the block ends
            pick(file("slip.pdf", 100));
            // While the block holds the stub, the new row keeps its progress view visible.
            assertEquals(View.VISIBLE, row("Invoice", 0, R.id.rlProgress).getVisibility());
            row("Invoice", 0, R.id.llDeleteImage).performClick();
            assertTrue(shows(activity.getString(R.string.please_wait_while_uploading_document_text)));
            // The delete click only shows the wait message and opens no confirm dialog.
            assertNull(ShadowDialog.getLatestDialog());
        }
        // Once the block ends, the held upload completes and reaches the server.
        StandIn.waitFor(() -> serverData("Invoice").contains("slip.pdf"));
        // From here every route answers 403 "denied", so the next upload fails.
        server.route("*", r -> StubServer.Reply.of(403, "denied", null)); // a failed upload is not kept
        pick(file("lost.pdf", 10));
        // The app's data catches up with the server's, which has no lost.pdf.
        StandIn.waitFor(() -> appField("Invoice").getData().equals(serverData("Invoice")));
    }

    /** Offline, an upload and a delete go to the local queue and not to the server; without caching nothing happens. */
    @Test
    public void offlineQueue() throws Exception {
        // Without an active network, uploads and deletes go to the local queue.
        shadowOf((ConnectivityManager) ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        pick(file("notes.txt", 10));
        // The picked file is copied into the files dir, and that local path is what the field
        // holds.
        String path = new File(activity.getFilesDir(), "notes.txt").getPath();
        assertEquals("[\"" + path + "\"]", appField("Invoice").getData());
        row("Invoice", 0, R.id.llDeleteImage).performClick();
        confirm();
        // After the delete, the data is empty and the image list is hidden.
        assertEquals("", appField("Invoice").getData());
        assertEquals(View.GONE, activity.findViewById(R.id.llImages).getVisibility());
        List<String> queue = new ArrayList<>();
        // Opened with flags 0, read-write, and closed along with the cursor by try-with-resources.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("obvalin.db").getPath(), null, 0);
             Cursor c = db.rawQuery("SELECT action, label, url, caption FROM queue ORDER BY id", null)) {
            while (c.moveToNext())
                queue.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
        }
        // The add row carries the path as url and "path&&notes.txt&&text/plain" as caption; the
        // delete row has the same path and a null caption.
        assertEquals(List.of("custom_field_doc_added Invoice " + path + " " + path + "&&notes.txt&&text/plain",
                "delete Invoice " + path + " null"), queue);
        // The server never got either change, so its data is still "[]".
        assertEquals("[]", serverData("Invoice"));
        Prefs.with(ctx).save("offline_caching", false);
        pick(file("later.txt", 10));
        // With offline_caching off, an offline pick changes nothing.
        assertEquals("", appField("Invoice").getData());
    }

    private TaskDetailsActivity open() {
        // Parsed from the stub's current state, so each new screen sees the server's latest edits.
        Task task = new Gson().fromJson(server.state.getAsJsonArray("tasks").get(0), Task.class);
        return Robolectric.buildActivity(TaskDetailsActivity.class, new Intent().putExtra(Task.class.getName(), task)).setup().get();
    }

    private JsonObject field(String label) {
        // Linear search by label over the server's fields; returns null when no label matches.
        for (JsonElement e : server.state.getAsJsonArray("tasks").get(0).getAsJsonObject().getAsJsonArray("custom_field"))
            if (label.equals(e.getAsJsonObject().get("label").getAsString())) return e.getAsJsonObject();
        return null;
    }

    private String serverData(String label) {
        // Reads under the stub's monitor, so a read can't run while a synchronized block in a test
        // holds it.
        synchronized (server) {
            return field(label).get("data").getAsString();
        }
    }

    private static JsonObject caption(String url, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("image_url", url);
        o.addProperty("caption_data", text);
        return o;
    }

    /**
     * Searches the screen's current task, which the app changes, not the server's copy.
     */
    private CustomField appField(String label) {
        for (CustomField f : activity.getCurrentTask().getCustom_field())
            if (label.equals(f.getLabel())) return f;
        return null;
    }

    private File file(String name, int size) throws Exception {
        File f = new File(ctx.getCacheDir(), name);
        byte[] data = new byte[size];
        // The cast wraps the bytes: index 256 gives 0 and index 300 gives 44.
        for (int i = 0; i < size; i++) data[i] = (byte) i;
        Files.write(f.toPath(), data);
        return f;
    }

    /** "Add" opens the picker, which gives back the file. */
    private void pick(File f) {
        activity.findViewById(R.id.rlAddImages).performClick();
        // The picker is expected to be the next activity started for result after the add click.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(f)));
        // Idles so the screen handles the picked file before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(String label, int position, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = appField(label).getListener().getItemView().findViewById(R.id.rvImages);
        // Finds the holder for that adapter position, which exists only once the row has been laid
        // out.
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the work started by the positive button runs before the caller checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shows(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        // Searches the whole window, so a message in a snackbar or in the layout both count.
        return shows(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first: true for the first TextView whose text equals the target, false once the tree
     * is used up.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
