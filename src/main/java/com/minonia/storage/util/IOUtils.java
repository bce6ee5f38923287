package com.minonia.storage.util;

import com.minonia.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class IOUtils {
	/**
	 * Unconditionally close a <code>Closeable</code>.
	 * <p>
	 * Equivalent to {@link Closeable#close()}, except any exceptions will be ignored.
	 * This is typically used in finally blocks.
	 * <p>
	 * Example code:
	 * <pre>
	 *   char[] data = new char[1024];
	 *   Reader in = null;
	 *   try {
	 *     in = new FileReader("foo.txt");
	 *     in.read(data);
	 *     in.close(); //close errors are handled
	 *   } catch (Exception e) {
	 *     // error handling
	 *   } finally {
	 *     IOUtils.closeQuietly(in);
	 *   }
	 * </pre>
	 * 
	 * @param closeable
	 *            the object to close, may be null or already closed
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ioe) {
			// ignore
		}
	}

	/**
	 * Lists the files in the given directory (read through "ls -a") that satisfy the filter.
	 *
	 * @param log the logger for diagnostics
	 * @param path the directory to list
	 * @param fileFilter the filter to apply, or null to accept every existing file
	 * @return the accepted files, or null if the listing could not be started
	 */
	public static File[] listFiles(Log log, String path, FileFilter fileFilter) {
		BufferedReader reader = null;
		Process process = null;
		File[] filesList = null;
		List<File> acceptedFiles = null;
		try {
			// Each array element reaches ls as its own argument, so a path with spaces is not
			// split; "-a" also lists dot entries, including "." and "..".
			process = Runtime.getRuntime().exec(new String[] { "ls", "-a", path });
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			acceptedFiles = new ArrayList<File>();
			String currLine = null;
			while ((currLine = reader.readLine()) != null) {
				String fullFilePath;
				// Avoids a doubled separator: "/sdcard/" and "/sdcard" with entry "a.txt" both
				// give "/sdcard/a.txt".
				if (path.endsWith("/")) {
					fullFilePath = path + currLine;
				} else {
					fullFilePath = path + "/" + currLine;
				}
				File f = new File(fullFilePath);
				// Entries that no longer exist when checked are dropped; with a null filter "."
				// and ".." are kept, since they exist.
				if (f.exists() && (fileFilter == null || fileFilter.accept(f))) {
					acceptedFiles.add(f);
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			log.debug("IOUtils", "Exc: %s", exc);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException exc) {
				}
			}
			// Ends the ls process even when reading stopped early on an exception.
			if (process != null) {
				process.destroy();
			}
		}

		// acceptedFiles stays null only when the process could not be started; an empty directory
		// still yields an empty array, not null.
		if (acceptedFiles != null) {
			log.debug("IOUtils","dir: %s, accepted files.len: %d", path, acceptedFiles.size());
			filesList = acceptedFiles.toArray(new File[] {});
		} else {
			log.debug("IOUtils","can't read from : %s", path);
		}
		return filesList;
	}

}
