/*
 * Supplies category labels and status icon resources for ContentSummaryAdapter's group rows.
 */
package com.bridato.syncdrive.android.ui.p2p.adapters;

public interface ContentSummaryAdapter$Callback
{

    String getCategoryLabel(String name);

    int getCompleteIconRes();

    int getPartialIconRes();

    int getErrorIconRes();
}
