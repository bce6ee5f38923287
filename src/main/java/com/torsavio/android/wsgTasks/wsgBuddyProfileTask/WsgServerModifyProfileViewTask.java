/*
 * Sends a profile view, a Contact tagged with a profile type, as XML in a PUT to the account's
 * profileview path. prepare reads the Contact and builds its child elements into the xmlBuilder
 * field through the append helpers. It wraps them in a profileview element marked active and
 * replace true that carries the escaped profile type, inside a MODIFY appended to the inherited
 * requestXml. The helpers read contact and write xmlBuilder, both of which prepare sets, so they
 * depend on prepare running first. The output differs from the full profile request in the photo
 * part and in IM elements, which carry no indx.
 */
package com.torsavio.android.wsgTasks.wsgBuddyProfileTask;

import android.text.TextUtils;

import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;
import com.torsavio.android.wsgModel.contactsCommonObjects.Address;
import com.torsavio.android.wsgModel.contactsCommonObjects.Contact;
import com.torsavio.android.wsgModel.contactsCommonObjects.Email;
import com.torsavio.android.wsgModel.contactsCommonObjects.Im;
import com.torsavio.android.wsgModel.contactsCommonObjects.Telephone;
import com.torsavio.android.wsgModel.contactsCommonObjects.WebPage;
import com.torsavio.android.wsgTasks.WsgServerAbstractTask;

import java.util.Hashtable;

public class WsgServerModifyProfileViewTask extends WsgServerAbstractTask {

    /**
     * Set by prepare from the profilecontactview parameter and read by every append helper.
     */
    private Contact contact;

    /**
     * Collects the profile's child elements. It is replaced on each prepare call, then placed
     * inside the profile element.
     */
    private StringBuilder xmlBuilder;

    public WsgServerModifyProfileViewTask(
	    WsgService wsgService,
	    WsgServerManager wsgServerManager,
	    Hashtable<String, Object> parameters) {
	super(wsgService, wsgServerManager, parameters);
	// Prints to standard output on every construction.
	System.out.println("WsgServerModifyProfileViewTask  called !");
    }

