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
        byte[] rv = md5(input.getBytes());
        if (rv == null) {
            rv = input.getBytes();
        }
        BigInteger bigInt = new BigInteger(rv);
        return bigInt.abs().toString(36);
    }
}
