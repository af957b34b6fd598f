/*
 * Static helpers over SharedPreferences: each call opens the private preferences file Name and
 * reads, writes or removes one key, or clears the whole file. Writes use commit, so each finishes
 * before the method returns.
 */
package milenix.ybmlib;

import android.content.Context;
import android.content.SharedPreferences;

public class TTPref {

    /**
     * Returns DefStr when Key is absent; a key stored with a non-string value makes getString
     * throw ClassCastException.
     */
    public static String GetString(Context context, String Key , String Name , String DefStr ) {
        SharedPreferences prefs = context.getSharedPreferences(Name, Context.MODE_PRIVATE);
        return  prefs.getString(Key , DefStr);

    }

    public static boolean GetBool(Context context, String Key , String Name , boolean DefBool ) {
        SharedPreferences prefs = context.getSharedPreferences(Name, Context.MODE_PRIVATE);
        return  prefs.getBoolean(Key , DefBool);

    }

    /**
     * Returns nothing, so commit's success flag does not reach the caller.
     */
    public static void SaveString(Context context, String Key, String Name , String SetStr ) {
        SharedPreferences prefs = context.getSharedPreferences(Name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Key, SetStr);
        editor.commit();

    }

    public static void SaveBool(Context context, String Key, String Name , boolean SetBool ) {
        SharedPreferences prefs = context.getSharedPreferences(Name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Key, SetBool);
        editor.commit();

    }


    /**
     * The argument order differs from the getters and setters: the file name comes before the key
     * here.
     */
    public static void Remove(Context context, String Name, String Key) {
        SharedPreferences prefs = context.getSharedPreferences(Name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(Key);
        editor.commit();

    }

    /**
     * Empties only the file Name, and other preference files keep their keys.
     */
    public static void RemoveAll(Context context, String Name) {
        SharedPreferences prefs = context.getSharedPreferences(Name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();

    }
}
