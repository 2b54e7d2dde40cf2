/*
 * Binds each FleetRight to an item_settings_row view, showing its name on the root TextView, and
 * reports a tap through OnItemListener with the right's type only.
 */
package com.obvalin.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.R;
import com.obvalin.model.FleetRight;

import java.util.List;

/**
 * The rights the agent may exercise, one row each; a tap passes the right's type on.
 */
public class RightsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemListener listener;
    private List<FleetRight> rights;

    public RightsAdapter(OnItemListener listener, List<FleetRight> rights) {
        this.listener = listener;
        this.rights = rights;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_row, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FleetRight right = rights.get(position);
        ((TextView) holder.itemView).setText(right.getRight_name());
        // The listener is set again on each bind, so a recycled row reports the right it now
        // shows.
        holder.itemView.setOnClickListener(v -> listener.onFleetRightSelected(right.getRight_type()));
    }

    @Override
    public int getItemCount() {
        return rights.size();
    }

    /**
     * Receives the type of the tapped right.
     */
    public interface OnItemListener {
        void onFleetRightSelected(int rightType);
    }
}
