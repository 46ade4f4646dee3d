/*
 * Turns a string into base-36 text of its MD5 digest, falling back to the raw bytes when MD5 is
 * unavailable.
 */
package com.belteza.timelock.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    private static byte[] md5(byte[] data) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(data);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    public static String hashToBase36(String input) {
        byte[] hash = md5(input.getBytes());
        if (hash == null) {
            hash = input.getBytes();
        }
        // Bytes are read as a signed two's-complement number, so abs keeps the minus sign out of
        // the result.
        BigInteger bigInt = new BigInteger(hash);
        return bigInt.abs().toString(36);
    }
}
