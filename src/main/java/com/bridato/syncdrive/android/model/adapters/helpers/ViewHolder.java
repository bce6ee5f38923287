package com.bridato.syncdrive.android.model.adapters.helpers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one list or grid row, kept in the row's tag so a recycled row is bound without
 * looking its views up again. A row leaves the views that its layout lacks null.
 */
public class ViewHolder {

    public TextView titleView;
    public TextView detailsView;
    public ImageView thumbnailView;
    public ImageView iconImageView;
    public View checkView;
    public View checkboxView;
    public View selectionView;
    public View rowView;
    public TextView dateView;
    public TextView sizeView;
    public TextView sizeTextView;
    public TextView artistView;
    public TextView extraView;
    public View labelsView;
    public TextView mainTextView;
    public TextView primaryTextView;
    public TextView secondaryTextView;
    public TextView tertiaryTextView;
    public TextView quaternaryTextView;
    public TextView descriptionView;
    public TextView subtitleView;
    public TextView infoView;
    public ImageView secondaryImageView;
    public View indicatorView;
    public View markerView;
    public View actionView;
    public View labelView;

    /** Scale that the row's thumbnail request is made with (0 for none). */
    public float scaleType;

    /** A thumbnail request for this row is skipped while one for the same key is pending. */
    public boolean skipIfPending;

    private float thumbnailRatio;

    private boolean checked;

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitleView(TextView view) {
        this.titleView = view;
    }

    public TextView getDetailsView() {
        return detailsView;
    }

    public void setDetailsView(TextView view) {
        this.detailsView = view;
    }

    public ImageView getThumbnailView() {
        return thumbnailView;
    }

    public void setThumbnailView(ImageView view) {
        this.thumbnailView = view;
    }

    public ImageView getIconView() {
        return iconImageView;
    }

    public void setIconView(ImageView view) {
        this.iconImageView = view;
    }

    public View getCheckView() {
        return checkView;
    }

    public void setCheckView(View view) {
        this.checkView = view;
    }

    public View getCheckboxView() {
        return checkboxView;
    }

    public void setCheckboxView(View view) {
        this.checkboxView = view;
    }

    public View getSelectionView() {
        return selectionView;
    }

    public void setSelectionView(View view) {
        this.selectionView = view;
    }

    public View getRowView() {
        return rowView;
    }

    public void setRowView(View view) {
        this.rowView = view;
    }

    public TextView getDateView() {
        return dateView;
    }

    public void setDateView(TextView view) {
        this.dateView = view;
    }

    public TextView getSizeView() {
        return sizeView;
    }

    public void setSizeView(TextView view) {
        this.sizeView = view;
    }

    public TextView getSizeTextView() {
        return sizeTextView;
    }

    public void setSizeTextView(TextView view) {
        this.sizeTextView = view;
    }

    public TextView getArtistView() {
        return artistView;
    }

    public void setArtistView(TextView view) {
        this.artistView = view;
    }

    public TextView getExtraView() {
        return extraView;
    }

    public void setExtraView(TextView view) {
        this.extraView = view;
    }

    public View getLabelsView() {
        return labelsView;
    }

    public void setLabelsView(View view) {
        this.labelsView = view;
    }

    public TextView getMainTextView() {
        return mainTextView;
    }

    public void setMainTextView(TextView view) {
        this.mainTextView = view;
    }

    public TextView getPrimaryTextView() {
        return primaryTextView;
    }

    public void setPrimaryTextView(TextView view) {
        this.primaryTextView = view;
    }

    public TextView getSecondaryTextView() {
        return secondaryTextView;
    }

    public void setSecondaryTextView(TextView view) {
        this.secondaryTextView = view;
    }

    public TextView getTertiaryTextView() {
        return tertiaryTextView;
    }

    public void setTertiaryTextView(TextView view) {
        this.tertiaryTextView = view;
    }

    public TextView getQuaternaryTextView() {
        return quaternaryTextView;
    }

    public void setQuaternaryTextView(TextView view) {
        this.quaternaryTextView = view;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public void setDescriptionView(TextView view) {
        this.descriptionView = view;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public void setSubtitleView(TextView view) {
        this.subtitleView = view;
    }

    public TextView getInfoView() {
        return infoView;
    }

    public void setInfoView(TextView view) {
        this.infoView = view;
    }

    public ImageView getSecondaryImageView() {
        return secondaryImageView;
    }

    public void setSecondaryImageView(ImageView view) {
        this.secondaryImageView = view;
    }

    public View getIndicatorView() {
        return indicatorView;
    }

    public void setIndicatorView(View view) {
        this.indicatorView = view;
    }

    public View getMarkerView() {
        return markerView;
    }

    public void setMarkerView(View view) {
        this.markerView = view;
    }

    public View getActionView() {
        return actionView;
    }

    public void setActionView(View view) {
        this.actionView = view;
    }

    public View getLabelView() {
        return labelView;
    }

    public void setLabelView(View view) {
        this.labelView = view;
    }

    public float getThumbnailRatio() {
        return thumbnailRatio;
    }

    public void setThumbnailRatio(float thumbnailRatio) {
        this.thumbnailRatio = thumbnailRatio;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
