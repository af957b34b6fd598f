/*
 * Reads the stored user id and password through the Preference helper, creating one Preference
 * instance on first use.
 */
package com.PelmeRa.vals;

import android.content.Context;

import com.pelmera.ybmencryption.Preference;

public class PelmeRaPreference {
	
	/**
	 * Built lazily by whichever getter runs first; afterwards both getters reuse it.
	 */
	static Preference pref;
	
	public static String getUseridValue(Context con){
		if(pref == null){
			pref = new Preference(con, "");
		}
		return Preference.getCryptoValue("user_id", "");
	}
	
	public static String getUserpwValue(Context con){
		if(pref == null){
			pref = new Preference(con, "");
		}
		return Preference.getCryptoValue("user_pw", "");
	}
}
