package com.bridato.syncdrive.android.model.adapters.helpers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.gui.widgets.SlidesView;

/**
 * The holder of a share's card: its owner, its description, its slides of files and its footer.
 */
public class ShareViewHolder extends CursorViewHolder {
    public View ownerView;
    public View shareView;
    public ImageView typeIconView;
    public SlidesView slidesView;
    public TextView creationDateView;
    public TextView sharerNameView;
    public ImageView sharerPhotoView;
    public View singleGroupView;
    public View multipleGroupsView;
    public TextView groupNameView;
    public View groupInfoView;
    public TextView groupDescriptionView;
    public ImageView playIconView;
    public float thumbnailRatio;
}
