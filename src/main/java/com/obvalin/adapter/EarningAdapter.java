/*
 * Lists earning tasks as rows showing time and job type with a coloured status, the task and order
 * IDs, the amount earned, distance and duration, and a date. Rows are drawn as a timeline of dots
 * and dotted lines. Inside RelatedTaskActivity, the row's position in the list decides the dot and
 * line. Elsewhere, each task's linked status decides them. Tapping a row opens
 * EarningDetailsActivity with the task as a Parcelable, using a shared-element transition on four
 * of the row's text views, and requests a result with request code 507.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.R;
import com.obvalin.activities.EarningDetailsActivity;
import com.obvalin.activities.RelatedTaskActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Restring;
import com.obvalin.model.earnings.WeekTask;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

/**
 * adapter class listing earning tasks.
 */
public class EarningAdapter extends RecyclerView.Adapter<EarningAdapter.ViewHolder> {

    /**
     * context of activity
     */
    private Context context;
    /**
     * activity
     */
    private Activity activity;
    /**
     * List of task
     */
    private ArrayList<WeekTask> tasksList;

    public EarningAdapter(Activity activity, ArrayList<WeekTask> tasksList) {
        this.activity = activity;
        this.tasksList = tasksList;
    }

    /**
     * It is called  when RecyclerView needs a new ViewHolder of the given type to represent an item.
     * Here layout is inflated and view holder object is created.
     *
     * @param parent   ViewGroup
     * @param viewType is a int
     * @return ViewHolder object
     */
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The context is captured at holder creation and later used by the click listener to build
        // the intent. It therefore relies on onCreateViewHolder having run at least once before
        // any tap.
        context = parent.getContext();
        // Inflates through the activity's inflater service and attaches the row to the parent only
        // for layout parameters.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_earning_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * It is called to display the data at the specified position. This method should update the contents
     * of the itemView
     * <p>
     * Task data is set on view holder views.
     * click listener is set on view holder root view to start earning details activity.
     *
     * @param holder   ViewHolder object
     * @param position is a int representing position of item in adapter
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        WeekTask task = tasksList.get(position);
        String jobType = task.getJob_type();
        // For example, a time of "10:30" and a job type of "Pickup" give "10:30 - Pickup". The
        // coloured status is then appended after two spaces.
        String timeAndType = task.getTime() + " - " + jobType;

        holder.tvTaskTimeAndType.setText(timeAndType);
        holder.tvTaskTimeAndType.append("  ");
        // The status text comes from the task's description resource and is coloured with its
        // status's colour resource, so only that part of the line is tinted.
        holder.tvTaskTimeAndType.append(getColoredString(Restring.getString(activity, task.getTaskStatusDescription()), ContextCompat.getColor(activity, task.getTaskStatus().colorResourceId)));

        holder.tvTaskId.setText(Restring.getString(activity, R.string.id) + " " + task.getJob_id());
        // Both branches set the visibility because holders are reused, and a hidden order row must
        // reappear for a task that has an order ID.
        boolean isEmpty = Utils.isEmpty(task.getOrder_id());
        if (!isEmpty) {
            holder.tvOrderId.setVisibility(View.VISIBLE);
            holder.tvOrderId.setText(Restring.getString(activity, R.string.order_ID) + ": " + task.getOrder_id());
        } else {
            holder.tvOrderId.setVisibility(View.GONE);
        }


        holder.tvMoneyEarned.setText(task.getTotal());
        holder.tvtaskDistanceTime.setText(task.getDistance() + " - " + task.getDuration());
        holder.tvDate.setText(task.getDate());

