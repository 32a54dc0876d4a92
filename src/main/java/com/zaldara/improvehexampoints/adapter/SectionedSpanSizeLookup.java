/*
 * Tells a grid how many spans each item takes from the adapter's view type: type 1 items take two
 * spans and every other type takes one.
 */
package com.zaldara.improvehexampoints.adapter;

import android.support.v7.widget.GridLayoutManager;

public class SectionedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    protected CoursesDetailRecyclerViewSpanSizeAdapter adapter = null;
    protected GridLayoutManager     layoutManager = null;

    public SectionedSpanSizeLookup(CoursesDetailRecyclerViewSpanSizeAdapter adapter, GridLayoutManager layoutManager){
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        // In a two-span grid, a type 1 item fills the whole row while other items sit two to a
        // row.
        if (adapter.getItemViewType(position) == 1) {
            return 2;
        }
        return 1;
    }
}
