/*
 * Contacts-card callback that, on success, hands the stream to the interpreter's saveStream and
 * stores the returned File in result[0]. An IOException is swallowed and leaves result[0] as it
 * was; the other callbacks do nothing.
 */
package com.minonia.mct.sdk.transfer;

import com.minonia.p2p.callbacks.IGetContactsCardsCallback;
import com.minonia.p2p.common.P2PException;

import java.io.IOException;
import java.io.InputStream;

class PeerToPeerCommandInterpreter$1
  implements IGetContactsCardsCallback
{
  File[] result;
  PeerToPeerCommandInterpreter interpreter;
  
  public final void onComplete() {}
  
  @Override
  public final void unAuthorized() {}
  
  @Override
  public final void success(InputStream input)
  {
    try
    {
      // saveStream ignores this name and writes to the interpreter's storage path.
      this.result[0] = this.interpreter.saveStream(input, "/mct_0515a7ae-8445-4d5f-9f1a-a30e0851be78/contacts.sync.dat");
    }
    catch (IOException e) {}
  }
  
  @Override
  public final void error(P2PException exception) {}
}
