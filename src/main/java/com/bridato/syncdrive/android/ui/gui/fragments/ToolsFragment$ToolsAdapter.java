/*
 * List adapter that renders only titles. The fragment passes a type and a row count, and each
 * row's title is read by position from a string array resource chosen by type: 1 for the top tools
 * list, 2 for the contacts list. Rows reuse a ViewHolder stored as the view tag. For type 1, the
 * restore-disabled flag greys out row 0 and disables rows through isEnabled.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

  class ToolsFragment$ToolsAdapter extends BaseAdapter
  {
    final ToolsFragment fragment;
    int count;
    /**
     * Selects the string array and the enablement rules; any value other than 1 or 2 leaves titles
     * untouched and uses the default enablement.
     */
    int type;
    /**
     * Captured from a freshly inflated row so that a greyed row can be reset when it is recycled
     * for an enabled position.
     */
    private ColorStateList defaultTitleColors;

    public ToolsFragment$ToolsAdapter(ToolsFragment fragment, int type, int count)
    {
      this.fragment = fragment;
      this.type = type;
      this.count = count;
    }

    @Override
    public int getCount()
    {
      return this.count;
    }

    @Override
    public Object getItem(int position)
    {
      return null;
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // Title and colour are set for every row, whether newly inflated or recycled.
      ToolsFragment.ViewHolder holder;
      if (convertView == null)
      {
        holder = this.fragment.new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) this.fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.tools_list_item, parent, false);
        holder.title = ((TextView) convertView.findViewById(R.id.tools_item_title));
        this.defaultTitleColors = holder.title.getTextColors();
        convertView.setTag(holder);
      }
      else
      {
        holder = (ToolsFragment.ViewHolder) convertView.getTag();
      }
      switch (this.type)
      {
      case 1:
        // Only row 0 is greyed. The colour is reset otherwise because a recycled view may still
        // carry the grey.
        if ((this.fragment.authenticationStorage.isRestoreDisabled()) && (position == 0))
          holder.title.setTextColor(this.fragment.getResources().getColor(R.color.disabled_text));
        else
          holder.title.setTextColor(this.defaultTitleColors);
        // Position indexes the array directly, so count must not exceed the array length;
        // onCreateView passes exactly that length.
        holder.title.setText(this.fragment.getResources().getStringArray(R.array.tools_items)[position]);
        break;
      case 2:
        holder.title.setText(this.fragment.getResources().getStringArray(R.array.contacts_tools_items)[position]);
        break;
      default:
        break;
      }
      return convertView;
    }

    @Override
    public boolean isEnabled(int position)
    {
      switch (this.type)
      {
      case 1:
        // Only the second entry stays usable while restore is disabled
        if ((this.fragment.authenticationStorage.isRestoreDisabled()) && (position == 1))
          return true;
        // Example with restore disabled: positions 0 and 2 return false and position 1 returns
        // true. With restore enabled, every position returns true.
        return !this.fragment.authenticationStorage.isRestoreDisabled();
      default:
        return super.isEnabled(position);
      }
    }
  }
