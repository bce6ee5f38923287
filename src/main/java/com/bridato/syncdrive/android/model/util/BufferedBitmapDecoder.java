/*
 * Decodes bitmaps from content URIs or file paths by wrapping the source stream in a pooled
 * buffered stream before handing it to BitmapFactory. A static pool shared by all instances
 * recycles these wrappers, so their 16 KB buffers are reused rather than reallocated for each
 * decode. drainPool empties that pool. Both entry points return null when the source is missing.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class BufferedBitmapDecoder implements BitmapDecoder {

	private static ObjectPoolFactory<BufferedBitmapInputStream> streamPool = new ObjectPoolFactory<BufferedBitmapInputStream>("BitmapStream");
	private final Log log;
	
	public BufferedBitmapDecoder(final Log aLog) {
        log = aLog;
    }
	
	
	public static void drainPool(final Log log) {
		streamPool.clear(log);
	}

	private static BufferedBitmapInputStream obtainStream(InputStream aStream, final Log log) {
	    BufferedBitmapInputStream result;
		// Locks the pool so concurrent decoders never take the same wrapper. A reused wrapper is
		// pointed at the new stream and its buffer is reset, so no bytes from the previous decode
		// carry over.
		synchronized (streamPool) {
		    result = streamPool.obtain(log);
			if(result == null){
				result = new BufferedBitmapInputStream(aStream, 16384);
			} else {
			    result.setStream(aStream);
			    result.resetBuffer();
			}
		}
		return result;
	}
	
	@Override
	public final Bitmap decode(final ContentResolver contentResolver, final Uri uri, 
			final Rect outPadding, BitmapFactory.Options opts){
		Bitmap result = null;
	    try {
            InputStream is = contentResolver.openInputStream(uri);
            // URI decodes always swallow out-of-memory errors and return null.
            result = decodeStream(is, outPadding, opts, true);
        } catch (FileNotFoundException e) {
            log.debug("BufferedBitmapDecoder", "decodeBitmap, not found, uri :%s", uri);
        }
		return result;
	}

	@Override
	public final Bitmap decodeFile(final String pathName, BitmapFactory.Options opts, boolean handleOoms) {
		Bitmap result = null;
        File file = new File(pathName);
        if (file.exists()) {
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                result = decodeStream(fileInputStream, null, opts, handleOoms);
            } catch (FileNotFoundException e) {
                log.error("BufferedBitmapDecoder", "decodeBitmap, not found, file: %s",
                        pathName);
            }
        }
        else {
            log.warn("BufferedBitmapDecoder", "can't find file: %s",
                    pathName);
        }
		return result;
	}

    private Bitmap decodeStream(final InputStream is, final Rect outPadding, BitmapFactory.Options opts, boolean handleOoms) {
        Bitmap result = null;
        BufferedBitmapInputStream bufBitmap = null;
        try {
            try {
                bufBitmap = obtainStream(is, log);
                result = BitmapFactory.decodeStream(bufBitmap, outPadding, opts);
            } catch (OutOfMemoryError e) {
                log.debug("BufferedBitmapDecoder", "OOM: %s", e);
                // With handleOoms false, the error propagates after the finally block closes the
                // source, and the wrapper is not returned to the pool.
                if (!handleOoms)
                    throw e;
            }
        } finally {
            // Closes only the raw source stream; the wrapper keeps its buffer for reuse.
            IOUtils.closeQuietly(is);
        }
        streamPool.recycle(bufBitmap);
        return result;
    }

}
