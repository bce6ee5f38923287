/*
 * Sends the user's whole profile as XML in a PUT to the account's profile path. prepare reads a
 * Contact from the parameter table and writes each non-empty field into the contactSb field. It
 * also writes each entry of the address, telephone, email, IM and web page lists through the
 * append helpers. It then wraps that text in a MODIFY with replace set to true and appends it to
 * the inherited requestXml. The helpers read the contact field and write into contactSb, so they
 * only work after prepare has set both, while buildRequest only sets the method and path.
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

public class WsgServerModifyProfileTask extends WsgServerAbstractTask {

    /**
     * Set by prepare and read by every append helper; it stays null until prepare runs.
     */
    private Contact contact;

    /**
     * Holds the profile's child elements. Each prepare call replaces it, so a second call starts
     * from an empty builder.
     */
    private StringBuilder contactSb;

    public WsgServerModifyProfileTask(WsgService wsgService,
	    WsgServerManager wsgServerManager, Hashtable<String, Object> parameters) {
	super(wsgService, wsgServerManager, parameters);
    }

    @Override
    public final void prepare() {

	// If getParam returns null, the first getter call below throws a NullPointerException, and a
	// value of another type fails the cast.
	contact = (Contact) getParam("profilecontact");

	contactSb = new StringBuilder();

	String firstName = contact.getFirstName();
	String lastName = contact.getLastName();
	String prefixName = contact.getNamePrefix();
	String suffixName = contact.getNameSuffix();
	String middleName = contact.getMiddleName();

	// TextUtils.isEmpty is true for null and for "", so such a field is left out entirely rather
	// than sent as an empty element. A value of only spaces is still sent.
	if (!TextUtils.isEmpty(firstName)) {
	    appendElement(contactSb, "<f1:firstname>", "</f1:firstname>",
		    firstName);
	}
	if (!TextUtils.isEmpty(lastName)) {
	    appendElement(contactSb, "<f1:lastname>", "</f1:lastname>", lastName);
	}
	if (!TextUtils.isEmpty(prefixName)) {
	    appendElement(contactSb, "<f1:prefixname>", "</f1:prefixname>",
		    prefixName);
	}
	if (!TextUtils.isEmpty(suffixName)) {
	    appendElement(contactSb, "<f1:namesuffix>", "</f1:namesuffix>",
		    suffixName);
	}
	if (!TextUtils.isEmpty(middleName)) {
	    appendElement(contactSb, "<f1:middlename>", "</f1:middlename>",
		    middleName);
	}

	String nickName = contact.getNickname();
	if (!TextUtils.isEmpty(nickName)) {
	    appendElement(contactSb, "<f1:nickname>", "</f1:nickname>", nickName);
	}

	// Only null is skipped here, so an empty photo string still yields a photo element. Its status
	// and ContentType are fixed literals, and the photo text is escaped like the other values.
	String photo = contact.getPhoto();
	if (photo != null) {
	    contactSb.append("<f1:photo status=\"").append("success\" ")
		    .append("ContentType=\"").append("image/jpeg\" >")
		    .append(xmlEscape(photo)).append("</f1:photo>");
	}

	String orgName = contact.getOrgName();
	String jobTitle = contact.getJobTitle();
	String profession = contact.getProfession();
	String orgUnit = contact.getDepartment();

	if (!TextUtils.isEmpty(orgName)) {
	    appendElement(contactSb, "<f1:orgname>", "</f1:orgname>", orgName);
	}
	if (!TextUtils.isEmpty(jobTitle)) {
	    appendElement(contactSb, "<f1:jobtitle>", "</f1:jobtitle>", jobTitle);
	}
	if (!TextUtils.isEmpty(profession)) {
	    appendElement(contactSb, "<f1:profession>", "</f1:profession>",
		    profession);
	}
	if (!TextUtils.isEmpty(orgUnit)) {
	    appendElement(contactSb, "<f1:orgunit>", "</f1:orgunit>", orgUnit);
	}

	// Dates are sent as the strings the Contact holds, with no parsing or reformatting.
	String anniversary = contact.getAnniversary();
	String birthDay = contact.getBirthday();

	if (!TextUtils.isEmpty(anniversary)) {
	    appendElement(contactSb, "<f1:anniversary>", "</f1:anniversary>",
		    anniversary);
	}

	if (!TextUtils.isEmpty(birthDay)) {
	    appendElement(contactSb, "<f1:birthday>", "</f1:birthday>", birthDay);
	}

	String note = contact.getNote();

	if (!TextUtils.isEmpty(note)) {
	    appendElement(contactSb, "<f1:note>", "</f1:note>", note);
	}

	// The order of these calls fixes the element order inside profile: names, nickname, photo,
	// organisation, dates, note, addresses, telephones, emails, IMs, relationship, then web pages.
	appendAddresses();

	appendTelephones();

	appendEmails();

	appendIms();

	String relation = contact.getRelationship();
	if (!TextUtils.isEmpty(relation)) {
	    appendElement(contactSb, "<f1:relationship>", "</f1:relationship>",
		    relation);
	}

	appendWebPages();

	String request = contactSb.toString();

	// The profile element holds only the non-empty fields and the list entries built above, sent
	// under a MODIFY with replace="true".
	requestXml
		.append("<f1:profile-operations-request xsi:schemaLocation=\"http://www.torsavio.com/xmlns/f1 ProfileOperationsRequest.xsd\" ")
		.append("xmlns:f1=\"http://www.torsavio.com/xmlns/f1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"> <f1:MODIFY ")
		.append("replace=\"true\">").append("<f1:profile>")
		.append(request).append("</f1:profile>").append("</f1:MODIFY>")
		.append("</f1:profile-operations-request>");


    }

    @Override
    public final void buildRequest() {

	// The body is already in requestXml from prepare; with accountName "acct", the path is
	// /wsg/public/nab/v1/acct/profile.
	configureConnection(
		"PUT", "/wsg/public/nab/v1/" + accountName
		+ "/profile");

    }
    
    /**
     * Every text value goes through xmlEscape. A value with "&" or "<" is sent as "&amp;" or
     * "&lt;".
     */
    private static void appendElement(StringBuilder builder,
	    String openTag, String closeTag, String value) {
	builder.append(openTag).append(xmlEscape(value))
	.append(closeTag);
    }

    /**
     * String.valueOf turns null into the text "null". htmlEncode then replaces <, >, &, ' and "
     * with entities, so markup characters in a value stay text.
     */
    private static String xmlEscape(Object value) {
	return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Writes one tel element per Telephone, with the type escaped and indx taken from
     * getSortOrder. An entry without a number still gets a tel element: type "mobile", sort order
     * 2 and no number give <f1:tel type="mobile" indx="2" ></f1:tel>.
     */
    private void appendTelephones() {
	String type;
	for (Telephone number : contact.getTelephones()) {

	    type = number.getType();
	    contactSb.append("<f1:tel type=\"").append(xmlEscape(type))
	    .append("\" indx=\"").append(number.getSortOrder())
	    .append("\" >");

	    if (!TextUtils.isEmpty(number.getNumber())) {
		appendElement(contactSb, "<f1:number>", "</f1:number>",
			number.getNumber());
	    }

	    contactSb.append("</f1:tel>");
	}

    }

    /**
     * indx comes from getIndex. The preference child is always written, even when the address is
     * empty and its element is skipped.
     */
    private void appendEmails() {
	String type;
	for (Email email : contact.getEmails()) {

	    type = email.getType();
	    contactSb.append("<f1:email type=\"").append(xmlEscape(type))
	    .append("\" indx=\"").append(email.getIndex())
	    .append("\" >");

	    if (!TextUtils.isEmpty(email.getAddress())) {
		appendElement(contactSb, "<f1:address>", "</f1:address>",
			email.getAddress());
	    }
	    appendElement(contactSb, "<f1:preference>", "</f1:preference>",
		    String.valueOf(email.getPreference()));

	    contactSb.append("</f1:email>");
	}

    }

    /**
     * Here indx is taken from getPreference, so the same value appears twice: preference 1 gives
     * indx="1" and <f1:preference>1</f1:preference>.
     */
    private void appendIms() {
	String type;
	for (Im im : contact.getIms()) {

	    type = im.getType();
	    contactSb.append("<f1:im type=\"").append(xmlEscape(type))
	    .append("\" indx=\"").append(im.getPreference())
	    .append("\" >");

	    if (!TextUtils.isEmpty(im.getAddress())) {
		appendElement(contactSb, "<f1:address>", "</f1:address>",
			im.getAddress());
	    }
	    appendElement(contactSb, "<f1:preference>", "</f1:preference>",
		    String.valueOf(im.getPreference()));
	    contactSb.append("</f1:im>");
	}
    }

    /**
     * Uses the same layout as emails: indx from getIndex, a url only when it is non-empty, and a
     * preference element always.
     */
    private void appendWebPages() {

	String type;
	for (WebPage webPage : contact.getWebPages()) {

	    type = webPage.getType();
	    contactSb.append("<f1:webpage type=\"").append(xmlEscape(type))
	    .append("\" indx=\"").append(webPage.getIndex())
	    .append("\" >");

	    if (!TextUtils.isEmpty(webPage.getUrl())) {
		appendElement(contactSb, "<f1:url>", "</f1:url>",
			webPage.getUrl());
	    }
	    appendElement(contactSb, "<f1:preference>", "</f1:preference>",
		    String.valueOf(webPage.getPreference()));
	    contactSb.append("</f1:webpage>");

	}

    }

    /**
     * The type is lower-cased before escaping, so "HOME" is sent as "home". A null type throws a
     * NullPointerException at toLowerCase, whereas in the other lists a null type is sent as the
     * text "null".
     */
    private void appendAddresses() {

	String type;
	for (Address address : contact.getAddresses()) {

	    type = address.getType();
	    contactSb.append("<f1:address type=\"")
	    .append(xmlEscape(type.toLowerCase())).append("\" indx=\"")
	    .append(address.getIndex()).append("\" >");

	    // The children follow a fixed order: pobox, city, state (from getRegion), zipcode,
	    // country, apartment, street, then preference. Empty parts are dropped, but preference is
	    // always present.
	    if (!TextUtils.isEmpty(address.getPoBox())) {
		appendElement(contactSb, "<f1:pobox>", "</f1:pobox>",
			address.getPoBox());
	    }

	    if (!TextUtils.isEmpty(address.getCity())) {
		appendElement(contactSb, "<f1:city>", "</f1:city>",
			address.getCity());
	    }

	    if (!TextUtils.isEmpty(address.getRegion())) {
		appendElement(contactSb, "<f1:state>", "</f1:state>",
			address.getRegion());
	    }

	    if (!TextUtils.isEmpty(address.getPostalCode())) {
		appendElement(contactSb, "<f1:zipcode>", "</f1:zipcode>",
			address.getPostalCode());
	    }
	    if (!TextUtils.isEmpty(address.getCountry())) {
		appendElement(contactSb, "<f1:country>", "</f1:country>",
			address.getCountry());
	    }

	    if (!TextUtils.isEmpty(address.getApartment())) {
		appendElement(contactSb, "<f1:apartment>", "</f1:apartment>",
			address.getApartment());
	    }

	    if (!TextUtils.isEmpty(address.getStreet())) {
		appendElement(contactSb, "<f1:street>", "</f1:street>",
			address.getStreet());
	    }
	    appendElement(contactSb, "<f1:preference>", "</f1:preference>",
		    String.valueOf(address.getPreference()));
	    contactSb.append("</f1:address>");
	}

    }

}
