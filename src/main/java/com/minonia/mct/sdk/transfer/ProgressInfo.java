/*
 * Mutable pair of transferred and total counts, zero by default; each setter replaces one value,
 * and toString appends both to Object's default form.
 */
package com.minonia.mct.sdk.transfer;

public class ProgressInfo
{
  private long total;
  private long transferred;
  
  public ProgressInfo()
  {
    this(0L, 0L);
  }
  
  public ProgressInfo(long transferred, long total)
  {
    this.transferred = transferred;
    this.total = total;
  }
  
  public final void setTotal(long total)
  {
    this.total = total;
  }
  
  public final void setTransferred(long transferred)
  {
    this.transferred = transferred;
  }
  
  @Override
  public String toString()
  {
    return String.format("%s: transferred=%d, total=%d", new Object[] { super.toString(), Long.valueOf(this.transferred), Long.valueOf(this.total) });
  }
}
