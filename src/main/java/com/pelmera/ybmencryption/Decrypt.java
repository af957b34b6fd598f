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
		
		byte[] b1 = decodeBase64(target.getBytes());
		
		final String deEncodeString = new String(b1, "utf8");
		String[] asciiList = deEncodeString.split("");
		
		
		
		for (int i = 0; i < asciiList.length; i++) {
			String temp = asciiList[i];
			
			if (temp == null) {
				continue;
			}
			
			temp = temp.trim();
			
			if (temp.length() < 1) {
				continue;
			}
			
			int ii = Integer.decode(temp);
			int iii = ii ^ valuable.getAppPROGUARD().charAt(j);
			char iiii = (char)iii;

			buffer.append(iiii);
			
			j++;
			
			if (j >= valuable.getAppPROGUARD().length()) {
				j = 0;
			}
			
			
		}
		
		int e1 = buffer.indexOf(getDeviceSerialNumber());
		
		if (e1 < 0) {
			throw new Exception("DeviceidWrong");
		}
		
		String de = buffer.toString().replaceFirst(java.util.regex.Pattern.quote(getDeviceSerialNumber()), "");
		
		return new StringBuffer(de).toString();
	}
	
	
	public static String ybmWebDecode(String target) throws Exception {
		if (target == null) return null;
		
		
		Valuable valuable = new Valuable();
		
		StringBuffer buffer = new StringBuffer();
		int j = 0;
		
		byte[] b1 = decodeBase64(target.getBytes());
		
		final String deEncodeString = new String(b1,"utf8");
		String[] asciiList = deEncodeString.split("");
		
		
		
		for (int i = 0; i < asciiList.length; i++) {
			String temp = asciiList[i];
			
			if (temp == null) {
				continue;
			}
			
			temp = temp.trim();
			
			if (temp.length() < 1) {
				continue;
			}
			
			int ii = Integer.decode(temp);
			int iii = ii ^ valuable.getPROGUARD().charAt(j);
			char iiii = (char)iii;

			buffer.append(iiii);
			
			j++;
			
			if (j >= valuable.getPROGUARD().length()) {
				j = 0;
			}
			
			
		}
		
		
		String de = buffer.toString();
		
		return de;
	}
	
	private static byte[] decodeBase64(byte[] data) throws Exception {
        Class base64Class = Class.forName("org.apache.commons.codec.binary.Base64");
        Method decodeBASE64 = base64Class.getMethod("decodeBase64", new Class[] {byte[].class});
        return (byte[])decodeBASE64.invoke(base64Class, new Object[] {data});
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
