/*
 * Sends a PUT that applies group operations to the account's address book. prepare wraps the XML
 * fragment from param_oper_map in a groups-operations-request envelope, and buildRequest targets
 * the groups path with an optional type filter.
 */
package com.torsavio.android.wsgTasks.wsgGroupFavoriteTask;

import android.text.TextUtils;

import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;
import com.torsavio.android.wsgTasks.WsgServerAbstractTask;

import java.util.Hashtable;

public class WsgServerGroupsOperationTask extends WsgServerAbstractTask
{
  public WsgServerGroupsOperationTask(WsgService service, WsgServerManager manager, Hashtable<String, Object> params)
  {
    super(service, manager, params);
  }

  @Override
  public final void prepare()
  {
    String operationsXml = (String)getParam("param_oper_map");
    this.requestXml.append("<f1:groups-operations-request xsi:schemaLocation=\"http://www.torsavio.com/xmlns/f1 GroupsOperationRequest.xsd\" ");
    this.requestXml.append("xmlns:f1=\"http://www.torsavio.com/xmlns/f1\" ");
    this.requestXml.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"> ");
    // The fragment is inserted as it is, without escaping, so it must already be valid element
    // content, and a null param is appended as the text null.
    this.requestXml.append(operationsXml);
    this.requestXml.append("</f1:groups-operations-request>");
  }

  @Override
  public final void buildRequest()
  {
    String addressBookAccountName = (String)getParam("param_addressbook_account_name");
    StringBuilder urlBuilder = new StringBuilder("/wsg/public/nab/v1/").append(this.accountName).append("/ab/groups");
    // The type filter is added only when the account name is non-empty.
    String typeSuffix = !TextUtils.isEmpty(addressBookAccountName) ? "?&type=" + addressBookAccountName : "";
    configureConnection("PUT", urlBuilder.append(typeSuffix).toString());
  }
}
