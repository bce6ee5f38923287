/*
 * Builds an expandable list of restore results from RestoreDetails, with one group per
 * ItemCategory. Under each group come a summary row and then one red row per item listed for that
 * category. Group rows show the completed count, the callback's label and a status icon whose
 * resources the callback supplies. Child row 0 holds counts and formatted sizes, and child row n
 * shows the file name of item n-1.
 */
package com.bridato.syncdrive.android.ui.p2p.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.RestoreDetails;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.storage.factory.FileFactory;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class ContentSummaryAdapter extends BaseExpandableListAdapter {
	
	private Context context;

	private ContentSummaryAdapter$Callback callback;
	
	private ItemCategory[] categories;

	/**
	 * Item lists keyed by category name; fixed at construction, even when setCategories replaces
	 * the groups.
	 */
	private Map<String, List<Item>> itemsByCategory;
	
	private LayoutInflater inflater;
	
	private final FileFactory fileFactory;

	public ContentSummaryAdapter(Context context, RestoreDetails restoreDetails
			, ContentSummaryAdapter$Callback callback, FileFactory fileFactory)
	{
		this.callback = callback;
		this.context = context;
		inflater = LayoutInflater.from(context);
		categories = restoreDetails.getCategories();
		itemsByCategory = restoreDetails.getItemsByCategory();
        this.fileFactory = fileFactory;
	}
	
	public final void setCategories(ItemCategory[] categories)
	{
		this.categories = categories;
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int group, int child)
	{
		return null;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are all 0 and hasStableIds is false, so the list does not rely on them.
		return 0;
	}
	
	@Override
	public View getChildView(int group, int child, boolean lastChild,
							 View convertView, ViewGroup parent)
	{
		// Inflates a fresh row on every call instead of reusing convertView, so no visibility or
		// color set for an earlier row carries over.
		convertView = inflater.inflate(R.layout.aM, null);

		String value;
		final TextView text;

		if( child == 0)
		{
			ItemCategory category = (ItemCategory) getGroup(group);

			// The first count is completed minus failed files: 8 completed with 2 errors out of 10
			// shows 6 of 10.
			value = context.getString(R.string.kS,
					category.getCompletedFiles() - category.getErrorFiles(), category.getTotalFiles(),
					formatSize(category.getCompletedBytes()),
					formatSize(category.getTotalBytes()));
            // With boolean resource ai set, the first item's positive status code picks the
            // message: 200 to 203 and 206 give mo, and any other code gives mn.
            if(context.getResources().getBoolean(R.bool.ai)){
				if(itemsByCategory.get(categories[group].getName())!=null
						&&itemsByCategory.get(categories[group].getName()).size()>0) {
					Item item = itemsByCategory.get(categories[group].getName()).get(0);
					int statusCode = item.getStatusCode();
					if (statusCode >0){
						String statusMessage ;
						switch(statusCode){
							case 200 :
							case 201 :
							case 202 :
							case 203 :
							case 206 :
								statusMessage = context.getString(R.string.mo) ;
								break;
							default:
								statusMessage = context.getString(R.string.mn);

						}
						TextView tv = (TextView)convertView.findViewById(R.id.cx);
						tv.setVisibility(View.VISIBLE);
						tv.setText(statusMessage);

					}
				}
			}

		}
		else
		{
			// Child rows after the summary map to items by child - 1, so child 1 is the first
			// item.
			Item item = itemsByCategory
					.get(categories[group].getName())
					.get(child - 1);

			value = fileFactory
			        .create(item.getPath())
			        .getName();
		}

		text = (TextView) convertView.findViewById(R.id.cw);
		text.setText(value);
		if (child>0){
			text.setTextColor(Color.RED);
		}
		return convertView;
	}
	
	@Override
	public int getChildrenCount(int groupPosition)
	{
		List<Item> itemList = itemsByCategory.get(
				categories[groupPosition].getName());
		// One summary row plus one per item: three items give 4 children, and a missing or empty
		// list gives 1.
		return itemList != null && !itemList.isEmpty() ? itemList.size() + 1 : 1;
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
	public View getGroupView(int group, boolean expanded, View view,
			ViewGroup parent)
	{
		if( view == null)
		{
			view = inflater.inflate(R.layout.aL, null);
		}

		ItemCategory category = (ItemCategory) getGroup(group);
		TextView text = (TextView) view.findViewById(R.id.dC);
		text.setText(
				String.valueOf(category.getCompletedFiles() + " " + 
						callback.getCategoryLabel(category.getName())));

		ImageView image = (ImageView) view.findViewById(R.id.fx);
		int imageId = 0;
		// Icon priority: any error wins, then all files completed, then some completed; with none
		// of these imageId stays 0 and the icon is hidden. Equal totals with 0 files count as
		// complete.
		if( category.getErrorFiles() > 0)
		{
			imageId = callback.getErrorIconRes();
		}
		else if( category.getTotalFiles() == category.getCompletedFiles())
		{
			imageId = callback.getCompleteIconRes();
		}
		else if( category.getCompletedFiles() > 0)
		{
			imageId = callback.getPartialIconRes();
		}
		
		if( imageId == 0)
		{
			image.setVisibility(View.GONE);
		}
		else
		{
			image.setVisibility(View.VISIBLE);
		}
		
		image.setImageResource(imageId);
		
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
	 * Method converts bytes size to human readable format.
	 * @param bytes bytes
	 * @return String where size follow by units
	 */
	private static String formatSize(long bytes) {

		// Zero and negative sizes return "0" without a unit.
		if (bytes <= 0) {
			return "0";
		}

		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };

		// The power of 1024 is the floor of log base 1024: 1536 bytes gives 1, so 1536 / 1024
		// formats as 1.5 KB.
		int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));

		return new DecimalFormat("#,##0.#").format(bytes
				/ Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

}
