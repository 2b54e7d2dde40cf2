/*
 * Lists linked tasks from an ArrayList extra in a vertical RecyclerView, reusing EarningAdapter
 * for the rows; the back row leaves through Transition.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.R;
import com.obvalin.adapter.EarningAdapter;
import com.obvalin.model.earnings.WeekTask;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

/**
 * Shows the linked tasks it is started with (ArrayList extra under WeekTask's class name) as one chain.
 */
public class RelatedTaskActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_related_task);
        Utils.setOnClickListener(this, findViewById(com.shamiya.driver.R.id.llBack));

        // The list goes to the adapter as it arrives, so the caller's order is the order shown.
        ArrayList<WeekTask> tasks = getIntent().getParcelableArrayListExtra(WeekTask.class.getName());
        RecyclerView rvRelatedTasks = findViewById(R.id.rvRelatedTasks);
        rvRelatedTasks.setLayoutManager(new LinearLayoutManager(this));
        rvRelatedTasks.setAdapter(new EarningAdapter(this, tasks));
    }

    @Override
    public void onClick(View v) {
        // Only llBack is registered for clicks, so no other view reaches onClick.
        if (v.getId() == com.shamiya.driver.R.id.llBack) {
            Transition.exit(this);
        }
    }
}
