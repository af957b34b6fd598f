/*
 * Reverses the Encrypt routines: each method Base64-decodes its input, reads it as UTF-8 text,
 * turns each non-blank piece into a number and XORs it with a key character that cycles through
 * the key. ybmDecode uses the app key and also requires the device serial to appear in the result,
 * removing its first occurrence before returning. ybmWebDecode uses the other key and returns the
 * text unchanged. Base64 comes from Apache Commons Codec, looked up by reflection.
 */
package com.pelmera.ybmencryption;

import java.lang.reflect.Method;

import android.annotation.SuppressLint;
import android.os.Build;

public class Decrypt {
	
	public static String ybmDecode(String target) throws Exception {
		if (target == null) return null;
		
		
		Valuable valuable = new Valuable();
		
		StringBuffer buffer = new StringBuffer();
		int j = 0;
		
		byte[] decodedBytes = decodeBase64(target.getBytes());
		
		final String decodedText = new String(decodedBytes, "utf8");
		String[] asciiList = decodedText.split("");
		
		
		
		for (int i = 0; i < asciiList.length; i++) {
			String temp = asciiList[i];
			
			if (temp == null) {
				continue;
			}
			
			temp = temp.trim();
			
			if (temp.length() < 1) {
				continue;
			}
			
			// Integer.decode accepts decimal, 0x or # hex and leading-zero octal; a piece that is
			// none of these throws NumberFormatException, which leaves the method.
			int code = Integer.decode(temp);
			int xored = code ^ valuable.getAppPROGUARD().charAt(j);
			char decodedChar = (char)xored;

			buffer.append(decodedChar);
			
			j++;
			
			// The key wraps: with a key of length 4, the fifth piece is XORed with key character 0
			// again.
			if (j >= valuable.getAppPROGUARD().length()) {
				j = 0;
			}
			
			
		}
		
		// A value encoded on a device with a different serial does not contain this serial, so it
		// is rejected with "DeviceidWrong".
		int serialIndex = buffer.indexOf(getDeviceSerialNumber());
		
		if (serialIndex < 0) {
			throw new Exception("DeviceidWrong");
		}
		
		// Pattern.quote makes regex characters in the serial match literally, and replaceFirst
		// strips only the first occurrence.
		String de = buffer.toString().replaceFirst(java.util.regex.Pattern.quote(getDeviceSerialNumber()), "");
		
		return de;
	}
	
	
	public static String ybmWebDecode(String target) throws Exception {
		if (target == null) return null;
		
		
		Valuable valuable = new Valuable();
		
		StringBuffer buffer = new StringBuffer();
		int j = 0;
		
		byte[] decodedBytes = decodeBase64(target.getBytes());
		
		final String decodedText = new String(decodedBytes,"utf8");
		String[] asciiList = decodedText.split("");
		
		
		
		for (int i = 0; i < asciiList.length; i++) {
			String temp = asciiList[i];
			
			if (temp == null) {
				continue;
			}
			
			temp = temp.trim();
			
			if (temp.length() < 1) {
				continue;
			}
			
			int code = Integer.decode(temp);
			int xored = code ^ valuable.getPROGUARD().charAt(j);
			char decodedChar = (char)xored;

			buffer.append(decodedChar);
			
			j++;
			
			if (j >= valuable.getPROGUARD().length()) {
				j = 0;
			}
			
			
		}
		
		
		return buffer.toString();
	}
	
	private static byte[] decodeBase64(byte[] data) throws Exception {
        // If the Codec class is missing at runtime, the reflective lookup fails and the exception
        // passes to the caller through throws Exception.
        Class base64Class = Class.forName("org.apache.commons.codec.binary.Base64");
        Method decodeBASE64 = base64Class.getMethod("decodeBase64", new Class[] {byte[].class});
        return (byte[])decodeBASE64.invoke(base64Class, new Object[] {data});
    }
	
	
	@SuppressLint("NewApi")
	private static String getDeviceSerialNumber(){
		String sn= null;
		try{
		// Build.SERIAL is read only on API level 9 or later; otherwise, or if reading it throws,
		// null is returned.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		sn= android.os.Build.SERIAL;
		}catch(Exception ig){}
		return sn;
		}
	
}
