/*
 * Caches the child views of one list row so an adapter finds them once per inflated row and reuses
 * them when the row is recycled. ContentSelectionAdapter fills icon, chevron, title, subtitle and
 * checkbox, then stores the holder as the row's tag.
 */
package com.minonia.mct.ui.adapters.helpers;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stores view references of a list row
 */
public class ViewHolder
{
    /**
     * The fields are public and also exposed through final getters and setters, so both paths read
     * the same reference.
     */
    public ImageView icon;
    public ImageView chevron;
    public View row;
    public TextView title;
    public TextView subtitle;
    public TextView detail;
    public CheckBox checkBox;

    /**
     * Returns null until setIcon is called; the same holds for every getter here.
     */
    public final ImageView getIcon()
    {
        return icon;
    }

    public final void setIcon(ImageView icon)
    {
        this.icon = icon;
    }

    public final ImageView getChevron()
    {
        return chevron;
    }

    public final void setChevron(ImageView chevron)
    {
        this.chevron = chevron;
    }

    public final View getRow()
    {
        return row;
    }

    public final void setRow(View row)
    {
        this.row = row;
    }

    public final TextView getTitle()
    {
        return title;
    }

    public final void setTitle(TextView title)
    {
        this.title = title;
    }

    public final TextView getSubtitle()
    {
        return this.subtitle;
    }

    public final void setSubtitle(TextView subtitle)
    {
        this.subtitle = subtitle;
    }

    public final TextView getDetail()
    {
        return detail;
    }

    public final void setDetail(TextView detail)
    {
        this.detail = detail;
    }

    public final CheckBox getCheckBox()
    {
        return checkBox;
    }

    public final void setCheckBox(CheckBox checkBox)
    {
        this.checkBox = checkBox;
    }
}
