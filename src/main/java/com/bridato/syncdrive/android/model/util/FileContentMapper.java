package com.bridato.syncdrive.android.model.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Maps the key of a file or thumbnail (a path, uri or link) to the key it is cached under: the
 * MD5 of the key in hex, which is safe as a file name. Mappings are remembered until release.
 */
public class FileContentMapper {

    private final Map<String, String> keys = new HashMap<String, String>();

    @Inject
    public FileContentMapper() {
    }

    public synchronized String mapKey(String key) {
        if (key == null) {
            return null;
        }
        String mapped = keys.get(key);
        if (mapped == null) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    sb.append(String.format("%02x", b & 0xff));
                }
                mapped = sb.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            keys.put(key, mapped);
        }
        return mapped;
    }

    public synchronized void release() {
        keys.clear();
    }
}
