/*
 * Turns text into UTF-8 bytes and hashes bytes with MD5; the digest is always 16 bytes, even for
 * empty input.
 */
package com.cyvilix.comics.now.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Byte helpers for the protocol's AES key (see AESUtil): the key text as bytes, and its MD5 digest
 * (16 bytes, an AES-128 key).
 */
public class CryptoUtil {

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] digest(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
