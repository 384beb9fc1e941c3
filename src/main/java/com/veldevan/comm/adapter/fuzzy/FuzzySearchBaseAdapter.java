/*
 * Keeps two lists: the backing list, which is final and never replaced, and the shown list, which
 * starts as the same object and is swapped for filtered results. getFilter returns one reused
 * Filter whose performFiltering tests each backing row through the rule on Filter's worker thread.
 * publishResults then replaces mDataList and redraws, so getItemCount and positions follow the
 * shown list.
 */
package com.veldevan.comm.adapter.fuzzy;

import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter whose rows can be filtered by search text. mDataList holds the rows shown;
 * the full list is kept aside (getBackDataList). Rows that are IFuzzySearchItems are matched by
 * their keys, others by their toString().
 */
public abstract class FuzzySearchBaseAdapter<ITEM, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements Filterable {

    private final IFuzzySearchRule mFuzzySearchRule;
    private final List<ITEM> mBackDataList;
    protected List<ITEM> mDataList;
    private FuzzyFilter mFilter;

    public FuzzySearchBaseAdapter(IFuzzySearchRule rule, List<ITEM> dataList) {
        // A null rule falls back to DefaultFuzzySearchRule and a null list to an empty one, so
        // filtering never meets null.
        mFuzzySearchRule = rule != null ? rule : new DefaultFuzzySearchRule();
        mBackDataList = dataList != null ? dataList : new ArrayList<>();
        // Until a filter is published the shown and backing lists are the same object, so a change
        // to one is seen in the other.
        mDataList = mBackDataList;
    }

    public List<ITEM> getDataList() {
        return mDataList;
    }

    public List<ITEM> getBackDataList() {
        return mBackDataList;
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new FuzzyFilter();
        }
        return mFilter;
    }

    private boolean matches(ITEM item, CharSequence constraint) {
        if (item instanceof IFuzzySearchItem) {
            IFuzzySearchItem searchItem = (IFuzzySearchItem) item;
            return mFuzzySearchRule.accept(constraint, searchItem.getSourceKey(), searchItem.getFuzzyKey());
        }
        // Rows that are not IFuzzySearchItem match on their toString() with no short key; a null
        // row becomes "null".
        return mFuzzySearchRule.accept(constraint, String.valueOf(item), null);
    }

    private class FuzzyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<ITEM> result;
            // Blank or null search text restores the backing list object itself rather than a
            // copy, so the two lists are shared again.
            if (constraint == null || constraint.toString().trim().isEmpty()) {
                result = mBackDataList;
            } else {
                result = new ArrayList<>();
                // Loops over a copy of the backing list, so the loop is not tied to the backing
                // list object while it runs.
                for (ITEM item : new ArrayList<>(mBackDataList)) {
                    if (matches(item, constraint)) {
                        result.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = result;
            results.count = result.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // From here item counts and positions refer to the filtered list until the next filter
            // run.
            mDataList = (List<ITEM>) results.values;
            notifyDataSetChanged();
        }
    }
}
