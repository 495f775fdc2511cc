/*
 * Static string helpers: an MD5 password hash, a random 32-character hex token, and
 * percent-encoding of characters outside 0 to 255.
 */
package com.ir.core.util;

import app.http.Md5Util;

import java.security.SecureRandom;

public class EncodeStr {
	
	public static String getEncodePassword(String password){
		String str = Md5Util.md5(password);
		return str;
	}
	public static String getRandomString(){
		// Mixing the clock with a SecureRandom long makes the token differ even for calls in the
		// same millisecond.
		String str = Md5Util.md5(String.valueOf(System.currentTimeMillis())+new SecureRandom().nextLong());
		str = str.toLowerCase();
		// Caps the token at 32 characters whatever length the hash has.
		if(str.length()>32)
			str = str.substring(0, 32);
		return str;
	}
	public static void main(String[] args) {
		System.out.println(EncodeStr.getEncodePassword("123456"));
	}
	/**
	 * Characters 0 to 255 are copied unchanged; any other character becomes its UTF-8 bytes, each
	 * written as % and two uppercase hex digits.
	 */
	public static String toUtf8String(String s){
		StringBuffer sb = new StringBuffer();
        for (int i=0;i<s.length();i++){
            char c = s.charAt(i);
            if (c >= 0 && c <= 255){sb.append(c);}
            else{
                byte[] b;
                try { b = Character.toString(c).getBytes("utf-8");}
                catch (Exception ex) {
                    System.out.println(ex);
                    b = new byte[0];
                }
                for (int j = 0; j < b.length; j++) {
                    int k = b[j];
                    // Java bytes are signed, so adding 256 maps them to 0 to 255; -28 becomes 228,
                    // written %E4.
                    if (k < 0) k += 256;
                    sb.append("%" + Integer.toHexString(k).toUpperCase());
                }
            }
        }
        return sb.toString();
	}
}
