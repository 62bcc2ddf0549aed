/*
 * Turns a string into the lowercase hexadecimal MD5 digest of its UTF-8 bytes, or an empty string
 * if MD5 is unavailable.
 */
package com.cyvilix.comics.now.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class Md5Util {
	
	public static String md5(String s) {
	    MessageDigest instance;
	    try {
	        instance = MessageDigest.getInstance("MD5");
	    } catch (Exception e) {
	        e.printStackTrace();
	        return "";
	    }
	    // Every character is hashed whole, as UTF-8.
	    byte[] bytes = s.getBytes(Charset.forName("UTF-8"));
	    byte[] digest = instance.digest(bytes);
	    StringBuffer hexSb = new StringBuffer();
	    for (int i = 0; i < digest.length; i++) {
	        // Masking gives 0..255, and padding keeps each byte at two characters. For example,
	        // 0x0a becomes "0a", so the 16-byte digest always yields 32 characters.
	        int unsignedByte = digest[i] & 255;
	        if (unsignedByte < 16) {
	            hexSb.append("0");
	        }
	        hexSb.append(Integer.toHexString(unsignedByte));
	    }
	    return hexSb.toString();
	}
}
