/*
 * Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter (the
 * SectionedRecyclerViewAdapter library, served by no registry here). Written for this app's
 * callers only: a RecyclerView adapter that lays the added sections one after another, each as
 * its header (if it has one) and then its items.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** getSectionItemViewType for a section's header row. */
    public static final int VIEW_TYPE_HEADER = 0;
    /** getSectionItemViewType for a section's content item row. */
    public static final int VIEW_TYPE_ITEM = 1;

    private final List<Section> sections = new ArrayList<>();
    /*
     * RecyclerView view types: one per (section class, layout, header or item), so holders are
     * only recycled between rows that the same kind of section builds from the same layout,
     * also after the sections are replaced. typeMakers holds, per view type, the section that
     * last asked for it; it makes the holder.
     */
    private final Map<String, Integer> viewTypes = new HashMap<>();
    private final List<Section> typeMakers = new ArrayList<>();
    private final List<Boolean> typeIsHeader = new ArrayList<>();

    public void addSection(Section section) {
        sections.add(section);
    }

    public void removeAllSections() {
        sections.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    /** VIEW_TYPE_HEADER or VIEW_TYPE_ITEM for the row at the adapter position. */
    public int getSectionItemViewType(int position) {
        return offsetInSection(position) == -1 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemViewType(int position) {
        Section section = sectionAt(position);
        boolean header = offsetInSection(position) == -1;
        String key = section.getClass().getName() + (header
                ? "/header/" + section.getHeaderResourceId()
                : "/item/" + section.getItemResourceId());
        Integer type = viewTypes.get(key);
        if (type == null) {
            type = typeMakers.size();
            viewTypes.put(key, type);
            typeMakers.add(section);
            typeIsHeader.add(header);
        } else {
            typeMakers.set(type, section);
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = typeMakers.get(viewType);
        boolean header = typeIsHeader.get(viewType);
        int layout = header ? section.getHeaderResourceId() : section.getItemResourceId();
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = sectionAt(position);
        int offset = offsetInSection(position);
        if (offset == -1) {
            section.onBindHeaderViewHolder(holder);
        } else {
            section.onBindItemViewHolder(holder, offset);
        }
    }

    /** The section that holds the adapter position. */
    private Section sectionAt(int position) {
        int start = 0;
        for (Section section : sections) {
            int end = start + section.getSectionItemsTotal();
            if (position >= start && position < end) {
                return section;
            }
            start = end;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    /** -1 for a header row, else the index of the content item within its section. */
    private int offsetInSection(int position) {
        int start = 0;
        for (Section section : sections) {
            int end = start + section.getSectionItemsTotal();
            if (position >= start && position < end) {
                return position - start - (section.hasHeader() ? 1 : 0);
            }
            start = end;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }
}
