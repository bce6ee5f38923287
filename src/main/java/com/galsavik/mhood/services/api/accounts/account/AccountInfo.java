/*
 * Holds an account profile in which each field has its own visibility flag, and carries it across
 * processes as a Parcelable. AccountInfoCreator rebuilds instances through the Parcel constructor,
 * which reads fields in exactly the order writeToParcel writes them, so the two methods must
 * change together. The protected no-argument constructor starts every flag as true. The getters
 * shown throw JioSecurityException when a field's flag is false, so a sender can ship a profile
 * with some fields hidden. Scalar and array flags travel as boxed Boolean values, while the three
 * list flags travel as single bytes.
 */
package com.galsavik.mhood.services.api.accounts.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.galsavik.mhood.services.api.authorization.JioSecurityException;

import java.util.ArrayList;
import java.util.List;

/**
 * Each data field is paired with a boolean that gates its getter. The flag is serialized right
 * after its field, so adding a field means adding both to both parcel methods at matching
 * positions.
 */
public class AccountInfo implements Parcelable {
    /**
     * Used by the Binder stub to rebuild an AccountInfo from incoming transaction data, and by
     * Parcel typed-read helpers.
     */
    public static final Parcelable.Creator<AccountInfo> CREATOR = new AccountInfoCreator();
    private boolean accountIdVisible;
    private String accountId;
    private String[] aliases;
    private boolean aliasesVisible;
    private List<JioAddress> addresses;
    private boolean addressesVisible;
    private String avatarUrl;
    private boolean avatarUrlVisible;
    private String biography;
    private boolean biographyVisible;
    private String birthDate;
    private boolean birthDateVisible;
    private String countryCode;
    private boolean countryCodeVisible;
    private String createdAt;
    private boolean createdAtVisible;
    private String department;
    private boolean departmentVisible;
    private String displayName;
    private boolean displayNameVisible;
    private List<JioEmail> emails;
    private boolean emailsVisible;
    private String employer;
    private boolean employerVisible;
    private String firstName;
    private boolean firstNameVisible;
    private String gender;
    private boolean genderVisible;
    private String hobbies;
    private boolean hobbiesVisible;
    private String jobTitle;
    private boolean jobTitleVisible;
    private String language;
    private boolean languageVisible;
    private String lastName;
    private boolean lastNameVisible;
    private String legacyId;
    private boolean legacyIdVisible;
    private String legacyToken;
    private boolean legacyTokenVisible;
    private String locale;
    private boolean localeVisible;
    private String middleName;
    private boolean middleNameVisible;
    private String[] nicknames;
    private boolean nicknamesVisible;
    private List<JioPhoneNumber> phoneNumbers;
    private boolean phoneNumbersVisible;
    private String securityQuestion;
    private boolean securityQuestionVisible;
    private String status;
    private boolean statusVisible;
    private String suffix;
    private boolean suffixVisible;
    private String[] tags;
    private boolean tagsVisible;
    private String timezone;
    private boolean timezoneVisible;
    private String title;
    private boolean titleVisible;
    private String updatedAt;
    private boolean updatedAtVisible;
    private String userName;
    private boolean userNameVisible;
    private String website;
    private boolean websiteVisible;

    /**
     * Package-private bridge so AccountInfoCreator, in the same package, can reach the private
     * Parcel constructor. The byte argument only selects this overload and is never read.
     */
    AccountInfo(Parcel parcel, byte b) {
        this(parcel);
    }

