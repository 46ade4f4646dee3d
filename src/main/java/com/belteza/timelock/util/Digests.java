/*
 * Builds MD5 hex digests with MessageDigest and converts between bytes and Base64 text with
 * android.util.Base64. digest gives 32 lowercase hex characters for any input; encodeBytes and
 * decode use NO_WRAP, so the text has no line breaks.
 */
package com.belteza.timelock.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests for ids, and the reversible encoding of the stored phone id.
 */
public class Digests {

    public static String digest(byte[] input) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(input);
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // b & 0xff turns each signed byte into 0–255, so byte -1 prints as "ff" and 10 as
                // "0a", always two characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    public static String encodeBytes(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    /** Undoes encodeBytes. */
    public static String decode(String encoded) {
        // The decoded bytes become text in the platform's default charset.
        return new String(Base64.decode(encoded, Base64.NO_WRAP));
    }
}
