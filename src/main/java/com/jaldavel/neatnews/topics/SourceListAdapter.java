/*
 * Lists sources as rows of name, URL and checkbox, and keeps selectedSources in step with the
 * user's checkbox toggles. Each toggle sets the Source's own checked flag, adds it to or removes
 * it from selectedSources, and then reports the row position and new state to the
 * SourceAdapterListener. getSelectedSources returns the live list itself, so a caller holding it
 * sees later toggles.
 */
package com.jaldavel.neatnews.topics;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jaldavel.neatnews.R;
import com.jaldavel.neatnews.data.model.Source;

import io.realm.RealmList;

import java.util.List;

public class SourceListAdapter extends RecyclerView.Adapter<SourceListAdapter.SourceViewHolder> {

    public interface SourceAdapterListener {
        void onSourceCheckChanged(int position, boolean checkState);
    }

    private RealmList<Source> sources;

    /**
     * Filled only by checkbox toggles in this adapter; the flags the sources already carry do not
     * seed it.
     */
    private RealmList<Source> selectedSources = new RealmList<>();
    private SourceAdapterListener sourceAdapterListener;

    class SourceViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView url;
        CheckBox checkBox;

        SourceViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.source_name);
            url = (TextView) view.findViewById(R.id.source_url);
            checkBox = (CheckBox) view.findViewById(R.id.source_checkbox);
        }
    }

    public SourceListAdapter(RealmList<Source> sources, SourceAdapterListener listener) {
        this.sources = sources;
        this.sourceAdapterListener = listener;
    }

    public List<Source> getSources() {
        return this.sources;
    }

    public RealmList<Source> getSelectedSources(){
        return selectedSources;
    }

    @Override
    public SourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View sourceView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_source_autocomplete, parent, false);

        return new SourceViewHolder(sourceView);
    }

    @Override
    public void onBindViewHolder(final SourceViewHolder holder, final int pos) {
        final Source source = sources.get(pos);
        // A null name or URL shows as blank text.
        if (source.getName() == null) {
            holder.title.setText("");
        } else {
            holder.title.setText(source.getName());
        }

        if (source.getUrl() == null) {
            holder.url.setText("");
        } else {
            holder.url.setText(source.getUrl());
        }

        // The old listener is detached before setChecked, so restoring a recycled row's state does
        // not fire it and alter the selection.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(source.isChecked());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                source.setChecked(isChecked);
                if (isChecked) {
                    // The list keeps toggle order; unchecking takes that source back out.
                    selectedSources.add(source);
                } else {
                    selectedSources.remove(source);
                }

                // pos is the position captured when the row was bound.
                sourceAdapterListener.onSourceCheckChanged(pos, isChecked);
            }
        });

    }

    @Override
    public int getItemCount() {
        return sources.size();
    }
}
