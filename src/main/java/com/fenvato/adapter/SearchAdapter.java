/*
 * Keeps the caller's full list in allItems and the current suggestions in shownItems, which starts
 * as a copy of all items. The Filter built once in getFilter matches on each item's String.valueOf
 * text, lower-cased with Locale.ROOT. publishResults swaps in the match list and notifies the list
 * view. getView binds that same text into a TextView: either the inflated row itself or its
 * android.R.id.text1 child.
 */
package com.fenvato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestions for an AutoCompleteTextView: the items whose text contains the typed text (any case),
 * at most maxMatch of them (-1 = no limit).
 */
public class SearchAdapter<T> extends BaseAdapter implements Filterable {

    private final LayoutInflater inflater;
    private final int resource;
    /**
     * This is the caller's list itself, not a copy, so items added to it later are considered on
     * the next filtering.
     */
    private final List<T> allItems;
    /**
     * Negative means no limit; 0 yields no suggestions at all.
     */
    private final int maxMatch;
    private List<T> shownItems;
    private Filter filter;

    public SearchAdapter(Context context, int resource, List<T> items, int maxMatch) {
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;
        this.allItems = items;
        this.maxMatch = maxMatch;
        this.shownItems = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public T getItem(int position) {
        return shownItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: convertView is reused when the list offers one, otherwise the
        // resource layout is inflated.
        View view = convertView != null ? convertView : inflater.inflate(resource, parent, false);
        TextView text = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(android.R.id.text1);
        text.setText(String.valueOf(getItem(position)));
        return view;
    }

    @Override
    public Filter getFilter() {
        // The filter is created lazily and kept, so the AutoCompleteTextView always gets the same
        // Filter instance.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<T> matches = new ArrayList<>();
                    // A null constraint becomes the empty string, which every item contains, so
                    // all items match up to maxMatch.
                    String typed = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                    // A snapshot is iterated because performFiltering runs on a worker thread;
                    // changes to allItems during the loop do not reach this iterator.
                    for (T item : new ArrayList<>(allItems)) {
                        // The cap is tested before each item. For example, maxMatch 2 over
                        // Beijing, Beihai, Beian with typed bei keeps the first two and stops
                        // before the third.
                        if (maxMatch >= 0 && matches.size() >= maxMatch) {
                            break;
                        }
                        if (String.valueOf(item).toLowerCase(Locale.ROOT).contains(typed)) {
                            matches.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    shownItems = (List<T>) results.values;
                    // An empty result invalidates the data set instead of reporting a change,
                    // which tells the list there is nothing to show.
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return filter;
    }
}
