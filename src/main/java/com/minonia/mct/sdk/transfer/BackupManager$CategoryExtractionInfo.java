/*
 * Adapter that forwards extraction callbacks from a category's extractor to the shared
 * TransferProgress. It keeps the manager and the category name, but the three callbacks pass on
 * only the event itself and drop the exception and progress details.
 */
package com.minonia.mct.sdk.transfer;

import com.minonia.mct.sdk.interfaces.ExtractionProgress;
import com.minonia.mct.sdk.interfaces.TransferProgress;

class BackupManager$CategoryExtractionInfo
  implements ExtractionProgress
{
  final BackupManager manager;
  final TransferProgress progress;
  final String category;
  
  public BackupManager$CategoryExtractionInfo(BackupManager manager, TransferProgress progress, String category)
  {
    this.manager = manager;
    this.progress = progress;
    this.category = category;
  }
  
  @Override
  public final void onComplete()
  {
    this.progress.onComplete();
  }
  
  @Override
  public final void onError(Exception exception)
  {
    // TransferProgress.onError takes no argument here, so the exception's message and cause do not
    // reach it.
    this.progress.onError();
  }
  
  @Override
  public final void onProgress(ProgressInfo progressInfo)
  {
    this.progress.onProgress();
  }
}
