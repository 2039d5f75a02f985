/*
 * Computes the MD5 digest of a string's bytes in the platform default charset and returns it as
 * uppercase hex; any failure is logged and gives an empty string.
 */
package com.brabedor.imobile.framework.encrypt;

import com.brabedor.imobile.framework.util.log.LogUtil;

import java.security.MessageDigest;

/**
 * @ClassName: MD5
 * @Description: 安全性处理类
 * @PackageName: com.brabedor.imobile.framework.encrypt
 * <p>
 * <p>
 * <br>
 */
public class MD5 {

    private static final String TAG = "MD5";

    private static final char hexDigits[] = "0123456789ABCDEF".toCharArray();

    public static String getMD5(String text) {
        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(text.getBytes());
            byte[] byteData = messageDigest.digest();
            int len = byteData.length;
            // Each byte becomes two hex characters, so the 16-byte digest becomes 32 characters.
            char[] temp = new char[len * 2];
            int k = 0;
            for (int i = 0; i < len; i++) {
                byte byte0 = byteData[i];
                // The high nibble comes first: the byte 0xA7 is -89, and >>> 4 on its
                // sign-extended int followed by & 0x0f leaves 0xA, so the output is 'A' and then
                // '7'.
                temp[k++] = hexDigits[byte0 >>> 4 & 0x0f];
                temp[k++] = hexDigits[byte0 & 0x0f];
            }
            result = new String(temp);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
        return result;
    }
}
