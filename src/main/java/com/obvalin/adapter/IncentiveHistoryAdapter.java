/*
 * Shows weekly incentive reports in a RecyclerView, one row per report, with the day and the month
 * and year of its creation time, a task-count label and a dollar amount. The constructor keeps the
 * caller's list itself rather than a copy. Every bind and the row count read that same list, which
 * refreshAdapterDataSet refills in place before asking the view to redraw.
 */
package com.obvalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.R;
import com.obvalin.appdata.Restring;
import com.obvalin.model.incentive.WeeklyReport;
import com.obvalin.utility.DateUtils;

import java.util.ArrayList;

public class IncentiveHistoryAdapter extends RecyclerView.Adapter<IncentiveHistoryAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<WeeklyReport> weeklyReports;

    public IncentiveHistoryAdapter(Context mContext, ArrayList<WeeklyReport> weeklyReports) {
        this.weeklyReports = weeklyReports;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row takes its layout params, but attachToRoot is false
        // because RecyclerView adds the view itself.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_incentive_history_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The report index comes from the holder's current adapter position, not from the position
        // parameter.
        int pos = holder.getAdapterPosition();
        WeeklyReport weeklyReport = weeklyReports.get(pos);
        // Both date fields parse the same timestamp pattern, with a literal T and trailing Z. This
        // one keeps only the two-digit day, and the next line keeps the short month name and the
        // year.
        holder.dateTV.setText(DateUtils.getInstance().parseDateAs(weeklyReport.getCreationDatetime(),
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd"));
        holder.monthTV.setText(DateUtils.getInstance().parseDateAs(weeklyReport.getCreationDatetime(),
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMM yyyy"));
        // The label and the count are joined by one space, so a count of 5 shows as the label
        // followed by " 5".
        holder.tasksCountTV.setText(Restring.getString(mContext, R.string.task_nextgoal).concat(" ").concat(String.valueOf(weeklyReport.getTaskCompletedToday())));
        // The amount is not formatted, so it appears exactly as String.valueOf prints it after a
        // dollar sign.
        holder.totalIncentiveTV.setText("$".concat(String.valueOf(weeklyReport.getIncentives())));
    }


    @Override
    public int getItemCount() {
        // An empty list gives no rows.
        return weeklyReports.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView dateTV;
        private TextView monthTV;
        private TextView tasksCountTV;
        private TextView totalIncentiveTV;

        ViewHolder(View itemView) {
            super(itemView);
            dateTV = itemView.findViewById(R.id.dateTV);
            monthTV = itemView.findViewById(R.id.monthTV);
            tasksCountTV = itemView.findViewById(R.id.tasksCountTV);
            totalIncentiveTV = itemView.findViewById(R.id.totalIncentiveTV);

        }
    }

    /**
     * Clears and refills the list held by the adapter, so the list first passed to the constructor
     * is changed here as well. The new reports are copied first, as they may be that same list.
     */
    public void refreshAdapterDataSet(ArrayList<WeeklyReport> weeklyReports) {
        weeklyReports = new ArrayList<>(weeklyReports);
        this.weeklyReports.clear();
        this.weeklyReports.addAll(weeklyReports);
        // Every row is rebound, since the whole list may have changed.
        notifyDataSetChanged();
    }
}
