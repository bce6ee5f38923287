/*
 * PeerToPeer subclass built with no client, no storage and port 0.
 */
package com.minonia.mct.sdk.transfer;

public class PeerToPeerCommandInterpreter
  extends PeerToPeer
{
  protected PeerToPeerCommandInterpreter()
  {
    super(null, null, 0);
  }
}
