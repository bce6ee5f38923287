package com.minonia.mct.sdk.transfer;

/**
 * Path-less StorageObject; its protected constructor passes null as the path.
 */
public class Repository
  extends StorageObject
{
  protected Repository()
  {
    super(null);
  }
}
