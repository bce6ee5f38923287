/*
 * Sends a POST that adds groups and their member contacts to the account's address book. prepare
 * turns the map from group name to a list of contact ids into a groups-add-request XML document in
 * requestXml. buildRequest posts to the groups path and adds a type filter only when the account
 * name is non-empty.
 */
package com.torsavio.android.wsgTasks.wsgGroupFavoriteTask;

import android.text.TextUtils;

import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;
import com.torsavio.android.wsgTasks.WsgServerAbstractTask;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WsgServerGroupsAddTask extends WsgServerAbstractTask
{
  public WsgServerGroupsAddTask(WsgService service, WsgServerManager manager, Hashtable<String, Object> params)
  {
    super(service, manager, params);
  }

  @Override
  public final void prepare()
  {
    StringBuilder groupsXml = new StringBuilder();
    HashMap groupContacts = (HashMap)getParam("param_group_contact_association");
    // Group elements are collected in a separate builder and wrapped in the request envelope only
    // after the iterator is exhausted. Their order follows HashMap iteration, which is not
    // defined.
    Iterator groupIterator = groupContacts.entrySet().iterator();
    while (true)
    {
      if (!groupIterator.hasNext())
      {
        this.requestXml.append("<f1:groups-add-request xsi:schemaLocation=\"http://www.torsavio.com/xmlns/f1 GroupsAddRequest.xsd\" ");
        this.requestXml.append("xmlns:f1=\"http://www.torsavio.com/xmlns/f1\" ");
        this.requestXml.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"> ");
        this.requestXml.append(groupsXml);
        this.requestXml.append("</f1:groups-add-request>");
        return;
      }
      Map.Entry groupEntry = (Map.Entry)groupIterator.next();
      String groupName = (String)groupEntry.getKey();
      List contactIds = (List)groupEntry.getValue();
      // append returns the same builder, so groupBuilder and groupsXml are one buffer. Example:
      // group A&B with ids 1 and 2 becomes <f1:group type="mobile" name="A&amp;B"><f1:contact
      // id="1"/><f1:contact id="2"/></f1:group>.
      StringBuilder groupBuilder = groupsXml.append("<f1:group");
      groupBuilder.append(" type=").append("\"").append("mobile").append("\" name").append("=").append("\"").append(TextUtils.htmlEncode(String.valueOf(groupName))).append("\">");
      // A null id list still writes an empty group element.
      if (contactIds != null)
      {
        Iterator contactIterator = contactIds.iterator();
        while (contactIterator.hasNext())
        {
          StringBuilder contactBuilder = groupsXml.append("<f1:contact id").append("=").append("\"");
          String contactId = (String)contactIterator.next();
          contactBuilder.append(TextUtils.htmlEncode(String.valueOf(contactId))).append("\"").append("/>");
        }
      }
      groupsXml.append("</f1:group>");
    }
  }

  @Override
  public final void buildRequest()
  {
    String addressBookAccountName = (String)getParam("param_addressbook_account_name");
    StringBuilder urlBuilder = new StringBuilder("/wsg/public/nab/v1/").append(this.accountName).append("/ab/groups");
    String typeSuffix = !TextUtils.isEmpty(addressBookAccountName) ? "?&type=" + addressBookAccountName : "";
    configureConnection("POST", urlBuilder.append(typeSuffix).toString());
  }
}
