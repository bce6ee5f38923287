/*
 * Abstract base that holds a path fixed at construction. The path may be null, as Folder and
 * Repository pass. getPath and toString expose it.
 */
package com.minonia.mct.sdk.transfer;

public abstract class StorageObject
{
  private final String path;
  
  public StorageObject(String path)
  {
    this.path = path;
  }
  
  public final String getPath()
  {
    return this.path;
  }
  
  @Override
  public String toString()
  {
    return String.format("%s: %s", new Object[] { super.toString(), this.path });
  }
}
