package com.bridato.syncdrive.android.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.model.cs.dto.ResourceSummaryGroup;
import com.bridato.syncdrive.android.model.visitor.ShareVisitor;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;

/**
 * The slides of a share's card: one slide per group of the share's files (pictures, videos,
 * songs, documents), each bound by the share visitor.
 */
public class ShareSlidesViewAdapter extends SlidesViewAdapter {

    private final PagingActivity pagingActivity;
    private final ResourceSummaryGroup[] groups;
    private final ShareVisitor visitor;
    private final String shareContentToken;

    public ShareSlidesViewAdapter(PagingActivity pagingActivity, ResourceSummaryGroup[] groups, ShareVisitor visitor,
            String shareContentToken) {
        this.pagingActivity = pagingActivity;
        this.groups = groups == null ? new ResourceSummaryGroup[0] : groups;
        this.visitor = visitor;
        this.shareContentToken = shareContentToken;
    }

    @Override
    public int getCount() {
        return groups.length;
    }

    @Override
    public Object getItem(int position) {
        return groups[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            Activity activity = pagingActivity.getActivity();
            view = LayoutInflater.from(activity != null ? activity : parent.getContext())
                    .inflate(R.layout.share_slide, parent, false);
            holder = new ViewHolder();
            holder.setRowView(view);
            holder.setIconView((ImageView) view.findViewById(R.id.share_slide_icon));
            holder.setPrimaryTextView((TextView) view.findViewById(R.id.share_slide_title));
            holder.setSecondaryTextView((TextView) view.findViewById(R.id.share_slide_count));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        visitor.bindResourceSummaryGroup(groups[position], holder, shareContentToken);
        return view;
    }
}
