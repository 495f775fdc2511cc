/*
 * Converts text to and from UTF-8 bytes wrapped in Base64. encode produces one line (NO_WRAP), and
 * decode accepts wrapped or unwrapped input. Both return an empty string instead of throwing when
 * the charset is unsupported, and decode does the same for malformed Base64.
 */
package com.norvizo.watchfield.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 二维码内容的编码与解码（UTF-8 + Base64）
 */
public class CodecUtil {

    public static String encode(String text) {
        try {
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String decode(String text) {
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
