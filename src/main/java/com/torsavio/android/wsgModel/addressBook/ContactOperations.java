package com.torsavio.android.wsgModel.addressBook;

import java.util.ArrayList;
import java.util.List;

/**
 * The changes of an address book page, and how many contacts all the pages hold.
 */
public class ContactOperations {
    private final List<Operation> operationList = new ArrayList<Operation>();
    private int totalCount;

    public List<Operation> getOperationList() {
        return operationList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
