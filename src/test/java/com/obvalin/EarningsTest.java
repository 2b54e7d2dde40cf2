/*
 * Robolectric tests check how earnings task rows are drawn and linked. The tasks helper builds
 * WeekTask objects from JSON strings through Gson, and they feed either RelatedTaskActivity
 * through its intent or an EarningAdapter bound directly to holders. The text and dot helpers read
 * a row's TextView and the fill colour of the pickup dot, so each assertion compares plain strings
 * and colour ints. One test also follows a row tap into EarningDetailsActivity by replaying the
 * intent captured from the shadow activity.
 */
package com.obvalin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvalin.activities.EarningDetailsActivity;
import com.obvalin.activities.RelatedTaskActivity;
import com.obvalin.adapter.EarningAdapter;
import com.obvalin.model.earnings.WeekTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EarningsTest {

    /**
     * Builds count tasks whose fields vary with the index i: job_id "50"+i, time "10:0"+i, total
     * "$1"+i and linked_status i, and only index 0 gets order id A7. For i = 2 that gives job id
     * 502, time 10:02 and total $12, the values the details screen later shows. The time string
     * stays in clock form only while i is a single digit.
     */
    private static ArrayList<WeekTask> tasks(int count) {
        ArrayList<WeekTask> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(new Gson().fromJson("{job_id:'50" + i + "',order_id:'" + (i == 0 ? "A7" : "") + "',job_type:'Pickup',time:'10:0" + i
                    + "',job_status:1,total:'$1" + i + "',date:'May 1',distance:'2 km',duration:'9 min',linked_status:" + i + "}", WeekTask.class));
        }
        return list;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int dot(View row) {
        // getColor() returns a ColorStateList, so getDefaultColor gives the single fill colour to
        // compare with Color.BLACK or Color.WHITE. The background must be a GradientDrawable or
        // the cast throws.
        return ((GradientDrawable) row.findViewById(R.id.imgDotPickup).getBackground()).getColor().getDefaultColor();
    }

    // related tasks: rows drawn as one chain; a tap opens the details for 507, which show the task
    @Test
    public void relatedTasksToDetails() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelatedTaskActivity.class)
                .putParcelableArrayListExtra(WeekTask.class.getName(), tasks(3));
        // setup() drives the activity through its start-up lifecycle, so the RecyclerView has laid
        // out its rows and getChildCount counts the three bound rows.
        RelatedTaskActivity a = Robolectric.buildActivity(RelatedTaskActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.rvRelatedTasks);
        assertEquals(3, rv.getChildCount());
        View first = rv.getChildAt(0), last = rv.getChildAt(2);
        assertEquals("10:00 - Pickup  Started", text(first, com.shamiya.driver.R.id.tvTimeAndType));
        assertEquals("ID 500", text(first, R.id.tvTaskId));
        assertEquals("Order ID: A7", text(first, R.id.tvOrderId));
        // Row 1 was built with an empty order id, so its order label is expected to be hidden
        // rather than show an empty value.
        assertEquals(View.GONE, rv.getChildAt(1).findViewById(R.id.tvOrderId).getVisibility());
        assertEquals("$10", text(first, R.id.tvMoneyEarned));
        assertEquals("2 km - 9 min", text(first, R.id.tvtaskDistanceTime));
        assertEquals("May 1", text(first, com.shamiya.driver.R.id.tvDate));
        assertEquals(Color.BLACK, dot(first));
        assertEquals(Color.WHITE, dot(last));
        assertEquals(View.VISIBLE, first.findViewById(R.id.vSeparator).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.vSeparator).getVisibility());

        // Clicking the last row, index 2, is expected to open details for that row's task, which
        // is why the details screen below shows ID 502 and $12 rather than the first row's values.
        last.performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(a).getNextStartedActivityForResult();
        assertEquals(507, started.requestCode);
        assertEquals(EarningDetailsActivity.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric records a started activity but does not launch it, so the captured intent is
        // replayed into a fresh activity.
        EarningDetailsActivity d = Robolectric.buildActivity(EarningDetailsActivity.class, started.intent).setup().get();
        View dv = d.getWindow().getDecorView();
        assertEquals("ID 502", text(dv, R.id.tvTaskId));
        assertEquals("10:02 - Pickup  Started", text(dv, R.id.tvTaskTypeAndTime));
        assertEquals("2 km - 9 min", text(dv, R.id.tvDistanceDuration));
        assertEquals("$12", text(dv, R.id.tvMoneyEarned));
        // llBack on the details screen is expected to finish the activity, and isFinishing
        // confirms it.
        d.findViewById(com.shamiya.driver.R.id.llBack).performClick();
        assertTrue(d.isFinishing());
    }

    // linking status elsewhere: only, first, middle and last rows join their neighbours
    @Test
    public void linkingStatusRows() {
        // A bare Activity serves only as a context for inflating holders, so the adapter is tested
        // without its usual screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EarningAdapter adapter = new EarningAdapter(host, tasks(4));
        // Read down each column: vSeparator shows only on rows 1 and 2, the line above the dot on
        // rows 2 and 3, the date on rows 0 and 1, and the divider on rows 0 and 3, while dots are
        // black on rows 0 and 1 and white on rows 2 and 3.
        int[][] expected = { // vSeparator, above dot, date, divider (1 = visible), dot colour
                {0, 0, 1, 1, Color.BLACK}, {1, 0, 1, 0, Color.BLACK}, {1, 1, 0, 0, Color.WHITE}, {0, 1, 0, 1, Color.WHITE}};
        int[] ids = {R.id.vSeparator, R.id.vSeparatorAboveimgDot, com.shamiya.driver.R.id.tvDate, R.id.vDivider};
        for (int i = 0; i < 4; i++) {
            // A new holder for each position keeps visibilities set by an earlier bind from
            // carrying over; the FrameLayout only acts as the parent for inflation.
            EarningAdapter.ViewHolder h = adapter.onCreateViewHolder(new FrameLayout(host), 0);
            adapter.onBindViewHolder(h, i);
            for (int k = 0; k < 4; k++) {
                // The message names the row and view index, so a failure shows which cell differs.
                assertEquals("row " + i + " view " + k, expected[i][k] == 1 ? View.VISIBLE : View.GONE, h.getTaskView().findViewById(ids[k]).getVisibility());
            }
            assertEquals(expected[i][4], dot(h.getTaskView()));
        }
    }
}
