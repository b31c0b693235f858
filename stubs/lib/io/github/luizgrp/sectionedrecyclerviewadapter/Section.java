/*
 * Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.Section (the
 * SectionedRecyclerViewAdapter library, served by no registry here). Written for this app's
 * callers only: one header (when SectionParameters names a header layout) followed by
 * getContentItemsTotal() items, each made and bound by the subclass.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Section {
    private final int itemResourceId;
    private final Integer headerResourceId;

    public Section(SectionParameters sectionParameters) {
        itemResourceId = sectionParameters.itemResourceId;
        headerResourceId = sectionParameters.headerResourceId;
    }

    public final boolean hasHeader() {
        return headerResourceId != null;
    }

    public final int getItemResourceId() {
        return itemResourceId;
    }

    /** The header layout, or null when the section has none. */
    public final Integer getHeaderResourceId() {
        return headerResourceId;
    }

    /** Number of content items, the header not counted. */
    public abstract int getContentItemsTotal();

    /** Rows this section takes in the adapter: its items plus the header, if any. */
    public final int getSectionItemsTotal() {
        return getContentItemsTotal() + (hasHeader() ? 1 : 0);
    }

    /** Holder for a view inflated from the header layout. */
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    /** Holder for a view inflated from the item layout. */
    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /** position counts from this section's first content item. */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);
}
