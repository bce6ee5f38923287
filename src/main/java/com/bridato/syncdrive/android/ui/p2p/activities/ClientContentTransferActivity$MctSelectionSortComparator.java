/*
 * Orders content selections by where each selection's key sits in the activity's sortOrder list,
 * and reads that list anew on each comparison.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.minonia.mct.ui.adapters.MctSelection;

import java.util.Comparator;

class ClientContentTransferActivity$MctSelectionSortComparator implements Comparator
{ 
    final ClientContentTransferActivity activity;

    public int compare(Object first, Object second)
    {
        MctSelection firstSelection = (MctSelection)first;
        MctSelection secondSelection = (MctSelection)second;
        int firstIndex = this.activity.sortOrder.indexOf(firstSelection.getKey());
        int secondIndex = this.activity.sortOrder.indexOf(secondSelection.getKey());
        // indexOf gives -1 for a key missing from sortOrder, so unlisted keys sort ahead of every
        // listed key. Example: indices 2 and 5 give -3, so the first key comes before the second.
        return firstIndex - secondIndex;
    }


    ClientContentTransferActivity$MctSelectionSortComparator(ClientContentTransferActivity activity)  
    {
        this.activity = activity;
    }
}
