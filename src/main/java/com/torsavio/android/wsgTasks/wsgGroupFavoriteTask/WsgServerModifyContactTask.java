/*
 * Sends a PUT that overwrites contacts in the account's address book. prepare writes one MODIFY
 * operation marked override=true. It holds one contact element per item of param_contacts_list,
 * carrying that item's version and id, followed by the data sections that the WSGCloudUtil helpers
 * append. buildRequest targets the contacts path with an optional type filter.
 */
package com.torsavio.android.wsgTasks.wsgGroupFavoriteTask;

import android.text.TextUtils;

import com.torsavio.android.utils.WSGCloudUtil;
import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;
import com.torsavio.android.wsgModel.contactsCommonObjects.Contact;
import com.torsavio.android.wsgTasks.WsgServerAbstractTask;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class WsgServerModifyContactTask extends WsgServerAbstractTask
{
  public WsgServerModifyContactTask(WsgService service, WsgServerManager manager, Hashtable<String, Object> params)
  {
    super(service, manager, params);
  }

  @Override
  public final void prepare()
  {
    List contacts = (List)getParam("param_contacts_list");
    this.requestXml.append("<f1:contacts-operations xsi:schemaLocation=\"http://www.torsavio.com/xmlns/f1 ContactsOperationsRequest.xsd\" ");
    this.requestXml.append("xmlns:f1=\"http://www.torsavio.com/xmlns/f1\" ");
    this.requestXml.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"> ");
    this.requestXml.append("<f1:MODIFY").append(" override=").append("\"").append("true").append("\"").append(">");
    // An empty list still yields a MODIFY element with no contacts, while a null list throws
    // NullPointerException here.
    Iterator contactIterator = contacts.iterator();
    while (contactIterator.hasNext())
    {
      Contact contact = (Contact)contactIterator.next();
      // Version and id are appended without escaping, so version 3 and id 42 give <f1:contact
      // version="3" id="42" >.
      this.requestXml.append("<f1:contact version=").append("\"").append(contact.getVersion()).append("\"");
      this.requestXml.append(" id").append("=").append("\"").append(contact.getId()).append("\" >\n");
      // Each helper appends straight into requestXml, so this call order fixes the order of the
      // sections inside every contact element, from name through group.
      WSGCloudUtil.appendNameXml(contact, this.requestXml);
      WSGCloudUtil.appendAddressXml(contact, this.requestXml);
      WSGCloudUtil.appendPhoneXml(contact, this.requestXml);
      WSGCloudUtil.appendEmailXml(contact, this.requestXml);
      WSGCloudUtil.appendUrlXml(contact, this.requestXml);
      WSGCloudUtil.appendImXml(contact, this.requestXml);
      WSGCloudUtil.appendDateXml(contact, this.requestXml);
      WSGCloudUtil.appendOrganizationXml(contact, this.requestXml);
      WSGCloudUtil.appendNoteXml(contact, this.requestXml);
      WSGCloudUtil.appendRelationXml(contact, this.requestXml);
      WSGCloudUtil.appendNicknameXml(contact, this.requestXml);
      WSGCloudUtil.appendPhotoXml(contact, this.requestXml);
      WSGCloudUtil.appendGroupXml(contact, this.requestXml);
      this.requestXml.append("</f1:contact>");
    }
    // Closes the MODIFY element and the contacts-operations envelope after the last contact.
    this.requestXml.append("</f1:MODIFY></f1:contacts-operations>");
  }

  @Override
  public final void buildRequest()
  {
    String addressBookAccountName = (String)getParam("param_addressbook_account_name");
    StringBuilder urlBuilder = new StringBuilder("/wsg/public/nab/v1/").append(this.accountName).append("/ab/contacts");
    String typeSuffix = !TextUtils.isEmpty(addressBookAccountName) ? "?&type=" + addressBookAccountName : "";
    configureConnection("PUT", urlBuilder.append(typeSuffix).toString());
  }
}
