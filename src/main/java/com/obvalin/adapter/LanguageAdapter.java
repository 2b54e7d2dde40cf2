/*
 * Binds each Language to an item_settings_row view, whose root is used as the TextView, and
 * forwards a tap as the language's name and code to the LanguageSelected listener.
 */
package com.obvalin.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.R;
import com.obvalin.model.Language;

import java.util.List;

/**
 * The languages the server offers, one row each; a tap passes the row's name and code on.
 */
public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LanguageSelected listener;
    private List<Language> languages;

    public LanguageAdapter(LanguageSelected listener, List<Language> languages) {
        this.listener = listener;
        this.languages = languages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An empty anonymous holder is enough, since each bind sets the text on the root view
        // itself.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_row, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Language language = languages.get(position);
        ((TextView) holder.itemView).setText(language.getName());
        // The listener is set again on each bind, so a recycled row reports the language it now
        // shows.
        holder.itemView.setOnClickListener(v -> listener.onLanguageSelected(language.getName(), language.getCode()));
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    /**
     * Receives the name shown in the row and the language's code.
     */
    public interface LanguageSelected {
        void onLanguageSelected(String language, String languageCode);
    }
}