        // The dotted background is reapplied on each bind; the branches below only change
        // visibility and the dot shape.
        holder.vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line);
        // In the related-task list, every row except the last draws a line down, only the first
        // row gets a filled dot, and the arrow is hidden. For example, with three rows, row 0 is
        // filled with a line, row 1 is outlined with a line, and row 2 is outlined without one.
        if (activity instanceof RelatedTaskActivity) {
            holder.vVerticalSeparator.setVisibility(position == tasksList.size() - 1 ? View.GONE : View.VISIBLE);
            holder.imgDot.setBackgroundResource(position == 0 ? R.drawable.black_color_oval : R.drawable.white_oval_stroke);
            holder.imgRightArrow.setVisibility(View.GONE);
        } else {
            // ONLY_TASK and FIRST_TASK get a filled dot and show the date. LAST_TASK and every
            // other status get an outlined dot, hide the date and draw a line above the dot.
            // FIRST_TASK and the default case continue the line below, while ONLY_TASK and
            // LAST_TASK show the divider.
            switch (Constants.TASK_LINKING_STATUS.getLinkingStatusByValue(task.getLinkedStatus())) {

                case ONLY_TASK:
                    holder.vVerticalSeparator.setVisibility(View.GONE);
                    holder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    holder.vSeparatorAboveimgDot.setVisibility(View.GONE);
                    holder.tvDate.setVisibility(View.VISIBLE);
                    holder.vDivider.setVisibility(View.VISIBLE);
                    break;

                case FIRST_TASK:
                    holder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    holder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    holder.tvDate.setVisibility(View.VISIBLE);
                    holder.vSeparatorAboveimgDot.setVisibility(View.GONE);
                    holder.vDivider.setVisibility(View.GONE);
                    break;

                case LAST_TASK:
                    holder.vVerticalSeparator.setVisibility(View.GONE);
                    holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    holder.tvDate.setVisibility(View.GONE);
                    holder.vDivider.setVisibility(View.VISIBLE);
                    holder.vSeparatorAboveimgDot.setVisibility(View.VISIBLE);
                    break;

                default:
                    holder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    holder.tvDate.setVisibility(View.GONE);
                    holder.vDivider.setVisibility(View.GONE);
                    holder.vSeparatorAboveimgDot.setVisibility(View.VISIBLE);
                    break;
            }
        }

        holder.rlTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance().logFirebaseEvent("open_earning_details");
                Intent intent = new Intent(context, EarningDetailsActivity.class);
                Bundle b = new Bundle();
                // The whole task is passed under its class name as the key, so the details screen
                // must read it with the same key.
                b.putParcelable(WeekTask.class.getName(), task);
                intent.putExtras(b);

                // Each name must match a transition name in the details layout for that view to
                // animate between screens.
                Pair taskIdPair = Pair.create(holder.tvTaskId, "taskId");
                Pair taskTimeAndTypePair = Pair.create(holder.tvTaskTimeAndType, "taskTypeAndTime");
                Pair distanceAndDurationPair = Pair.create(holder.tvtaskDistanceTime, "distanceDuration");
                Pair moneyEarnedPair = Pair.create(holder.tvMoneyEarned, "moneyEarned");

                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation
                        (activity, taskIdPair, taskTimeAndTypePair, distanceAndDurationPair, moneyEarnedPair);
                // Request code 507 is what the calling activity's onActivityResult receives when
                // the details screen returns.
                activity.startActivityForResult(intent, 507, options.toBundle());
                Utils.hideSoftKeyboard(activity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tasksList.size();
    }

    /**
     * to get spannable string
     *
     * @param text  text to colour
     * @param color text colour
     * @return spannable string
     */
    private Spannable getColoredString(String text, int color) {
        // The span covers the whole text. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // edge uncoloured.
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Provide a reference to the views for each data item
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private View taskView;
        private final TextView tvDate;
        private TextView tvTaskTimeAndType;
        private final TextView tvTaskId;
        private final TextView tvOrderId;
        private final TextView tvtaskDistanceTime;
        private final TextView tvMoneyEarned;
        private ImageView imgDot;
        private View vVerticalSeparator;
        private View rlTask;
        private View vDivider;
        private View vSeparatorAboveimgDot;
        private final ImageView imgRightArrow;

        ViewHolder(View taskView) {
            super(taskView);
            this.taskView = taskView;

            // These two IDs come from the app's own R class rather than com.obvalin.R. Both must
            // exist in layout_earning_item.
            tvDate = this.taskView.findViewById(com.shamiya.driver.R.id.tvDate);
            tvTaskTimeAndType = this.taskView.findViewById(com.shamiya.driver.R.id.tvTimeAndType);
            tvTaskId = this.taskView.findViewById(R.id.tvTaskId);
            tvOrderId = this.taskView.findViewById(R.id.tvOrderId);
            tvtaskDistanceTime = this.taskView.findViewById(R.id.tvtaskDistanceTime);
            tvMoneyEarned = this.taskView.findViewById(R.id.tvMoneyEarned);
            vVerticalSeparator = this.taskView.findViewById(R.id.vSeparator);
            vSeparatorAboveimgDot = this.taskView.findViewById(R.id.vSeparatorAboveimgDot);
            imgDot = this.taskView.findViewById(R.id.imgDotPickup);
            imgRightArrow = this.taskView.findViewById(R.id.imgRightArrow);
            rlTask = this.taskView.findViewById(R.id.rlTask);
            vDivider = this.taskView.findViewById(R.id.vDivider);
        }

        /**
         * Gives callers the inflated row's root view.
         */
        public View getTaskView() {
            return taskView;
        }
    }
}
