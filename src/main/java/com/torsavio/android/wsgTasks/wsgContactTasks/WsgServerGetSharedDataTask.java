package com.torsavio.android.wsgTasks.wsgContactTasks;

import android.net.Uri;

import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;
import com.torsavio.android.wsgTasks.WsgServerAbstractTask;

import java.util.Hashtable;

/**
 * Builds the GET of the contact or group, shared with the user, whose guid is "param_shared_guid".
 */
public class WsgServerGetSharedDataTask extends WsgServerAbstractTask
{
  public WsgServerGetSharedDataTask(WsgService service, WsgServerManager manager, Hashtable<String, Object> params)
  {
    super(service, manager, params);
  }

  /**
   * This GET has no body and needs no connection setup.
   */
  @Override
  public final void prepare()
  {
  }

  @Override
  public final void buildRequest()
  {
    String guid = (String)getParam("param_shared_guid");
    configureConnection("GET", "/wsg/public/nab/v1/" + this.accountName + "/ab/shared?guid=" + Uri.encode(guid));
  }
}
