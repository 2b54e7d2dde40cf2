/*
 * Keeps tasks and a queue of document actions in an SQLite database through static methods, each
 * of which opens a helper, writes once and closes it. updateRealmDatabase and updateTaskIfExist
 * store a Task as one Gson JSON row keyed by its job id, while insertImage and deleteImage both
 * append a row to the queue table. No method in this class reads either table back.
 */
package com.obvalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;

/**
 * The local store: tasks as Gson JSON keyed by job id, and the queue of document actions made
 * without a connection.
 */
public class RealmOperations extends SQLiteOpenHelper {

    /**
     * Private, so only the static methods below open the database file.
     */
    private RealmOperations(Context context) {
        super(context, "obvalin.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // job_id as the primary key allows one row per job, which the upsert and the update below
        // rely on.
        db.execSQL("CREATE TABLE tasks (job_id TEXT PRIMARY KEY, json TEXT)");
        // The autoincrement id numbers queued actions in insertion order; caption stays null for
        // rows written by deleteImage.
        db.execSQL("CREATE TABLE queue (id INTEGER PRIMARY KEY AUTOINCREMENT, action TEXT, job_id TEXT, label TEXT, url TEXT, caption TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Writes the task, stored or not. */
    public static void updateRealmDatabase(Context context, Task task) {
        RealmOperations store = new RealmOperations(context);
        // CONFLICT_REPLACE swaps out any row with the same job_id: saving job "A" twice leaves one
        // row holding the second JSON.
        store.getWritableDatabase().insertWithOnConflict("tasks", null, task(task), SQLiteDatabase.CONFLICT_REPLACE);
        store.close();
    }

    /** Writes the task only when it is stored already. */
    public static void updateTaskIfExist(Context context, Task task) {
        RealmOperations store = new RealmOperations(context);
        // Matches by job_id and never inserts, so a task that is not stored yet changes zero rows.
        store.getWritableDatabase().update("tasks", task(task), "job_id = ?", new String[]{task.getJob_id()});
        store.close();
    }

    public static void insertImage(Context context, CustomField customField, String action, String jobId, String url, String unused, String caption) {
        queue(context, action, jobId, customField.getLabel(), url, caption);
    }

    public static void deleteImage(Context context, String url, CustomField customField, String action, String jobId, String unused) {
        queue(context, action, jobId, customField.getLabel(), url, null);
    }

    private static void queue(Context context, String action, String jobId, String label, String url, String caption) {
        ContentValues values = new ContentValues();
        values.put("action", action);
        values.put("job_id", jobId);
        values.put("label", label);
        values.put("url", url);
        values.put("caption", caption);
        RealmOperations store = new RealmOperations(context);
        store.getWritableDatabase().insert("queue", null, values);
        store.close();
    }

    private static ContentValues task(Task task) {
        ContentValues values = new ContentValues();
        values.put("job_id", task.getJob_id());
        values.put("json", new Gson().toJson(task));
        return values;
    }
}
