/*
 * Produces the strings Decrypt reads back: each character is XORed with a key character that
 * cycles through the key, the formatted results are joined, a trailing space is added for
 * odd-length input, and the text is UTF-8 encoded and then Base64-encoded through Apache Commons
 * Codec found by reflection. ybmEncode first prefixes the device serial and uses the app key;
 * ybmWebEncode uses the other key and adds no serial.
 */
package com.pelmera.ybmencryption;

import java.lang.reflect.Method;

import android.annotation.SuppressLint;
import android.os.Build;

public class Encrypt {
	
	public static String ybmEncode(String target) throws Exception {
		// The serial prefix is what ybmDecode later checks and strips; a null serial concatenates
		// as the text "null".
		target = getDeviceSerialNumber() + target;
		
		Valuable valuable = new Valuable();
		
		StringBuffer buffer = new StringBuffer();
		int j = 0;
		
		for (int i = 0; i < target.length(); i++) {
			buffer.append(String.format("",target.charAt(i) ^ valuable.getAppPROGUARD().charAt(j)));
			j++;
			
			if (j >= valuable.getAppPROGUARD().length()) {
				j = 0;
			}
		}
		
		String strAscii = buffer.toString();
		
		
		// Odd-length input gets a trailing space before encoding.
		if(target.length() % 2 == 1) {
			strAscii += " ";
		}
		
		byte[] encodedBytes = encodeBase64(strAscii.getBytes("utf-8"));
		
		return new String(encodedBytes);
	}
	
	
	/**
	 * Unlike the decoders, there is no null check, so a null target throws NullPointerException at
	 * target.length().
	 */
	public static String ybmWebEncode(String target) throws Exception {
		
		Valuable valuable = new Valuable();
		
		StringBuffer buffer = new StringBuffer();
		int j = 0;
		
		for (int i = 0; i < target.length(); i++) {
			buffer.append(String.format("",target.charAt(i) ^ valuable.getPROGUARD().charAt(j)));
			j++;
			
			if (j >= valuable.getPROGUARD().length()) {
				j = 0;
			}
		}
		
		String strAscii = buffer.toString();
		
		// Odd-length input gets a trailing space before encoding.
		if(target.length() % 2 == 1) {
			strAscii += " "; 
		}
		
		byte[] encodedBytes = encodeBase64(strAscii.getBytes("utf-8"));
		
		return new String(encodedBytes);
		
	}
	
	private static byte[] encodeBase64(byte[] bytes) throws Exception {
        Class base64Class = Class.forName("org.apache.commons.codec.binary.Base64");
        Method encodeBASE64 = base64Class.getMethod("encodeBase64", new Class[] {byte[].class});
        return (byte[])encodeBASE64.invoke(base64Class, new Object[] {bytes});
	}
	
	@SuppressLint("NewApi")
	private static String getDeviceSerialNumber(){
		String sn= null;
		try{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		sn= android.os.Build.SERIAL;
		}catch(Exception ig){}
		return sn;
		}
	
}
