/*
 * Hashes text to a lowercase hexadecimal SHA-1 string after encoding the text as UTF-8.
 */
package com.brabedor.znaer.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1摘要
 */
public class SHA1 {

    /** UTF-8文本的SHA-1，小写十六进制 */
    public static String hex_sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the byte unsigned, so each byte prints as exactly two
                // digits and the 20 digest bytes give 40 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // SHA-1 and UTF-8 are required on every standard Java platform, so these checked
            // exceptions are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
