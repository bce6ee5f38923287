/*
 * Downloads peer-to-peer streams into local files and reports progress through a TransferCallback.
 * One byte array, fixed per instance, sets the output buffer size. Its length also decides whether
 * saveFile copies in chunks with repeated progress or in a single pass. It is the unit of each
 * progress step as well. The public constructor builds an instance with no client or storage and a
 * zero-length buffer.
 */
package com.minonia.mct.sdk.transfer;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager$TransferCallback;
import com.minonia.mct.sdk.io.ILocalStorage;
import com.minonia.p2p.Client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class PeerToPeerRemoteStorageManager
  extends PeerToPeer
  implements RemoteStorageManager
{
  /**
   * Reused for every read in copyWithProgress; its length is also the output buffer size and the
   * progress step.
   */
  final byte[] buffer;
  
  private PeerToPeerRemoteStorageManager(Client client, ILocalStorage storage, int port, byte[] buffer)
  {
    super(client, storage, port);
    this.buffer = buffer;
  }
  
  public PeerToPeerRemoteStorageManager()
  {
    // Delegates through the int-size constructor, so the buffer becomes a new zero-length array.
    this(null, null, 0, 0);
  }
  
  private PeerToPeerRemoteStorageManager(Client client, ILocalStorage storage, int port, int size)
  {
    this(client, storage, port, new byte[size]);
  }
  
  // Reports progress each time another buffer's worth of bytes has been copied.
  private void copyWithProgress(InputStream input, OutputStream output, long total, RemoteStorageManager$TransferCallback callback)
    throws IOException
  {
    long transferred = 0L;
    // transferred is cumulative, while pending counts bytes since the last report. With a
    // 4096-byte buffer and reads of 3000, 3000 and 3000: no report after the first read, a report
    // at 6000 (pending 1904), then one at 9000 (pending 808).
    long pending = 0L;
    int read;
    do
    {
      System.currentTimeMillis();
      read = input.read(this.buffer);
      if (read > 0)
      {
        output.write(this.buffer, 0, read);
        transferred += read;
        // Since a read never exceeds the buffer length and pending was below it, this fires at
        // most once per read.
        for (pending += read; pending >= this.buffer.length; pending -= this.buffer.length)
        {
          new ProgressInfo(transferred, total);
          callback.onProgress();
          System.currentTimeMillis();
        }
      }
    } while (read > 0);
  }
  
  final void saveFile(InputStream input, String path, long total, RemoteStorageManager$TransferCallback callback)
    throws IOException
  {
    java.io.File target = new java.io.File(path);
    // As in saveStream, the path must have a parent directory, since getParentFile() would
    // otherwise return null.
    if (!target.getParentFile().exists()) {
      target.getParentFile().mkdirs();
    }
    BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(target), this.buffer.length);
    try
    {
    // For example, with an 8192-byte buffer a 5000-byte item takes the else branch and gets a
    // single onProgress, while a 20000-byte item is copied in chunks.
    if (total >= this.buffer.length)
    {
      copyWithProgress(input, output, total, callback);
    }
    else
    {
      System.currentTimeMillis();
      // copyLarge returns the number of bytes copied, which is paired with the expected total.
      long copied = IOUtils.copyLarge(new BufferedInputStream(input), output);
      new ProgressInfo(copied, total);
      callback.onProgress();
    }
    output.flush();
    }
    finally
    {
      // Only the output is closed here; the caller still owns the input stream.
      output.close();
    }
  }
}
