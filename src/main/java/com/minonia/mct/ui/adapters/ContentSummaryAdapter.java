/*
 * Shows one expandable group per category. Under each group sits a progress child, followed by one
 * red child per item listed for that category in the map. Groups show the completed file count and
 * a status icon chosen from the category's error, completed and total counts, using the callback's
 * drawable ids. Child 0 holds a progress line with file and byte totals. When the expanded flag is
 * set and the category has items, it also shows a status word taken from the first item's status
 * code. Later children are item file names resolved through the FileFactory.
 */
package com.minonia.mct.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonia.mct.sdk.R;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.storage.factory.FileFactory;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * Manages the display of item categories and their items in expandable groups
 */
public class ContentSummaryAdapter extends BaseExpandableListAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private Callback callback;
    private ItemCategory[] categories;
    /**
     * Keyed by category name; a missing or empty list leaves the group with only its progress
     * child.
     */
    private Map<String, List<Item>> itemsByCategory;
    private FileFactory fileFactory;
    /**
     * Enables the status line on the progress child.
     */
    private boolean expanded;

    public ContentSummaryAdapter(Context context, ItemCategory[] categories, Map<String, List<Item>> itemsByCategory,
                                 Callback callback, FileFactory fileFactory, boolean expanded)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
        this.itemsByCategory = itemsByCategory;
        this.callback = callback;
        this.fileFactory = fileFactory;
        this.expanded = expanded;
    }

    public interface Callback
    {
        int getErrorIcon();
        int getPartialIcon();
        int getCompleteIcon();
        String getFilesLabel();
    }


    /**
     * Child rows are built in getChildView straight from the categories and the map, so no child
     * object or id is exposed.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent)
    {
        String text = null;
        Item item;

        // A fresh row is inflated on every call instead of reusing the passed view, so the status
        // line and the red text color set below never carry over to another child.
        view = inflater.inflate(R.layout.content_summary_child, null);

        if (0 == childPosition)
        {
            ItemCategory category = (ItemCategory) getGroup(groupPosition);
            // Errors are subtracted from completed files. 10 completed with 2 errors over 12 total
            // reads as 8 of 12, with the byte sizes shaped by formatBytes.
            text = context.getString(R.string.summary_progress,
                    (category.getCompletedFiles() - category.getErrorFiles()), category.getTotalFiles(),
                    formatBytes(category.getCompletedBytes()), formatBytes(category.getTotalBytes()));

            if (expanded && itemsByCategory.get(categories[groupPosition].getName()) != null && itemsByCategory.get(categories[groupPosition].getName()).size() > 0)
            {
                // Only the first item's code is read, and a code of 0 or below shows no status
                // line.
                int statusCode = itemsByCategory.get(categories[groupPosition].getName()).get(0).getStatusCode();

                if (statusCode > 0)
                {
                    String statusText;

                    // The listed success codes get the success text, all others the failure text
                    switch (statusCode)
                    {
                        // For example, 206 shows the ok text, while 404 or 500 shows the failed
                        // text.
                        case 200: case 201: case 202: case 203: case 206:
                        {
                            statusText = context.getString(R.string.summary_status_ok);
                            break;
                        }

                        default:
                        {
                            statusText = context.getString(R.string.summary_status_failed);
                            break;
                        }
                    }

                    TextView status = (TextView) view.findViewById(R.id.summary_child_status);
                    status.setVisibility(View.VISIBLE);
                    status.setText(statusText);
                }
            }
        }

        else
        {
            // Child positions are offset by one because child 0 is the progress row, so child 3
            // shows the item at index 2.
            item = itemsByCategory.get(categories[groupPosition].getName()).get(childPosition - 1);
            text = fileFactory.createFile(item.getPath()).getName();
        }

        TextView textView = (TextView) view.findViewById(R.id.summary_child_text);
        textView.setText(text);

        // Item children are colored red, while the progress row keeps the layout's color.
        if (childPosition > 0)
        {
            textView.setTextColor(Color.RED);
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        List<Item> groupItems = itemsByCategory.get(categories[groupPosition].getName());

        // The extra 1 is the progress child, so 3 items give 4 children and no items give 1.
        if (groupItems == null || groupItems.isEmpty())
        {
            return 1;
        }

        else
        {
            return groupItems.size() + 1;
        }
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return categories[groupPosition];
    }

    @Override
    public int getGroupCount()
    {
        return categories.length;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent)
    {
        int statusRes = 0;

        if (null == view)
        {
            view = inflater.inflate(R.layout.content_summary_group, null);
        }

        ItemCategory category = (ItemCategory) getGroup(groupPosition);

        TextView text = (TextView) view.findViewById(R.id.summary_group_text);
        category.getName();
        // The group label counts completed files, not the total, e.g. "7 files".
        text.setText(category.getCompletedFiles() + " " + callback.getFilesLabel());

        ImageView image = (ImageView) view.findViewById(R.id.summary_group_status);

        // Errors win first. Then a total equal to completed (including 0 of 0) means complete, and
        // any completed files mean partial. Otherwise there is no icon and the image is hidden.
        if (category.getErrorFiles() > 0)
        {
            statusRes = callback.getErrorIcon();
        }

        else if (category.getTotalFiles() == category.getCompletedFiles())
        {
            statusRes = callback.getCompleteIcon();
        }

        else if (category.getCompletedFiles() > 0)
        {
            statusRes = callback.getPartialIcon();
        }

        if (0 == statusRes)
        {
            image.setVisibility(View.GONE);
        }

        else
        {
            image.setVisibility(View.VISIBLE);
        }

        image.setImageResource(statusRes);

        return view;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return false;
    }

    /**
     * Picks the 1024-power unit from the base-1024 logarithm and prints at most one decimal. 1536
     * gives a log ratio of about 1.06, so unit index 1, and 1536/1024 prints "1.5 KB". 1000 gives
     * index 0 and "1,000 B". Zero or negative sizes give "0" with no unit.
     */
    private static String formatBytes(long size)
    {
        if (size <= 0)
        {
            return "0";
        }

        final String[] labels = {"B", "KB", "MB", "GB", "TB"};
        int group = (int) (Math.log10(size) / Math.log10(1024));

        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + labels[group];
    }
}
