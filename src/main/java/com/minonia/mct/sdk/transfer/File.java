/*
 * StorageObject for a file path whose size starts at -1 and is shown by toString.
 */
package com.minonia.mct.sdk.transfer;

public class File
  extends StorageObject
{
  private long size = -1L;
  
  public File(String path)
  {
    super(path);
  }
  
  @Override
  public String toString()
  {
    return String.format("%s: size=%d", new Object[] { super.toString(), Long.valueOf(this.size) });
  }
}
