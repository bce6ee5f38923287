/*
 * Joins several child adapters into one list, putting a header row from the headers adapter in
 * front of each. Sections keep their insertion order, and every position lookup walks them in that
 * order. Each section takes up its item count plus one position, so within a section offset 0 is
 * the header and offset k is the child's item k-1. View type 0 is kept for headers, and each
 * child's types are shifted past those of the sections before it. Fast-scroll indexing runs over a
 * fixed string of '#' and the letters A to Z.
 */
package com.bridato.syncdrive.android.ui.nab.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.bridato.syncdrive.android.ui.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An adapter that is composed of other adapters.
 */
public class SeparatedListAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Keyed by section title; insertion order sets the order of sections in the list.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    public final ArrayAdapter<String> headers;
    public final static int TYPE_SECTION_HEADER = 0;

    private static String sectionsString = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public SeparatedListAdapter(Context context) {
        headers = new ArrayAdapter<String>(context, R.layout.list_section_header, R.id.list_header_title);
    }

    /**
     * The header index used in getView matches the order of these calls.
     */
    public void addSection(String section, Adapter adapter) {
        headers.add(section);
        sections.put(section, adapter);
    }

    /**
     * Example: section "A" with 2 items, then "B" with 3. Position 0 returns "A", positions 1 and
     * 2 return A's items 0 and 1, position 3 returns "B", and position 4 returns B's item 0.
     * Positions past the end return null.
     */
    public Object getItem(int position) {
        for (Object section : sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0)
                return section;
            if (position < size)
                return adapter.getItem(position - 1);

            // otherwise jump into next section
            position -= size;
        }
        return null;
    }

    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for (Adapter adapter : sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        for (Adapter adapter : sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: if "A" has 1 view type and "B" has 2, A's items get type 1 and B's items get
        // types 2 and 3.
        int type = 1;
        for (Object section : sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }

            if (position < size) {
                return type + adapter.getItemViewType(position - 1);
            }

            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (Object section : sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0)
                return headers.getView(sectionnum, convertView, parent);
            if (position < size)
                return adapter.getView(position - 1, convertView, parent);

            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just the flat positions.
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the first flat position whose item text starts with the character at index
        // section; that text is a header title or a child item's toString. For example, section 1
        // looks for "A". Returns 0 if nothing matches.
        for (int i = 0; i < this.getCount(); ++i) {
            if (getItem(i).toString().startsWith(String.valueOf(sectionsString.charAt(section)))) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position is reported as section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Each character of sectionsString becomes a one-character section label.
        String[] sectionsArray = new String[sectionsString.length()];
        for (int i = 0; i < sectionsString.length(); i++) {
            sectionsArray[i] = "" + sectionsString.charAt(i);
        }
        return sectionsArray;
    }

}
