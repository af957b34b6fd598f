/*
 * Keeps one process-wide HTTP client and cookie list in static fields, and getHttpclient lazily
 * creates a DefaultHttpClient on first use so later callers share it.
 */
package com.PelmeRa.etc;

import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class SessionControl {
	public static DefaultHttpClient httpclient;    
	public static List<Cookie> cookies;
	
    public static HttpClient getHttpclient() {
    	if(httpclient == null)
    		setHttpclient(new DefaultHttpClient());
        return httpclient;
    }
    
    public static void setHttpclient(DefaultHttpClient httpclient) {
        SessionControl.httpclient = httpclient;
    }    

}