    @Override
    public final void prepare() {

	// If getParam returns null, the first getter call below throws a NullPointerException, and a
	// value of another type fails the cast.
	contact = (Contact) getParam("profilecontactview");

	xmlBuilder = new StringBuilder();

	String firstName 	= contact.getFirstName();
	String lastName 	= contact.getLastName();
	String prefixName 	= contact.getNamePrefix();
	String suffixName 	= contact.getNameSuffix();
	String middleName 	= contact.getMiddleName();

	// TextUtils.isEmpty is true for null and "", so a missing name part produces no element at
	// all.
	if (!TextUtils.isEmpty(firstName)) {
	    appendElement(xmlBuilder, "<f1:firstname>", "</f1:firstname>",
		    firstName);
	}
	if (!TextUtils.isEmpty(lastName)) {
	    appendElement(xmlBuilder, "<f1:lastname>", "</f1:lastname>", lastName);
	}
	if (!TextUtils.isEmpty(prefixName)) {
	    appendElement(xmlBuilder, "<f1:prefixname>", "</f1:prefixname>",
		    prefixName);
	}
	if (!TextUtils.isEmpty(suffixName)) {
	    appendElement(xmlBuilder, "<f1:namesuffix>", "</f1:namesuffix>",
		    suffixName);
	}
	if (!TextUtils.isEmpty(middleName)) {
	    appendElement(xmlBuilder, "<f1:middlename>", "</f1:middlename>",
		    middleName);
	}

	String nickName = contact.getNickname();
	if (!TextUtils.isEmpty(nickName)) {
	    appendElement(xmlBuilder, "<f1:nickname>", "</f1:nickname>", nickName);
	}

	String photo 			= contact.getPhoto();
	String photoReference = contact.getPhotoReference();
	// The photo data itself is not sent. When getPhoto is non-null, the builder gets an empty
	// photo element with status success, followed by a photoreference element holding
	// getPhotoReference. When getPhoto is null, neither element is written.
	if (photo != null) {
	    xmlBuilder.append("<f1:photo status=\"").append("success\" >")
	    .append("</f1:photo>");

	    xmlBuilder.append("<f1:photoreference>").append(photoReference)
	    .append("</f1:photoreference>");
	}

	String orgName = contact.getOrgName();
	String jobTitle = contact.getJobTitle();
	String profession = contact.getProfession();
	String orgUnit = contact.getDepartment();

	if (!TextUtils.isEmpty(orgName)) {
	    appendElement(xmlBuilder, "<f1:orgname>", "</f1:orgname>", orgName);
	}
	if (!TextUtils.isEmpty(jobTitle)) {
	    appendElement(xmlBuilder, "<f1:jobtitle>", "</f1:jobtitle>", jobTitle);
	}
	if (!TextUtils.isEmpty(profession)) {
	    appendElement(xmlBuilder, "<f1:profession>", "</f1:profession>",
		    profession);
	}
	if (!TextUtils.isEmpty(orgUnit)) {
	    appendElement(xmlBuilder, "<f1:orgunit>", "</f1:orgunit>", orgUnit);
	}

	// Dates are passed on exactly as the Contact stores them.
	String anniversary = contact.getAnniversary();
	String birthDay = contact.getBirthday();

	if (!TextUtils.isEmpty(anniversary)) {
	    appendElement(xmlBuilder, "<f1:anniversary>", "</f1:anniversary>",
		    anniversary);
	}

	if (!TextUtils.isEmpty(birthDay)) {
	    appendElement(xmlBuilder, "<f1:birthday>", "</f1:birthday>", birthDay);
	}

	String note = contact.getNote();

	if (!TextUtils.isEmpty(note)) {
	    appendElement(xmlBuilder, "<f1:note>", "</f1:note>", note);
	}

	// The call order fixes the element order: addresses, telephones, emails, IMs, relationship,
	// then web pages, after the name, photo, organisation, date and note fields.
	appendAddresses();

	appendTelephones();

	appendEmails();

	appendIms();

	String relation = contact.getRelationship();
	if (!TextUtils.isEmpty(relation)) {
	    appendElement(xmlBuilder, "<f1:relationship>", "</f1:relationship>",
		    relation);
	}

	appendWebPages();

	String profile = xmlBuilder.toString();
	// xmlEscape turns a null profile type into the attribute value "null".
	String profileType = contact.getProfileType();

	// The profile element is typed as f1:ContactDataType and sits inside a single profileview,
	// which is marked active="true" and replace="true".
	requestXml
		.append("<f1:profileview-operations xsi:schemaLocation=\"http://www.torsavio.com/xmlns/f1 ProfileViewOperationsRequest.xsd\" ")
		.append("xmlns:f1=\"http://www.torsavio.com/xmlns/f1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"> <f1:MODIFY ")
		.append("><f1:profileview ").append(" active=\"true\" ")
		.append(" profiletype=\"" + xmlEscape(profileType) + "\"")
		.append(" replace= \"true\" >")
		.append("<f1:profile xsi:type=\"f1:ContactDataType\"")
		.append(">").append(profile).append("</f1:profile>")
		.append("</f1:profileview>").append("</f1:MODIFY>")
		.append("</f1:profileview-operations>");

    }

    @Override
    public final void buildRequest() {
	
	// The body was built by prepare; with accountName "acct", the path is
	// /wsg/public/nab/v1/acct/profileview.
	configureConnection(
		"PUT", "/wsg/public/nab/v1/" + accountName + "/profileview");
    }

    private static void appendElement(StringBuilder builder,
	    String openTag, String closeTag, String value) {
	builder.append(openTag).append(xmlEscape(value))
	.append(closeTag);
    }

    /**
     * String.valueOf maps null to "null", and htmlEncode replaces <, >, &, ' and " with entities.
     */
    private static String xmlEscape(Object value) {
	return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Writes one tel element per Telephone, with indx from getSortOrder and a number child only
     * when the number is non-empty.
     */
    private void appendTelephones() {
	String type;
	for (Telephone number : contact.getTelephones()) {

	    type = number.getType();
	    xmlBuilder.append("<f1:tel type=\"").append(xmlEscape(type))
	    .append("\" indx=\"").append(number.getSortOrder()).append("\" >");

	    if (!TextUtils.isEmpty(number.getNumber())) {
		appendElement(xmlBuilder, "<f1:number>", "</f1:number>",
			number.getNumber());
	    }

	    xmlBuilder.append("</f1:tel>");
	}

    }

    /**
     * indx comes from getIndex, and the preference element is written even when the address is
     * empty.
     */
    private void appendEmails() {
	String type;
	for (Email email : contact.getEmails()) {

	    type = email.getType();
	    xmlBuilder.append("<f1:email type=\"").append(xmlEscape(type))
	    .append("\" indx=\"").append(email.getIndex()).append("\" >");

	    if (!TextUtils.isEmpty(email.getAddress())) {
		appendElement(xmlBuilder, "<f1:address>", "</f1:address>",
			email.getAddress());
	    }
	    appendElement(xmlBuilder, "<f1:preference>", "</f1:preference>", String.valueOf(email.getPreference()));

	    xmlBuilder.append("</f1:email>");
	}

    }

    /**
     * IM elements carry only a type attribute. The preference is still written as a child, for
     * example <f1:im type="x" ><f1:preference>1</f1:preference></f1:im>.
     */
    private void appendIms() {

	String type;
	for (Im im : contact.getIms()) {

	    type = im.getType();
	    xmlBuilder.append("<f1:im type=\"").append(xmlEscape(type)).append("\" >");

	    if (!TextUtils.isEmpty(im.getAddress())) {
		appendElement(xmlBuilder, "<f1:address>", "</f1:address>",
			im.getAddress());
	    }
	    appendElement(xmlBuilder, "<f1:preference>", "</f1:preference>",
		    String.valueOf(im.getPreference()));
	    xmlBuilder.append("</f1:im>");

	}
    }

    /**
     * indx comes from getIndex, a url is written only when it is non-empty, and a preference
     * element is always written.
     */
    private void appendWebPages() {

	String type;
	for (WebPage webPage : contact.getWebPages()) {

	    type = webPage.getType();
	    xmlBuilder.append("<f1:webpage type=\"").append(xmlEscape(type))
	    .append("\" indx=\"").append(webPage.getIndex()).append("\" >");

	    if (!TextUtils.isEmpty(webPage.getUrl())) {
		appendElement(xmlBuilder, "<f1:url>", "</f1:url>",
			webPage.getUrl());
	    }
	    appendElement(xmlBuilder, "<f1:preference>", "</f1:preference>",
		    String.valueOf(webPage.getPreference()));
	    xmlBuilder.append("</f1:webpage>");

	}

    }

    /**
     * The type is lower-cased before escaping ("WORK" becomes "work"), and a null type throws a
     * NullPointerException at toLowerCase.
     */
    private void appendAddresses() {

	String type;
	for (Address address : contact.getAddresses()) {

	    type = address.getType();
	    xmlBuilder.append("<f1:address type=\"").append(xmlEscape(type.toLowerCase()))
	    .append("\" indx=\"").append(address.getIndex())
	    .append("\" >");

	    // The children keep a fixed order: pobox, city, state from getRegion, zipcode, country,
	    // apartment, street, then a preference that is always present.
	    if (!TextUtils.isEmpty(address.getPoBox())) {
		appendElement(xmlBuilder, "<f1:pobox>", "</f1:pobox>",
			address.getPoBox());
	    }

	    if (!TextUtils.isEmpty(address.getCity())) {
		appendElement(xmlBuilder, "<f1:city>", "</f1:city>",
			address.getCity());
	    }

	    if (!TextUtils.isEmpty(address.getRegion())) {
		appendElement(xmlBuilder, "<f1:state>", "</f1:state>",
			address.getRegion());
	    }

	    if (!TextUtils.isEmpty(address.getPostalCode())) {
		appendElement(xmlBuilder, "<f1:zipcode>", "</f1:zipcode>",
			address.getPostalCode());
	    }
	    if (!TextUtils.isEmpty(address.getCountry())) {
		appendElement(xmlBuilder, "<f1:country>", "</f1:country>",
			address.getCountry());
	    }

	    if (!TextUtils.isEmpty(address.getApartment())) {
		appendElement(xmlBuilder, "<f1:apartment>", "</f1:apartment>",
			address.getApartment());
	    }

	    if (!TextUtils.isEmpty(address.getStreet())) {
		appendElement(xmlBuilder, "<f1:street>", "</f1:street>",
			address.getStreet());
	    }
	    appendElement(xmlBuilder, "<f1:preference>", "</f1:preference>",
		    String.valueOf(address.getPreference()));
	    xmlBuilder.append("</f1:address>");
	}

    }


}
