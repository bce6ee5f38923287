package com.torsavio.android.wsgModel.addressBook;

import java.util.Date;

/**
 * An address book of the account in the cloud: its name, when its contacts and its groups last
 * changed, how many contacts it and its recycle bin hold, and a page of its changes.
 */
public class AddressBook {
    private String accountName;
    private Date lastModifiedDate;
    private String groupModifiedDate;
    private int itemCount;
    private int recycleItemCount;
    private final ContactOperations contactOperations = new ContactOperations();

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getGroupModifiedDate() {
        return groupModifiedDate;
    }

    public void setGroupModifiedDate(String groupModifiedDate) {
        this.groupModifiedDate = groupModifiedDate;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getRecycleItemCount() {
        return recycleItemCount;
    }

    public void setRecycleItemCount(int recycleItemCount) {
        this.recycleItemCount = recycleItemCount;
    }

    public ContactOperations getContactOperations() {
        return contactOperations;
    }
}
