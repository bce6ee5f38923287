/*
 * Item-download callback that relays the outcome to a TransferCallback. On unauthorized or error
 * it builds a storage-manager exception and calls onError. On success it calls onStart and saves
 * the stream to path, using the item's size as the expected total. It then stores a new
 * PeerToPeerFile in result[0] and calls onComplete. An IOException during the save calls onError
 * and leaves result[0] unset.
 */
package com.minonia.mct.sdk.transfer;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager$RemoteStorageManagerException;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager$TransferCallback;
import com.minonia.p2p.callbacks.IGetItemCallback;
import com.minonia.p2p.common.P2PAuthException;
import com.minonia.p2p.common.P2PException;

import java.io.IOException;
import java.io.InputStream;

class PeerToPeerRemoteStorageManager$1
  implements IGetItemCallback
{
  RemoteStorageManager$TransferCallback callback;
  String path;
  PeerToPeerFile file;
  File[] result;
  PeerToPeerRemoteStorageManager manager;
  
  @Override
  public final void unAuthorized()
  {
    new RemoteStorageManager$RemoteStorageManagerException(new P2PAuthException());
    // onError takes no argument, so neither the auth failure nor the P2P exception reaches the
    // callback.
    this.callback.onError();
  }
  
  @Override
  public final void error(P2PException exception)
  {
    new RemoteStorageManager$RemoteStorageManagerException(exception);
    this.callback.onError();
  }
  
  @Override
  public final void success(InputStream input)
  {
    this.callback.onStart();
    try
    {
      this.manager.saveFile(input, this.path, this.file.getItem().getSize(), this.callback);
      // The result is stored only after saveFile returns normally, so onComplete always follows a
      // stored result.
      this.result[0] = new PeerToPeerFile(this.file.getItem(), this.path);
      this.callback.onComplete();
    }
    catch (IOException e)
    {
      this.callback.onError();
    }
  }
}
