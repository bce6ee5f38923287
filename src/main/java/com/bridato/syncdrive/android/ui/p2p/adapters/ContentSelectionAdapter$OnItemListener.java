/*
 * Receives row clicks from ContentSelectionAdapter: summary-row clicks, and item toggles after the
 * flip.
 */
package com.bridato.syncdrive.android.ui.p2p.adapters;

import com.minonia.mct.ui.adapters.MctSelection;

public interface ContentSelectionAdapter$OnItemListener
{

    void onHeaderClicked();

    void onItemToggled(MctSelection item);
}
