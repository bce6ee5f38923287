package com.minonia.storage.file.manager;

import com.minonia.storage.DataStorage;
import com.minonia.storage.DataStorage.FolderType;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;
import com.minonia.storage.content.LocalFileContentInfo;
import com.minonia.storage.exceptions.LocalFileException;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.factory.RandomAccessFileFactory;
import com.minonia.storage.file.Status;
import com.minonia.storage.io.FileOutputStream;
import com.minonia.storage.io.RandomAccessFile;
import com.minonia.storage.listeners.ProgressListener;
import com.minonia.storage.util.IOUtils;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.ConcurrentModificationException;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * <p> Implementation of LocalFileManager
 * </p>
 */
public class LocalFileManagerImpl implements LocalFileManager {
	/**
	 * Readable string that identifies this class.
	 */
	private static final String TAG = "datalayer.store.LocalFileManagerImpl";

	private final Log log;

	private final FileOutputStreamFactory outputStreamFactory;
	private final RandomAccessFileFactory randomAccessFileFactory;
	private final DataStorage dataStorage;
	private final Storage storage;

	/**
	 * Size (in bytes) for the reading buffer
	 */
	private static final int READ_BLOCK_SIZE = 32768;

	/**
	 * Path where received file is stored.
	 */
	private String filePath;

	/**
	 * <p> Indicates if the operation should be resumable
	 * </p>
	 */
	private boolean resumable;

	/**
	 * The resumable flag passed by the caller of saveFile2.
	 */
	private boolean keepPartial;

	/**
	 * Number of bytes the receiver will skip, which enables a resumable
	 * operation. <tt>startOffset == this.bytesWritten</tt>
	 */
	public long startOffset = 0;

	/**
	 * Total number of bytes in the content.
	 */
	public long totalBytes = 0;

	/**
	 * The number of bytes in the content of a file.
	 */
	public long contentLength = 0;

	/**
	 * The number of bytes in the file already stored in disk. On a resumable
	 * operation that was paused is the current size of the file. After a
	 * completed and not resumable operation, this value is zero.
	 */
	public long bytesWritten = 0;

	/**
	 * <p> flag that indicates if the file's transfer has been paused or not.
	 * </p>
	 */
	private boolean paused = false;

	/**
	 * flag that indicates if the file's transfer has been cancelled or not.
	 */
	private boolean cancelled = false;

	/**
	 * Transfer state.
	 */
	private int state = 0;

	/**
	 * Progress status of the transfer.
	 */
	private Status status = null;

	/**
	 * Space is filled in advance only for a resumable save that starts from zero bytes.
	 */
	private final boolean allocateFileSpace;

	/**
	 * <p>
	 * Creates a new local file manager.
	 * </p>
	 * 
	 * @param log
	 *            The <code>Log</code> object to use. Should not be
	 *            <code>null</code>.
	 * @param storage
	 *            instance of Storage
	 * @param dataStorage
	 *            instance of DataStorage
	 * @param outputStreamFactory
	 *            the output stream factory
	 * @param randomAccessFileFactory
	 *            a random access file factory
	 * @param allocateFileSpace
	 *            indicates whether the file space must be allocated before
	 *            downloading data
	 */
	public LocalFileManagerImpl(Log log, Storage storage, DataStorage dataStorage,
			FileOutputStreamFactory outputStreamFactory,
			RandomAccessFileFactory randomAccessFileFactory,
			boolean allocateFileSpace) {
		this.log = log;
		this.dataStorage = dataStorage;
		this.storage = storage;
		this.outputStreamFactory = outputStreamFactory;
		this.randomAccessFileFactory = randomAccessFileFactory;
		this.allocateFileSpace = allocateFileSpace;
	}

	/**
	 * @see LocalFileManager#getState()
	 */
	@Override
	public final synchronized int getState() {
		return state;
	}

	/**
	 * @see LocalFileManager#setState(int)
	 */
	@Override
	public final synchronized void setState(int val) {
		state = val;
	}

	/**
	 * <p>
	 * Returns the mode in which this Manager was created
	 * </p>
	 * @return always 2
	 */
	@Override
	public final int getMode() {
		return 2;
	}

