package com.minonia.p2p;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * What Server and Client agree on: the paths, the headers, the PIN digest and the body
 * encryption. An encrypted body is a random 16-byte IV followed by the bytes in AES/CTR under the
 * MD5 of the shared key, so it is 16 bytes longer than the plain one; the header
 * X-P2P-Encrypted marks it.
 */
final class Wire {
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final String CONNECT = "/connect";
    static final String PIN_GENERATE = "/pin/generate";
    static final String PIN_VERIFY = "/pin/verify";
    static final String ITEMS = "/items";
    static final String ITEM = "/item";
    static final String CONTACTS_CARDS = "/contacts/cards";
    static final String CONTACTS_AGGREGATED = "/contacts/aggregated";
    static final String MESSAGES = "/messages";
    static final String ATTACHMENTS = "/messages/attachments";
    static final String STATUS = "/status";
    static final String PING = "/ping";
    static final String DATA_COLLECTION = "/datacollection";
    static final String TOKEN_HEADER = "X-P2P-Token";
    static final String ENCRYPTED_HEADER = "X-P2P-Encrypted";
    private static final int IV_LENGTH = 16;

    private Wire() {
    }

    static String md5Hex(String text) {
        return hex(md5(text));
    }

    static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(String key, int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(mode, new SecretKeySpec(md5(key), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    static InputStream encrypt(String key, InputStream plain) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        return new SequenceInputStream(new ByteArrayInputStream(iv),
                new CipherInputStream(plain, cipher(key, Cipher.ENCRYPT_MODE, iv)));
    }

    static InputStream decrypt(String key, InputStream encrypted) throws IOException, GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        int read = 0;
        while (read < IV_LENGTH) {
            int n = encrypted.read(iv, read, IV_LENGTH - read);
            if (n < 0) {
                throw new IOException("encrypted body too short");
            }
            read += n;
        }
        return new CipherInputStream(encrypted, cipher(key, Cipher.DECRYPT_MODE, iv));
    }
}
