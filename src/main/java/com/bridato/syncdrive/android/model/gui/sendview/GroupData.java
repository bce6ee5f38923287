package com.bridato.syncdrive.android.model.gui.sendview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of contacts chosen as recipients of a share.
 */
public class GroupData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String groupGuid;
    private String groupName;
    private List<ContactData> contactDataList = new ArrayList<ContactData>();

    public String getGroupGuid() {
        return groupGuid;
    }

    public void setGroupGuid(String groupGuid) {
        this.groupGuid = groupGuid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<ContactData> getContactDataList() {
        return contactDataList;
    }
}