	/**
	 * <p>
	 * Waits until some thread resumes this.
	 * </p>
	 */
	@Override
	public final void awaitResume() {
		// Returns on the first notify on this object, which resume() or cancel() may send, or on
		// interrupt; an interrupt is only logged.
		try {
			log.debug(TAG, "waitUntilNotified()...");
			synchronized (this) {
				this.wait();
			}
			log.debug(TAG, "waitUntilNotified(): go");
		} catch (InterruptedException ex) {
			if (log.getEnabled()) {
				log.debug(TAG, "waitUntilNotified(): InterruptedException");
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Saves the content into a local file.
	 * 
	 * @return the path of the saved file, or <code>null</code> if the
	 *         transfer was cancelled or no file could be generated
	 * @see LocalFileManager#saveFile2(boolean, Status, LocalFileContentInfo,
	 *      FolderType, ProgressListener, File[], String)
	 */
	@Override
	@SuppressWarnings("resource")
	public final String saveFile2(boolean isResumable, Status tracker,
			LocalFileContentInfo contentInfo, FolderType folderType,
			ProgressListener listener, File[] files, String path) {
		log.debug(TAG,
				"> saveFile(), this=%s, ALLOCATE_FILE_SPACE = %b",
				this,
				allocateFileSpace);

		File file = null;
		this.status = tracker;
		resumable = contentInfo.isResumable();
		keepPartial = isResumable;

		// cancelled stays true until reset(), so every later call returns null at once.
		if (cancelled) {
			log.debug(TAG, "< saveFile(): null");
			return null;
		}

		// bytesWritten still holds what a paused or short earlier run stored, and the resume
		// starts there.
		if (this.resumable) {
			// if resuming, set this.startOffset
			this.startOffset = this.bytesWritten;
		}

		file = dataStorage.generateFile(TAG,
				contentInfo.getFileName(),
				folderType,
				false,
				path);

		// Set even when null so the caller never sees a file from an earlier call.
		files[0] = file;
		if (file == null) {
			// cannot generate a file to download device file into
			log.debug(TAG, "< saveFile(): null");
			return null;
		} else {
			filePath = file.getAbsolutePath();
		}
		// The substring test treats any path outside the read/write storage directory as external
		// storage.
		if (this.resumable
				&& !this.filePath.contains(storage
						.getPhoneStorageFile(TAG,
								HandsetStorageDetectionReason.READ_WRITE_ACCESS)
						.getAbsolutePath())) {
			dataStorage.handleExternalStorage();
		}
		// An earlier run already stored every byte: report 100%, mark the save complete with
		// bytesWritten = 0, and return before the stream is read or the request is aborted.
		if (file.exists() && (this.bytesWritten != 0)) {
			// This is a Resume operation, check if the file had been completed
			// downloaded (bytesDownloaded equals getContentLength())
			long available = contentInfo.getContentLength();
			if (available == this.bytesWritten) {
				if (this.resumable) {
					this.startOffset = available;
					this.totalBytes = available;
				}
				this.contentLength = available;
				status.setBytesTransferred(this.contentLength);
				status.setTotalBytes(this.contentLength);
				listener.onProgress(status);

				updateBytesWritten(0);

				String fileCompletePath = file.getAbsolutePath();
				log.debug(TAG, "< saveFile(): %s", fileCompletePath);
				return fileCompletePath;
			}
		}

		InputStream src = contentInfo.getStream();
		FileOutputStream dst = null;
		RandomAccessFile dsta = null;
		byte[] buffer = new byte[READ_BLOCK_SIZE];
		try {

			if (!file.exists()) {
				log.debug(TAG, "file does not exist, creatin a new one");
				file.createNewFile();
			} else {
				log.debug(TAG, "file already exists");
			}

			long available = contentInfo.getContentLength();

			log.debug(TAG,
					"available = %d, getSum() = %d",
					available,
					this.bytesWritten);

			// Non-resumable content is always written from offset 0.
			if (!this.resumable) {
				updateBytesWritten(0);
			}

			// Totals are taken only on a fresh start; a resume keeps the ones from the first run.
			if (this.bytesWritten == 0) {
				this.totalBytes = available;
				this.contentLength = available;
			}

			// Writing all bytes first makes a full disk fail before any content arrives. Example:
			// available = 70000 gives two 32768-byte blocks and one of 4464. bytesWritten is 0
			// here, so the stream never appends.
			if (this.allocateFileSpace && this.resumable
					&& (this.bytesWritten == 0)) {
				// force the allocation of file space to ensure that there is
				// always enough space
				// for this content
				dst = this.outputStreamFactory.createFileOutputStream(file, bytesWritten > 0);
				// A new Java array is all zeros; the real content overwrites these bytes later.
				byte[] fill = new byte[READ_BLOCK_SIZE];

				long fileSizeInBytes = 0;
				log.debug(TAG, "filling the file with garbage");
				while (fileSizeInBytes < available) {
					long blocksLeft = available - fileSizeInBytes;
					if (blocksLeft >= fill.length) {
						dst.write(fill);
						fileSizeInBytes += fill.length;
					} else {
						dst.write(fill, 0, (int) blocksLeft);
						fileSizeInBytes += blocksLeft;
					}
				}

				dst.close();
				dst = null;
			}

			// Set the position in the file sink where the next read or write
			// will occur: this.bytesWritten on a Resume operation, otherwise 0
			dsta = this.randomAccessFileFactory.createRandomAccessFile(file, "rw");
			// Writing starts at bytesWritten, so a resume continues right after the bytes already
			// stored.
			long sum = this.bytesWritten;
			dsta.seek(sum);

			log.debug(TAG, "entering 'while' loop");

			while (true) {
				// Progress is reported before each read, so the first callback shows the resume
				// offset.
				status.setBytesTransferred(sum);
				status.setTotalBytes(available);
				listener.onProgress(status);

				int bytesRead = 0;
				try {
					bytesRead = src.read(buffer);
				} catch (IOException e) {
					if (log.getEnabled()) {
						log.debug(TAG, "IOException: %s", e, new Object[0]);
						e.printStackTrace();
					}
					throw e;
				}

				// The pause check runs after a read, so a block read before pausing is written
				// after resume. An interrupt while paused ends the transfer with an error.
				synchronized (this) {
					// wait here while the transfer is paused
					while (paused == true) {
						try {
							wait();
						} catch (InterruptedException e) {
							// interrupted: stop the transfer
							Thread.currentThread().interrupt();
							throw new InterruptedIOException("interrupted while paused");
						}
					}
				}

				// A block read just before cancelling is dropped, the partial file is deleted and
				// null is returned. bytesWritten keeps its old value until reset().
				if (cancelled) {
					log.warn(TAG, "cancelled");
					dsta.close();
					file.delete();
					file = null;
					dsta = null;
					files[0] = null;
					break;
				}

				// A zero-byte read loops again and reports the same progress once more.
				if (bytesRead == 0) {
					// nothing read, try again
					log.debug(TAG, "bytesRead==0, continuing loop");
					continue;
				}

				if (bytesRead < 0) {
					log.debug(TAG, "EOF(bytesRead==-1), breaking loop");
					break;
				}

				log.debug(TAG, "bytesRead==%d, continuing loop", bytesRead);
				dsta.write(buffer, 0, bytesRead);

				// bytesWritten goes up each block. Example: a resume at 65536 plus a 32768-byte
				// read gives 98304.
				sum = bytesWritten + bytesRead;

				updateBytesWritten(sum);

			}// while

			log.debug(TAG, "after 'while' loop");
			status.setBytesTransferred(sum);
			status.setTotalBytes(available);
			listener.onProgress(status);

			if (dsta != null) {
				dsta.close();
			}

			log.debug(TAG,
					"after 'while' loop: available = %d, sum = %d",
					available,
					sum);

			// The path is returned either way; after a short stream bytesWritten stays above zero
			// as the next resume point.
			if (available > this.bytesWritten) {
				// part of the file is missing, it was not downloaded
				updateBytesWritten(sum);
				log.debug(TAG,
						"part of file is missing, available: %d, sum: %d",
						available,
						sum);
			} else {
				// the file was downloaded properly, by the way we reset this
				// index
				updateBytesWritten(0);

				if (this.resumable) {
					this.startOffset = available;
				}
				log.debug(TAG, "sum 0 file downloaded successfully");
			}

		} catch (ConcurrentModificationException e) {
			log.error(TAG,
					"ConcurrentModificationException: %s",
					e.getMessage());
			// sneakyThrow never returns; the throw only satisfies the compiler. The checked
			// LocalFileException escapes undeclared, so callers must catch Exception to handle it.
			throw sneakyThrow(new LocalFileException("ERROR_002_LCL_FILE", e.getMessage()));
		} catch (SecurityException e) {
			log.error(TAG, "SecurityException: %s", e.getMessage());
			throw sneakyThrow(new LocalFileException("ERROR_002_LCL_FILE", e.getMessage()));
		} catch (SocketTimeoutException e) {
			log.error(TAG, "SocketTimeoutException: %s", e.getMessage());
			throw sneakyThrow(new LocalFileException("ERROR_002_LCL_FILE", e.getMessage()));
		} catch (IOException e) {
			log.error(TAG, "I/O Exception: %s", e.getMessage());
			throw sneakyThrow(new LocalFileException("ERROR_002_LCL_FILE", e.getMessage()));
		} finally {

			// Runs on success, cancel and error: aborts the request, then closes the source. dst
			// is still open only if filling the file failed.
			try {
				log.debug(TAG, "finally block, shutdown");
				try {
					HttpRequestBase request = contentInfo.getRequest();
					if (request != null && !request.isAborted()) {
						request.abort();
					} else {
						log.warn(TAG,
								"fileContentInfo.getHttpRequest(): null or aborted");
					}
				} catch (Exception e1) {

					if (log.getEnabled()) {
						String message = e1.getMessage();
						if (message == null) {
							message = "No error message attached";
						}
						log.debug(TAG, message);
						e1.printStackTrace();
					}
				}
				log.debug(TAG, "finally block, end of shutdown");
				IOUtils.closeQuietly(src);
				IOUtils.closeQuietly(dst);
				log.debug(TAG, "finally block, net stream closed");

				if (dsta != null) {
					dsta.close();
				}

				log.debug(TAG, "end of finally block");
			} catch (IOException e) {
				log.debug(TAG, "stream is closed");
			}
		}

		String fileCompletePath = null;
		if (file != null) {
			fileCompletePath = file.getAbsolutePath();
		}

		log.debug(TAG, "< saveFile(): %s", fileCompletePath);
		return fileCompletePath;
	}

	@Override
	public final boolean isPaused() {
		return this.paused;
	}

	@Override
	public final void pause() {
		log.debug(TAG, "pauseDownload()");
		// Only a flag: the transfer stops after the current read returns.
		this.setState(0);
		synchronized (this) {
			this.paused = true;
		}
	}

	@Override
	public final void resume() {
		log.debug(TAG, "resumeDownload()");
		synchronized (this) {
			if (this.paused) {
				// notify wakes one waiter; the transfer loop and awaitResume both wait on this
				// object.
				this.notify();
				paused = false;
			}
		}
	}

	@Override
	public final void cancel() {
		synchronized (this) {
			log.debug(TAG, "cancelDownload()");
			// Wakes a paused transfer loop, which then sees cancelled. An active loop sees it
			// after its current read returns.
			cancelled = true;
			synchronized (this) {
				this.notify();
			}
			paused = false;
		}
	}

	/*
	 * Returns true if the given number of bytes is below the reserve space
	 * (given in KB).
	 */
	@Override
	public final boolean isBelowReserve(long numberOfBytes, long reserve) {
		// Example: 500000 bytes with a reserve of 512 KB (524288 bytes) is below the reserve, so
		// the result is true.
		return ((numberOfBytes - 1024 * reserve) < 0) ? true : false;
	}

	/*
	 * Checks if there is a storage with enough space to store the given
	 * number of bytes.
	 */
	@Override
	public final Boolean hasEnoughSpace(long space) {
		return dataStorage.chooseStorageWithAvailableSpace(TAG,
				HandsetStorageDetectionReason.READ_WRITE_ACCESS,
				space);
	}

	/**
	 * <p>
	 * Returns the file path
	 * </p>
	 * @return the filepath
	 */
	@Override
	public final String getFilePath() {
		return this.filePath;
	}

	/**
	 * 
	 * <p>
	 * Returns if file already exists or not
	 * </p>
	 * @param filePath
	 *            path of the file
	 * @return <code>true</code> if the file exists
	 */
	@Override
	public final boolean fileExists(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * <p>
	 * Checks whether the file at the given path exists and its size equals
	 * contentLength.
	 * </p>
	 * @param filePath
	 *            path of the file
	 * @param contentLength
	 *            content length
	 * @return <code>true</code> if success.
	 */

	@Override
	public final boolean isFileComplete(String filePath, long contentLength) {

		boolean isSame = false;
		File file = new File(filePath);

		// A missing file gives false; length is compared in bytes.
		if (file.exists() && file.length() == contentLength) {
			isSame = true;
		}
		return isSame;
	}

	/**
	 * @see LocalFileManager#getBytesWritten()
	 */
	@Override
	public final long getBytesWritten() {
		return this.bytesWritten;
	}

	/**
	 * Refresh the number of bytes already stored.
	 */
	private void updateBytesWritten(long value) {
		this.bytesWritten = value;

		// Zero marks a finished save, so startOffset keeps its last value instead of dropping to
		// 0.
		if (this.bytesWritten != 0) {
			if (this.resumable) {
				this.startOffset = this.bytesWritten;
			}
		}
	}

	/**
	 * @see LocalFileManager#setStartOffset(long)
	 */
	@Override
	public final void setStartOffset(long value) {
		this.startOffset = value;
	}

	/**
	 * @see LocalFileManager#getTotalBytes()
	 */
	@Override
	public final long getTotalBytes() {
		return this.totalBytes;
	}

	/**
	 * Returns the content length
	 */
	@Override
	public final long getContentLength() {
		return contentLength;
	}

	/**
	 * reset the values to the default one
	 */
	@Override
	public final void reset() {
		// Needed before a cancelled manager can be used again. status and keepPartial are not
		// cleared.
		startOffset = 0;
		totalBytes = 0;
		contentLength = 0;
		bytesWritten = 0;
		paused = false;
		cancelled = false;
		filePath = null;
		resumable = false;
		state = 0;
	}

	/**
	 * Throws the given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		// The cast is erased at runtime, so the original exception is thrown as is.
		throw (T) throwable;
	}
}
