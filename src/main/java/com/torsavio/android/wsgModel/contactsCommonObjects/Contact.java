package com.torsavio.android.wsgModel.contactsCommonObjects;

import android.content.ContentValues;
import android.text.TextUtils;

import com.torsavio.android.dsp.log.Log;
import com.torsavio.android.wsgModel.groups.GroupOperation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact as the WSG contacts service exchanges it (profile, profile view, cloud contacts).
 * Holds the members that the screens and the model use; the WSG tasks and parsers add theirs.
 */
public class Contact implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String wsgId;
    private String guid;
    private String firstName;
    private String lastName;
    private String middleName;
    private String namePrefix;
    private String nameSuffix;
    private String nickName;
    private String note;
    private String orgName;
    private String department;
    private String jobTitle;
    private String profession;
    private String birthday;
    private String anniversary;
    private String source;
    private String relationship;
    private boolean profile;
    private boolean hasProfileView;
    private String profileView;
    private boolean shared;
    private boolean dirty;
    private boolean deleted;
    private boolean newContact;
    private List<Telephone> telephones = new ArrayList<Telephone>();
    private boolean active;
    private int version;
    private boolean recycled;
    private final List<Address> addresses = new ArrayList<Address>();
    private final List<Email> emails = new ArrayList<Email>();
    private final List<Im> ims = new ArrayList<Im>();
    private final List<WebPage> webPages = new ArrayList<WebPage>();
    private GroupOperation groupOperation;
    private static int made;
    private static int released;
    private String photo;
    private String photoReference;

    protected Contact() {
        synchronized (Contact.class) {
            made++;
        }
    }

    /** A new, empty contact; the screens hand in whichever logger they hold. */
    public static Contact create(Log log) {
        return new Contact();
    }

    public static Contact create(com.minonia.util.Log log) {
        return new Contact();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getWsgId() {
        return wsgId;
    }

    public void setWsgId(String wsgId) {
        this.wsgId = wsgId;
    }

    /** The contact's id across accounts, by which it is shared. */
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    public void setNamePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    public String getNameSuffix() {
        return nameSuffix;
    }

    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    public String getNickname() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAnniversary() {
        return anniversary;
    }

    public void setAnniversary(String anniversary) {
        this.anniversary = anniversary;
    }

    /** Where the contact came from, as the server names it; null when it names none. */
    public String getSource() {
        return source;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    /** Who sees a profile view ("public": the buddies) names the view: one value with profileView. */
    public String getVisibility() {
        return profileView;
    }

    public void setVisibility(String visibility) {
        this.profileView = visibility;
    }

    /** The profile type of a profile view is the view's name: one value with profileView. */
    public String getProfileType() {
        return profileView;
    }

    public void setProfileType(String profileType) {
        this.profileView = profileType;
    }

    public boolean isProfile() {
        return profile;
    }

    public void setProfile(boolean profile) {
        this.profile = profile;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isNewContact() {
        return newContact;
    }

    public void setNewContact(boolean newContact) {
        this.newContact = newContact;
    }

    public List<Telephone> getTelephones() {
        return telephones;
    }

    public void setTelephones(List<Telephone> telephones) {
        this.telephones = telephones;
    }

    public boolean hasProfileView() {
        return hasProfileView;
    }

    public void setHasProfileView(boolean hasProfileView) {
        this.hasProfileView = hasProfileView;
    }

    /** The name of the profile view this contact stands for. */
    public String getProfileView() {
        return profileView;
    }

    public void setProfileView(String profileView) {
        this.profileView = profileView;
    }

    /** The values of the contact's own row in the cloud contacts provider. */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        String displayName = getDisplayName();
        if (!TextUtils.isEmpty(displayName)) {
            values.put("display_name", displayName);
        }
        if (!TextUtils.isEmpty(wsgId)) {
            values.put("wsgid", wsgId);
        }
        if (!TextUtils.isEmpty(guid)) {
            values.put("guid", guid);
        }
        values.put("version", String.valueOf(version));
        values.put("profile", profile ? 1 : 0);
        if (profileView != null) {
            values.put("profile_view", profileView);
        }
        values.put("dirty", dirty ? 1 : 0);
        values.put("deleted", deleted ? 1 : 0);
        return values;
    }

    /** The name data row, or null when the contact has no name. */
    public ContentValues toDataContentValues() {
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName) && TextUtils.isEmpty(middleName)) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("mimetype", "vnd.vcast.cursor.item/name");
        values.put("data1", getDisplayName());
        values.put("data2", firstName);
        values.put("data3", lastName);
        if (!TextUtils.isEmpty(middleName)) {
            values.put("data5", middleName);
        }
        return values;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /** Deleted to the recycle bin rather than for good. */
    public boolean isRecycled() {
        return recycled;
    }

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public List<Email> getEmails() {
        return emails;
    }

    public List<Im> getIms() {
        return ims;
    }

    public List<WebPage> getWebPages() {
        return webPages;
    }

    public GroupOperation getGroupOperation() {
        return groupOperation;
    }

    public void setGroupOperation(GroupOperation groupOperation) {
        this.groupOperation = groupOperation;
    }

    /** The name data row, or null when the contact has no name. */
    public ContentValues getNameValues() {
        return toDataContentValues();
    }

    public ContentValues getOrganizationValues() {
        return singleValue("vnd.vcast.cursor.item/organization", orgName);
    }

    public ContentValues getNoteValues() {
        return singleValue("vnd.vcast.cursor.item/note", note);
    }

    /** The nickname rows: one when the contact has a nickname, else none. */
    public List<ContentValues> getNicknameValues() {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        ContentValues values = singleValue("vnd.vcast.cursor.item/nickname", nickName);
        if (values != null) {
            rows.add(values);
        }
        return rows;
    }

    /** The sync state (wsgid, version, dirty) is kept on the contact's own row, so there is no such data row. */
    public ContentValues getSyncValues() {
        return null;
    }

    /** The event (date) rows; the WSG fields read here carry none. */
    public List<ContentValues> getEventValues() {
        return new ArrayList<ContentValues>();
    }

    /** The photo row; the contact keeps only a reference to its photo, so there is none. */
    public ContentValues getPhotoValues() {
        return null;
    }

    private static ContentValues singleValue(String mimetype, String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("mimetype", mimetype);
        values.put("data1", value);
        return values;
    }

    /** The contact is done with once its rows are built. */
    public static synchronized void release(Contact contact) {
        released++;
    }

    /** Logs how many contacts were made and released. */
    public static synchronized void printStats(Log log) {
        log.logDebug("Contact", "contacts made %d, released %d", made, released);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhotoReference() {
        return photoReference;
    }

    public void setPhotoReference(String photoReference) {
        this.photoReference = photoReference;
    }

    /** First, middle and last name joined by spaces. */
    public String getDisplayName() {
        StringBuilder name = new StringBuilder();
        for (String part : new String[] {firstName, middleName, lastName}) {
            if (!TextUtils.isEmpty(part)) {
                if (name.length() > 0) {
                    name.append(' ');
                }
                name.append(part);
            }
        }
        return name.toString();
    }
}
