/*
 * Builds a GET request for all groups in the account's address book with the type fixed to all,
 * and prepare adds nothing to the request.
 */
package com.torsavio.android.wsgTasks.wsgGroupFavoriteTask;

import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;
import com.torsavio.android.wsgTasks.WsgServerAbstractTask;

import java.util.Hashtable;

public class WsgServerGetGroupsTask extends WsgServerAbstractTask
{
  public WsgServerGetGroupsTask(WsgService service, WsgServerManager manager, Hashtable<String, Object> params)
  {
    super(service, manager, params);
  }

  @Override
  public final void prepare()
  {
  }

  @Override
  public final void buildRequest()
  {
    getParam("param_addressbook_account_name");
    // Example: for account acct the path is /wsg/public/nab/v1/acct/ab/groups?type=all.
    configureConnection("GET", "/wsg/public/nab/v1/" + this.accountName + "/ab/groups?type=" + "all");
  }
}