    /**
     * Reads values strictly in writeToParcel's order. For example, if writeToParcel wrote userName
     * before accountId, this constructor would store the account id as the user name and read a
     * String where a Boolean is expected.
     */
    private AccountInfo(Parcel in) {
        // These placeholder arrays are replaced a few lines below by createStringArray, which
        // yields null when the writer passed a null array.
        this.nicknames = new String[]{null};
        this.aliases = new String[]{null};
        this.tags = new String[]{null};
        this.accountId = in.readString();
        // readValue with a null class loader is enough for Boolean, which is a built-in type. The
        // cast and unboxing rely on writeToParcel always writing a non-null Boolean here.
        this.accountIdVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.userName = in.readString();
        this.userNameVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.displayName = in.readString();
        this.displayNameVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.firstName = in.readString();
        this.firstNameVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.lastName = in.readString();
        this.lastNameVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.middleName = in.readString();
        this.middleNameVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.title = in.readString();
        this.titleVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.suffix = in.readString();
        this.suffixVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.birthDate = in.readString();
        this.birthDateVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.gender = in.readString();
        this.genderVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.language = in.readString();
        this.languageVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.timezone = in.readString();
        this.timezoneVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.countryCode = in.readString();
        this.countryCodeVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.locale = in.readString();
        this.localeVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.avatarUrl = in.readString();
        this.avatarUrlVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.legacyId = in.readString();
        this.legacyIdVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.legacyToken = in.readString();
        this.legacyTokenVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.createdAt = in.readString();
        this.createdAtVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.updatedAt = in.readString();
        this.updatedAtVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.status = in.readString();
        this.statusVisible = ((Boolean) in.readValue(null)).booleanValue();
        // The three string arrays are read between status and department, matching the
        // writeStringArray calls in writeToParcel.
        this.nicknames = in.createStringArray();
        this.nicknamesVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.aliases = in.createStringArray();
        this.aliasesVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.tags = in.createStringArray();
        this.tagsVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.department = in.readString();
        this.departmentVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.employer = in.readString();
        this.employerVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.jobTitle = in.readString();
        this.jobTitleVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.hobbies = in.readString();
        this.hobbiesVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.website = in.readString();
        this.websiteVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.biography = in.readString();
        this.biographyVisible = ((Boolean) in.readValue(null)).booleanValue();
        this.securityQuestion = in.readString();
        this.securityQuestionVisible = ((Boolean) in.readValue(null)).booleanValue();
        // A fresh list is created before readTypedList fills it, so the field is never shared with
        // another instance. Each list is followed by a plain byte flag, where any non-zero value
        // means visible.
        this.phoneNumbers = new ArrayList();
        in.readTypedList(this.phoneNumbers, JioPhoneNumber.CREATOR);
        this.phoneNumbersVisible = in.readByte() != 0;
        this.emails = new ArrayList();
        in.readTypedList(this.emails, JioEmail.CREATOR);
        this.emailsVisible = in.readByte() != 0;
        this.addresses = new ArrayList();
        in.readTypedList(this.addresses, JioAddress.CREATOR);
        this.addressesVisible = in.readByte() != 0;
    }

    /**
     * Every visibility flag is set to true here whatever arguments are passed. Data fields stay
     * null, and the arrays hold a single null element until a Parcel replaces them.
     */
    private AccountInfo(boolean accountIdVisible, boolean userNameVisible, boolean displayNameVisible, boolean firstNameVisible, boolean lastNameVisible, boolean middleNameVisible, boolean titleVisible, boolean suffixVisible, boolean birthDateVisible, boolean genderVisible, boolean languageVisible, boolean timezoneVisible, boolean countryCodeVisible, boolean localeVisible, boolean avatarUrlVisible, boolean legacyIdVisible, boolean legacyTokenVisible, boolean createdAtVisible, boolean updatedAtVisible, boolean statusVisible, boolean nicknamesVisible, boolean aliasesVisible, boolean tagsVisible, boolean departmentVisible, boolean employerVisible, boolean jobTitleVisible, boolean hobbiesVisible, boolean websiteVisible, boolean biographyVisible, boolean securityQuestionVisible, boolean phoneNumbersVisible, boolean emailsVisible, boolean addressesVisible) {
        this.nicknames = new String[]{null};
        this.aliases = new String[]{null};
        this.tags = new String[]{null};
        this.accountIdVisible = true;
        this.userNameVisible = true;
        this.displayNameVisible = true;
        this.firstNameVisible = true;
        this.lastNameVisible = true;
        this.middleNameVisible = true;
        this.titleVisible = true;
        this.suffixVisible = true;
        this.birthDateVisible = true;
        this.genderVisible = true;
        this.languageVisible = true;
        this.timezoneVisible = true;
        this.countryCodeVisible = true;
        this.localeVisible = true;
        this.avatarUrlVisible = true;
        this.legacyIdVisible = true;
        this.legacyTokenVisible = true;
        this.createdAtVisible = true;
        this.updatedAtVisible = true;
        this.statusVisible = true;
        this.nicknamesVisible = true;
        this.aliasesVisible = true;
        this.tagsVisible = true;
        this.departmentVisible = true;
        this.employerVisible = true;
        this.jobTitleVisible = true;
        this.hobbiesVisible = true;
        this.websiteVisible = true;
        this.biographyVisible = true;
        this.securityQuestionVisible = true;
        this.phoneNumbersVisible = true;
        this.emailsVisible = true;
        this.addressesVisible = true;
    }

    /**
     * Default for subclasses and local construction: an instance with all fields visible and no
     * data.
     */
    protected AccountInfo() {
        this(true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true);
    }

    // Each getter refuses access to a field that is not visible to the caller.
    public final String getAccountId() throws JioSecurityException {
        // A hidden field raises the checked JioSecurityException rather than returning null.
        // Callers can therefore tell a hidden value apart from an absent one, which is returned as
        // null.
        if (!this.accountIdVisible) {
            throw new JioSecurityException();
        }
        return this.accountId;
    }

