/*
 * Shows weekly reports in a RecyclerView through IncentiveHistoryAdapter, and accepts the reports
 * either before or after its view exists.
 */
package com.obvalin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.R;
import com.obvalin.adapter.IncentiveHistoryAdapter;
import com.obvalin.model.incentive.WeeklyReport;

import java.util.ArrayList;

/**
 * Lists the days of the incentive report.
 */
public class IncentiveHistoryFragment extends Fragment {

    /**
     * Final, so the list that onCreateView hands to the adapter is the same instance that
     * setWeeklyReports filled before the view existed.
     */
    private final ArrayList<WeeklyReport> weeklyReports = new ArrayList<>();
    private IncentiveHistoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView rvIncentiveHistory = (RecyclerView) inflater.inflate(R.layout.fragment_incentive_history, container, false);
        rvIncentiveHistory.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new IncentiveHistoryAdapter(getContext(), weeklyReports);
        rvIncentiveHistory.setAdapter(adapter);
        return rvIncentiveHistory;
    }

    public void setWeeklyReports(ArrayList<WeeklyReport> reports) {
        // Before onCreateView there is no adapter, so the reports are copied into weeklyReports
        // for it; afterwards they go to the adapter's refresh.
        if (adapter == null) {
            weeklyReports.clear();
            weeklyReports.addAll(reports);
        } else {
            adapter.refreshAdapterDataSet(reports);
        }
    }
}
