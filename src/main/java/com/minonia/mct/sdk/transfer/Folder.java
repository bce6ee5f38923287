/*
 * Path-less StorageObject; its protected constructor passes null as the path.
 */
package com.minonia.mct.sdk.transfer;

public class Folder
  extends StorageObject
{
  protected Folder()
  {
    super(null);
  }
}
