/*
 * Holds one selectable entry: a key, title, numeric type, size, icon resource id, optional
 * description, and checked and summary flags. ContentSelectionAdapter reads the summary flag to
 * choose between a checkbox row and a chevron row, and flips the checked flag on each checkbox
 * tap.
 */
package com.minonia.mct.ui.adapters;

/**
 * Data model for item types
 */
public class MctSelection
{
    private String title;
    private String description;
    private int type;
    /**
     * Package-visible and false by default; only setSummary changes it.
     */
    boolean summary;
    private boolean checked;
    private int iconRes;
    long sizeBytes;
    private String key;


    public MctSelection(String key, String title, int type, long sizeBytes, boolean isSummary, int iconRes)
    {
        this.key = key;
        this.title = title;
        this.type = type;
        this.sizeBytes = 0;
        // New entries start selected.
        this.checked = true;
        this.iconRes = iconRes;
    }

    public MctSelection(String key, String title, int type, long sizeBytes, boolean isSummary, int iconRes, String description)
    {
        this.key = key;
        this.title = title;
        this.type = type;
        this.sizeBytes = sizeBytes;
        this.checked = true;
        this.iconRes = iconRes;
        // Only this constructor sets a description; the shorter one leaves it null.
        this.description = description;
    }

    public final boolean isSummary()
    {
        return summary;
    }

    public final void setSummary(boolean val)
    {
        this.summary = val;
    }

    @Override
    public String toString()
    {
        // For type 3 and title "Photos" this gives " 3 Photos", which ContentSelectionAdapter
        // shows as the row title.
        return " " + type + " " + title;
    }

    public final String getKey()
    {
        return key;
    }

    public final int getIconRes()
    {
        return iconRes;
    }

    public final boolean isChecked()
    {
        return checked;
    }

    public final void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public final int getType()
    {
        return type;
    }

    public final void setType(int type)
    {
        this.type = type;
    }

    public final void setSize(long sizeBytes)
    {
        this.sizeBytes = sizeBytes;
    }

    public final long getSize()
    {
        return this.sizeBytes;
    }

    public final String getDescription() {
        return description;
    }
}
