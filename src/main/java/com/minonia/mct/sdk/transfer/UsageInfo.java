/*
 * Holds total and available counts, which only toString reads, printing total before available.
 */
package com.minonia.mct.sdk.transfer;

public class UsageInfo
{
  private long available;
  private long total;
  
  @Override
  public String toString()
  {
    return String.format("%s: Total=%d, Available=%d", new Object[] { super.toString(), Long.valueOf(this.total), Long.valueOf(this.available) });
  }
}
