/*
 * Backup hooks that fill the transfer queue by category. Each media hook runs its extractor with a
 * progress adapter tagged with the category name. It then turns each returned file into a pending
 * queue Item filed under that category. Contacts are instead recorded as a single section sized by
 * the extractor's count. prepare and finish are empty, and itemCount is the one piece of state
 * shared by all the hooks.
 */
package com.minonia.mct.sdk.transfer;

import com.minonia.mct.sdk.content.extractors.ContactsExtractor;
import com.minonia.mct.sdk.content.extractors.DocumentsExtractor;
import com.minonia.mct.sdk.content.extractors.ImageExtractor;
import com.minonia.mct.sdk.content.extractors.MusicExtractor;
import com.minonia.mct.sdk.content.extractors.VideoExtractor;
import com.minonia.p2p.containers.Item;

import java.util.Date;
import java.util.List;

public class BackupManager
  extends TransferManager
{
  protected ContactsExtractor contactsExtractor;
  protected DocumentsExtractor documentsExtractor;
  protected ImageExtractor imageExtractor;
  protected MusicExtractor musicExtractor;
  /**
   * Running id counter shared by every category and never reset here. For example, two documents
   * followed by three music files receive ids "1" to "5".
   */
  int itemCount;
  protected VideoExtractor videoExtractor;
  
  private void enqueueItems(String category, List<File> files)
  {
    for (File file : files)
    {
      // A java.io.File is needed to read the size and modification time; for a path that does not
      // exist, length() gives 0 and lastModified() gives 0.
      java.io.File localFile = new java.io.File(file.getPath());
      // Pre-increment means the first item gets id "1"; each item starts with status "pending" and
      // an empty third field.
      Item item = new Item(String.valueOf(++this.itemCount), localFile.getAbsolutePath(), "", "pending", localFile.length(), new Date(localFile.lastModified()));
      this.queue.add(item, category);
    }
  }
  
  @Override
  protected final void backupContacts()
  {
    this.contactsExtractor.extract(new BackupManager$CategoryExtractionInfo(this, this.progress, "contacts.sync"));
    // The section is added after extraction runs, so getCount reflects what this extract call
    // found.
    this.queue.addSection("contacts.sync", this.contactsExtractor.getCount());
  }
  
  @Override
  protected final void backupDocuments()
  {
    enqueueItems("document.sync", this.documentsExtractor.extract(new BackupManager$CategoryExtractionInfo(this, this.progress, "document.sync")));
  }
  
  @Override
  protected final void backupMusic()
  {
    enqueueItems("music.sync", this.musicExtractor.extract(new BackupManager$CategoryExtractionInfo(this, this.progress, "music.sync")));
  }
  
  @Override
  protected final void backupPhotos()
  {
    enqueueItems("photos.sync", this.imageExtractor.extract(new BackupManager$CategoryExtractionInfo(this, this.progress, "photos.sync")));
  }
  
  @Override
  protected final void backupVideos()
  {
    enqueueItems("videos.sync", this.videoExtractor.extract(new BackupManager$CategoryExtractionInfo(this, this.progress, "videos.sync")));
  }
  
  @Override
  protected final void finish() {}
  
  @Override
  protected final void prepare() {}
}
