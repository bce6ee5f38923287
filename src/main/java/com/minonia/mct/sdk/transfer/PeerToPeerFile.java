/*
 * File that also carries the peer-to-peer Item it came from; toString prints the item instead of
 * the path and size.
 */
package com.minonia.mct.sdk.transfer;

import com.minonia.p2p.containers.Item;

public class PeerToPeerFile
  extends File
{
  final Item item;
  
  public PeerToPeerFile(Item item, String path)
  {
    super(path);
    this.item = item;
  }
  
  public final Item getItem()
  {
    return this.item;
  }
  
  @Override
  public String toString()
  {
    return this.item.toString();
  }
}
