package milenix.ybmlib;

import android.content.Context;
import android.content.SharedPreferences;

public class TTPref {

    public static String GetString(Context context, String Key , String Name , String DefStr ) {
        SharedPreferences prefs = context.getSharedPreferences(Name, Context.MODE_PRIVATE);
        return  prefs.getString(Key , DefStr);

    }

    public static boolean GetBool(Context context, String Key , String Name , boolean DefStr ) {
        SharedPreferences prefs = context.getSharedPreferences(Name, Context.MODE_PRIVATE);
        return  prefs.getBoolean(Key , DefStr);

    }

    public static void SaveString(Context context, String Key, String Name , String SetStr ) {
        SharedPreferences prefs = context.getSharedPreferences(Name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Key, SetStr);
        editor.commit();

    }

    public static void SaveBool(Context context, String Key, String Name , boolean SetStr ) {
        SharedPreferences prefs = context.getSharedPreferences(Name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Key, SetStr);
        editor.commit();

    }


    public static void Remove(Context context, String Key, String Name) {
        SharedPreferences prefs = context.getSharedPreferences(Key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(Name);
        editor.commit();

    }

    public static void RemoveAll(Context context, String Name) {
        SharedPreferences prefs = context.getSharedPreferences(Name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();

    }
}
