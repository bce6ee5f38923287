/*
 * Base for peer-to-peer transfers that holds a client, a local storage and a port, all fixed at
 * construction. saveStream copies an incoming stream into the file named by the storage's path. It
 * then returns an SDK File for the absolute path, so every call writes to that same location.
 */
package com.minonia.mct.sdk.transfer;

import com.minonia.mct.sdk.interfaces.IConstants;
import com.minonia.mct.sdk.io.ILocalStorage;
import com.minonia.p2p.Client;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class PeerToPeer
  implements IConstants
{
  protected final Client client;
  protected final int port;
  protected final ILocalStorage storage;
  
  protected PeerToPeer(Client client, ILocalStorage storage, int port)
  {
    this.client = client;
    this.storage = storage;
    this.port = port;
  }
  
  // Writes the stream to the path given by the local storage; the name argument is not used.
  protected final File saveStream(InputStream input, String name)
    throws IOException
  {
    java.io.File target = new java.io.File(this.storage.getPath());
    // The storage path must have a parent directory component, because getParentFile() returns
    // null otherwise.
    if (!target.getParentFile().exists()) {
      target.getParentFile().mkdirs();
    }
    FileOutputStream output = new FileOutputStream(target);
    // The output is closed in finally even when the copy throws; the IOException still reaches the
    // caller, and the input stream is left open.
    try {
      IOUtils.copyLarge(input, output);
      output.flush();
    } finally {
      output.close();
    }
    return new File(target.getAbsolutePath());
  }
}
