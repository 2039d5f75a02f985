/* Stand-in for Umeng share's BitmapUtils (not served): a bare type, since only an unused field names it. */
package com.umeng.socialize.utils;

public class BitmapUtils {
}
