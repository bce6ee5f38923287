/*
 * Builds the GET request that reads the account's address book from the server. prepare asks for
 * gzip on the connection info taken from the manager. buildRequest picks one of three query shapes
 * from the task params: a full fetch when the no-changes flag is set, a paged change list starting
 * at lastServerDate when one is given, or a paged change list with no start date.
 */
package com.torsavio.android.wsgTasks.wsgContactTasks;

import android.text.TextUtils;

import com.torsavio.android.wsg.Params;
import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;
import com.torsavio.android.wsgTasks.WsgServerAbstractTask;
import com.torsavio.syncml.sdk.transport.WsgConnectionInfo;

import java.util.Hashtable;

public class WsgServerGetAddressBookTask extends WsgServerAbstractTask
  implements Params
{
  public WsgServerGetAddressBookTask(WsgService service, WsgServerManager manager, Hashtable<String, Object> params)
  {
    super(service, manager, params);
  }

  @Override
  public final void prepare()
  {
    WsgConnectionInfo connectionInfo = this.manager.getConnectionInfo();
    connectionInfo.setContentEncoding("gzip");
    connectionInfo.headers.put("Accept-Encoding", "gzip");
  }

  @Override
  public final void buildRequest()
  {
    StringBuilder urlBuilder;
    String lastServerDate = (String)getParam("lastServerDate");
    String rangeBegin = (String)getParam("rangeBegin");
    String maxNum = (String)getParam("maxnum");
    // The flag must be present, because a missing param gives null and unboxing null throws
    // NullPointerException.
    boolean noChanges = ((Boolean)getParam("param_addressbook_nochanges")).booleanValue();
    String addressBookAccountName = (String)getParam("param_addressbook_account_name");
    String typeSuffix;

    // The full fetch ignores the date, paging and account-name params and always asks for
    // type=all.
    if( noChanges){
    	urlBuilder = new StringBuilder("/wsg/public/nab/v1/").append(this.accountName).append("/ab?changes=false");
        typeSuffix = "&type=all";
        configureConnection("GET", urlBuilder.append(typeSuffix).toString());
    }else {

    	if (lastServerDate != null) {
	          urlBuilder = new StringBuilder();
	          urlBuilder.append("/wsg/public/nab/v1/").append(this.accountName);
	          // Example: date D, rangeBegin 0 and maxnum 50 give
	          // /wsg/public/nab/v1/<account>/ab?changes=true&from=D&rangebegin=0&maxnum=50.
	          urlBuilder.append("/ab?changes=true&from=").append(lastServerDate).append("&rangebegin=").append(rangeBegin).append("&maxnum=").append(maxNum);
	          // The type filter is added only for a non-empty account name, so null and empty both
	          // leave it out.
	          if (!TextUtils.isEmpty(addressBookAccountName))
	              typeSuffix = "&type=" + addressBookAccountName;
	          else
	              typeSuffix = "";

	          String url = urlBuilder.append(typeSuffix).toString();
	          	configureConnection("GET", url);
	          return;
        }

    	 // Without a start date, the same paged change request is sent without the from parameter.
    	 urlBuilder = new StringBuilder("/wsg/public/nab/v1/").append(this.accountName).append("/ab?changes=true&rangebegin=").append(rangeBegin).append("&maxnum=").append(maxNum);
         if (!TextUtils.isEmpty(addressBookAccountName))
             typeSuffix = "&type=" + addressBookAccountName;
         else
             typeSuffix = "";
         configureConnection("GET", urlBuilder.append(typeSuffix).toString());
         return;
    }
  }
}
