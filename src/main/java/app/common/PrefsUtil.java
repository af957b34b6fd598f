package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Preference 유틸리티.
 */
public abstract class PrefsUtil
{
	/**
	 * Preference 값 읽기.
	 *
	 * @param key 키
	 * @param name preference 이름
	 * @param defaultValue 기본값
	 * @return preference 값
	 */
	public static String getPref(Context context, String key, String name, String defaultValue)
	{
		SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);

		return pref.getString(key, defaultValue);
	}

	/**
	 * Preference 값 쓰기.
	 *
	 * @param key 키
	 * @param name preference 이름
	 * @param value 값
	 */
	public static void setStringPref(Context context, String key, String name, String value)
	{
		SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void setBooleanPref(Context context, String name, String key, boolean value)
	{
		SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Preference 삭제.
	 *
	 * @param name preference 이름
	 * @param key 키
	 */
	public static void removePref(Context context, String name, String key)
	{
		SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.remove(key);
		editor.commit();
	}
}
