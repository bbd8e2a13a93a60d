/*
 * Backs a single-choice category ListView in which each row shows a category's value next to a
 * radio button. The button is checked only for the row at selectedIndex. The index starts at 0 and
 * moves through setSelectedIndex, which redraws the rows, and getSelectedCategory returns the
 * entry at that index.
 */
package com.jaldavel.neatnews.topics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jaldavel.neatnews.R;

import java.util.ArrayList;

public class CategoryListAdapter extends BaseAdapter {

    /**
     * key is passed first when a Topic is built from the category; value is the label shown in the
     * row.
     */
    protected static class Category {
        public String key;
        public String value;

        public Category(String key, String value) {
            this.key = key; this.value = value;
        }
    }

    private Context context;
    /**
     * Starts at 0, so the first category counts as chosen before any tap; on an empty list,
     * getSelectedCategory throws IndexOutOfBoundsException.
     */
    private int selectedIndex = 0;
    private ArrayList<Category> categoryArrayList = new ArrayList<>();

    public CategoryListAdapter(Context context, ArrayList<Category> categoryArrayList) {
        this.context = context;
        this.categoryArrayList = categoryArrayList;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categoryArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the category.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Recycled rows are reused; text and check state are set again on every bind, so a reused
        // row shows nothing stale.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
        }
        RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.category_radio_button);
        TextView textView = (TextView) convertView.findViewById(R.id.category_title);

        textView.setText(categoryArrayList.get(position).value);
        radioButton.setChecked(selectedIndex == position);
        return convertView;
    }

    public Category getSelectedCategory() {
        return categoryArrayList.get(selectedIndex);
    }
}
