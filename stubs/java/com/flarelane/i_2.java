// Stand-in for the push SDK's entry point (served only as an AAR): project, user and
// subscription kept in the app's preferences; the click and foreground handlers kept here for
// the host (the start or a test), which delivers pushes through click() and foreground().
package com.flarelane;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.function.Consumer;

public class i_2 {
    private static Consumer<n_2> clickHandler;
    private static Consumer<o_2> foregroundHandler;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("flarelane", Context.MODE_PRIVATE);
    }

    // Every caller passes false for the flag; the stand-in gives it no meaning.
    public static void h(Context context, String projectId, boolean flag) {
        prefs(context).edit().putString("project_id", projectId).apply();
    }

    public static void p(Context context, String userId) {
        prefs(context).edit().putString("user_id", userId).apply();
    }

    // Every caller passes false for the flag; the stand-in gives it no meaning.
    public static void q(Context context, boolean flag, Runnable done) {
        setSubscribed(context, true, done);
    }

    public static void t(Context context, Runnable done) {
        setSubscribed(context, false, done);
    }

    private static void setSubscribed(Context context, boolean subscribed, Runnable done) {
        prefs(context).edit().putBoolean("subscribed", subscribed).apply();
        if (done != null) {
            done.run();
        }
    }

    public static void l(Context context) {
        prefs(context).edit().remove("user_id").apply();
    }

    public static void m(Consumer<n_2> handler) {
        clickHandler = handler;
    }

    public static void n(Consumer<o_2> handler) {
        foregroundHandler = handler;
    }

    // For the host: the user opened a push.
    public static void click(n_2 push) {
        clickHandler.accept(push);
    }

    // For the host: a push arrived while the app is in front.
    public static void foreground(o_2 event) {
        foregroundHandler.accept(event);
    }

    // For the host: the SDK state.
    public static String projectId(Context context) {
        return prefs(context).getString("project_id", null);
    }

    public static String userId(Context context) {
        return prefs(context).getString("user_id", null);
    }

    public static boolean isSubscribed(Context context) {
        return prefs(context).getBoolean("subscribed", false);
    }
}