    /**
     * Same visibility rule as getAccountId, applied to legacyIdVisible.
     */
    @Deprecated
    public final String getLegacyId() throws JioSecurityException {
        if (!this.legacyIdVisible) {
            throw new JioSecurityException();
        }
        return this.legacyId;
    }

    /**
     * Same visibility rule, gated by legacyTokenVisible.
     */
    @Deprecated
    public final String getLegacyToken() throws JioSecurityException {
        if (!this.legacyTokenVisible) {
            throw new JioSecurityException();
        }
        return this.legacyToken;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The flags argument is not consulted, and nested lists are written with writeTypedList, which
     * calls each element's own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accountId);
        // Boolean.valueOf boxes the flag so writeValue records it with a type tag, which the
        // constructor's readValue consumes.
        dest.writeValue(Boolean.valueOf(this.accountIdVisible));
        dest.writeString(this.userName);
        dest.writeValue(Boolean.valueOf(this.userNameVisible));
        dest.writeString(this.displayName);
        dest.writeValue(Boolean.valueOf(this.displayNameVisible));
        dest.writeString(this.firstName);
        dest.writeValue(Boolean.valueOf(this.firstNameVisible));
        dest.writeString(this.lastName);
        dest.writeValue(Boolean.valueOf(this.lastNameVisible));
        dest.writeString(this.middleName);
        dest.writeValue(Boolean.valueOf(this.middleNameVisible));
        dest.writeString(this.title);
        dest.writeValue(Boolean.valueOf(this.titleVisible));
        dest.writeString(this.suffix);
        dest.writeValue(Boolean.valueOf(this.suffixVisible));
        dest.writeString(this.birthDate);
        dest.writeValue(Boolean.valueOf(this.birthDateVisible));
        dest.writeString(this.gender);
        dest.writeValue(Boolean.valueOf(this.genderVisible));
        dest.writeString(this.language);
        dest.writeValue(Boolean.valueOf(this.languageVisible));
        dest.writeString(this.timezone);
        dest.writeValue(Boolean.valueOf(this.timezoneVisible));
        dest.writeString(this.countryCode);
        dest.writeValue(Boolean.valueOf(this.countryCodeVisible));
        dest.writeString(this.locale);
        dest.writeValue(Boolean.valueOf(this.localeVisible));
        dest.writeString(this.avatarUrl);
        dest.writeValue(Boolean.valueOf(this.avatarUrlVisible));
        dest.writeString(this.legacyId);
        dest.writeValue(Boolean.valueOf(this.legacyIdVisible));
        dest.writeString(this.legacyToken);
        dest.writeValue(Boolean.valueOf(this.legacyTokenVisible));
        dest.writeString(this.createdAt);
        dest.writeValue(Boolean.valueOf(this.createdAtVisible));
        dest.writeString(this.updatedAt);
        dest.writeValue(Boolean.valueOf(this.updatedAtVisible));
        dest.writeString(this.status);
        dest.writeValue(Boolean.valueOf(this.statusVisible));
        // writeStringArray writes the length before the elements, or a marker for a null array, so
        // createStringArray on the reading side restores the same shape.
        dest.writeStringArray(this.nicknames);
        dest.writeValue(Boolean.valueOf(this.nicknamesVisible));
        dest.writeStringArray(this.aliases);
        dest.writeValue(Boolean.valueOf(this.aliasesVisible));
        dest.writeStringArray(this.tags);
        dest.writeValue(Boolean.valueOf(this.tagsVisible));
        dest.writeString(this.department);
        dest.writeValue(Boolean.valueOf(this.departmentVisible));
        dest.writeString(this.employer);
        dest.writeValue(Boolean.valueOf(this.employerVisible));
        dest.writeString(this.jobTitle);
        dest.writeValue(Boolean.valueOf(this.jobTitleVisible));
        dest.writeString(this.hobbies);
        dest.writeValue(Boolean.valueOf(this.hobbiesVisible));
        dest.writeString(this.website);
        dest.writeValue(Boolean.valueOf(this.websiteVisible));
        dest.writeString(this.biography);
        dest.writeValue(Boolean.valueOf(this.biographyVisible));
        dest.writeString(this.securityQuestion);
        dest.writeValue(Boolean.valueOf(this.securityQuestionVisible));
        // Each list flag is written as one byte, 1 for true and 0 for false, unlike the boxed
        // Booleans used for the scalar fields above.
        dest.writeTypedList(this.phoneNumbers);
        dest.writeByte((byte) (this.phoneNumbersVisible ? 1 : 0));
        dest.writeTypedList(this.emails);
        dest.writeByte((byte) (this.emailsVisible ? 1 : 0));
        dest.writeTypedList(this.addresses);
        dest.writeByte((byte) (this.addressesVisible ? 1 : 0));
    }
}
