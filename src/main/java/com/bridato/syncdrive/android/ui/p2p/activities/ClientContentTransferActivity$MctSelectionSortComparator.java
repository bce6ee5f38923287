package com.bridato.syncdrive.android.ui.p2p.activities;

import com.minonia.mct.ui.adapters.MctSelection;

import java.util.Comparator;
import java.util.List;

/**
 * Orders rows by their key's index in the activity's sortOrder. A key that is not in the list gets
 * -1 and sorts before all listed keys. The indices are small, so the subtraction cannot overflow.
 */
class ClientContentTransferActivity$MctSelectionSortComparator implements Comparator
{ 
    final ClientContentTransferActivity activity;

    public int compare(Object first, Object second)
    {
        MctSelection firstSelection = (MctSelection)first;
        MctSelection secondSelection = (MctSelection)second;
        List firstOrder = this.activity.sortOrder;
        String firstKey = firstSelection.getKey();
        int firstIndex = firstOrder.indexOf(firstKey);
        List secondOrder = this.activity.sortOrder;
        String secondKey = secondSelection.getKey();
        int secondIndex = secondOrder.indexOf(secondKey);
        return firstIndex - secondIndex;
    }


    ClientContentTransferActivity$MctSelectionSortComparator(ClientContentTransferActivity activity)  
    {
        this.activity = activity;
    }
}
