package com.minonia.vox.android.coreservicestransfer.tools;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Debug aid: copies a file to the external storage root under its own name.
 */
public class ContactsDebug {

	public static void copyFileToExternal(String path) throws IOException {
		File from = new File(path);
		File to = new File(Environment.getExternalStorageDirectory(), from.getName());
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				out.write(IoUtils.readFully(in));
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
