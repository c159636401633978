/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 32-character lowercase hex digest. Any
 * exception, including one from a null input, yields an empty string.
 */
package com.valrera.android.sdk.utils;

import java.security.MessageDigest;

public class Panda {

    /**
     * 请求签名：MD5
     */
    public static String panda2(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
