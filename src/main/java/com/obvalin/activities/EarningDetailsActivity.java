/*
 * Fills four text views from the WeekTask extra: the id label with the job id, the time with job
 * type and translated status, distance with duration, and the total. The back row leaves through
 * Transition.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.appdata.Restring;
import com.obvalin.model.earnings.WeekTask;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

/**
 * Shows one earning task (Parcelable extra under WeekTask's class name) on the views that share
 * their transition names with the earning row.
 */
public class EarningDetailsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning_details);
        Utils.setOnClickListener(this, findViewById(com.shamiya.driver.R.id.llBack));

        // The caller must put the task under WeekTask's class name; each text below reads from it
        // without a null check.
        WeekTask task = getIntent().getParcelableExtra(WeekTask.class.getName());
        TextView tvTaskId = findViewById(R.id.tvTaskId);
        TextView tvTaskTypeAndTime = findViewById(R.id.tvTaskTypeAndTime);
        TextView tvDistanceDuration = findViewById(R.id.tvDistanceDuration);
        TextView tvMoneyEarned = findViewById(R.id.tvMoneyEarned);
        tvTaskId.setText(Restring.getString(this, R.string.id) + " " + task.getJob_id());
        // Two spaces separate the job type from the status, whose resource id from
        // getTaskStatusDescription is translated through Restring.
        tvTaskTypeAndTime.setText(task.getTime() + " - " + task.getJob_type() + "  "
                + Restring.getString(this, task.getTaskStatusDescription()));
        tvDistanceDuration.setText(task.getDistance() + " - " + task.getDuration());
        tvMoneyEarned.setText(task.getTotal());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.shamiya.driver.R.id.llBack) {
            Transition.exit(this);
        }
    }
}
