package com.obvalin.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Restring;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The default tone (a row with no name) and then the device's notification tones. A tap saves
 * the tone's name through AppManager and tells the activity, which must implement RingtoneSelected.
 */
public class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<String> names = new ArrayList<>();

    public RingtoneAdapter(Activity activity) {
        this.activity = activity;
        // Position 0 is the default tone. Its null name shows the default text, and that null is
        // what gets saved and passed on when the row is tapped.
        names.add(null);
        RingtoneManager manager = new RingtoneManager(activity);
        // Only notification tones are listed. Their titles follow the default row in the cursor's
        // order.
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        try {
            Cursor cursor = manager.getCursor();
            while (cursor != null && cursor.moveToNext()) names.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
        } catch (RuntimeException e) {
            // the tones can't be read (no media store, no permission): only the default row
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_row, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String name = names.get(position);
        ((TextView) holder.itemView).setText(Utils.assign(name, Restring.getString(activity, R.string.default_text)));
        // The activity cast fails only at tap time if it doesn't implement RingtoneSelected. The
        // name is saved before the activity is told, so the chooser can close on an already saved
        // choice.
        holder.itemView.setOnClickListener(v -> {
            AppManager.getInstance().setNotificationToneName(activity, name);
            ((RingtoneSelected) activity).closeNotificationSoundChooser(name);
        });
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    public interface RingtoneSelected {
        void closeNotificationSoundChooser(String name);
    }
}
