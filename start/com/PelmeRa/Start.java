/*
 * Launches the app the way the system would and walks from screen to screen, printing what each
 * one shows. It builds a launcher or VIEW intent from system properties and resolves it through
 * the PackageManager. It then starts the matching activity with Robolectric and runs the main
 * looper until that activity starts another, and repeats with the new intent. The walk stops when
 * an intent resolves to nothing or outside the package, when no next activity starts within the
 * wait, or after 12 screens. The printed set keeps a dialog or toast from being printed again on
 * later screens.
 */
package com.PelmeRa;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as Android starts it, on a phone's screen, with the server stand-in and
 * Play services (TestBrandAppApplication), and prints each screen it opens.
 * mvn -q -B test -Dtest=Start [-Dstart.uri=...] [-Dstart.extras=k=v,k=v] [-Dserver.data=file]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Set<Object> printed = new HashSet<>();

    @Test
    public void start() throws Exception {
        String uri = System.getProperty("start.uri", "");
        Intent intent = uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Extras as key=value pairs split at commas that start a new key; true/false become booleans.
        for (String kv : System.getProperty("start.extras", "").split(",(?=\\w+=)")) {
            int i = kv.indexOf('=');
            if (i < 0) continue;
            String k = kv.substring(0, i), v = kv.substring(i + 1);
            if (v.equals("true") || v.equals("false")) intent.putExtra(k, Boolean.parseBoolean(v));
            else intent.putExtra(k, v);
        }
        // The cap of 12 ends a chain of activities that keep starting one another.
        for (int n = 0; intent != null && n < 12; n++) {
            // The launcher picks from MAIN/LAUNCHER activities; startActivity takes DEFAULT ones.
            ComponentName target = resolve(intent, intent.hasCategory(Intent.CATEGORY_LAUNCHER) ? 0 : PackageManager.MATCH_DEFAULT_ONLY);
            // An unresolved intent, or one owned by another package, ends the walk, since only
            // this app's classes can be loaded and built here.
            if (target == null || !target.getPackageName().equals(app.getPackageName())) {
                System.out.println("== leaves the app: " + describe(intent));
                return;
            }
            intent.setComponent(target);
            System.out.println("== " + target.getShortClassName() + "  " + describe(intent));
            // asSubclass throws ClassCastException if the resolved class is not an Activity.
            Activity activity = Robolectric.buildActivity(Class.forName(target.getClassName()).asSubclass(Activity.class), intent).setup().get();
            // settle runs before print so that the screen is printed after its looper tasks and
            // background results have landed.
            intent = settle();
            print(activity);
        }
        System.out.println("== no further screen");
    }

    private ComponentName resolve(Intent intent, int flags) {
        // An explicit component is returned as is, without checking that any declared activity
        // matches it.
        if (intent.getComponent() != null) return intent.getComponent();
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, flags);
        return ri == null ? null : new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
    }

    /** Runs the main looper while background work finishes (at most 4 s); the next started activity, or null. */
    private Intent settle() throws InterruptedException {
        // Each round moves the main looper's clock on by 200 ms, then sleeps 50 ms of real time so
        // background threads can post their results. The loop ends at the first started activity,
        // or once 4 s of wall time have passed.
        long end = System.currentTimeMillis() + 4000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            next = shadowOf(app).getNextStartedActivity();
            Thread.sleep(50);
        }
        return next;
    }

    private void print(Activity activity) {
        System.out.println(activity.isFinishing() ? "   (finishing)" : "   (on screen)");
        texts(activity.getWindow().getDecorView(), "   ");
        // Dialogs from earlier screens stay in getShownDialogs. The printed set filters out those
        // already printed, and the isShowing check skips those since dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && printed.add(d)) {
                System.out.println("   dialog:");
                texts(d.getWindow().getDecorView(), "     ");
            }
        }
        // Only the latest toast is looked at, so if a screen shows two toasts, just the last one
        // is printed.
        if (!shadowOf(app).getShownToasts().isEmpty() && printed.add(ShadowToast.getLatestToast())) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder(intent.toString());
        if (intent.getData() != null) sb.append(" data: ").append(intent.getData());
        if (intent.getExtras() == null) return sb.toString();
        sb.append(" extras:");
        for (String k : intent.getExtras().keySet()) sb.append(' ').append(k).append('=').append(intent.getExtras().get(k));
        return sb.toString();
    }

    /**
     * The order of checks matters. WebView is a ViewGroup, so it is tested first and its children
     * are never walked. Button is a TextView, so it gets its brackets inside the text branch.
     * Hidden or empty text views print nothing, while a WebView prints even when hidden, with a
     * marker.
     */
    private static void texts(View v, String indent) {
        if (v instanceof WebView) {
            System.out.println(indent + "web: " + shadowOf((WebView) v).getLastLoadedUrl() + (v.isShown() ? "" : " (hidden)"));
        } else if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            String text = ((TextView) v).getText().toString().replace("\n", "\n" + indent + "  ");
            System.out.println(indent + (v instanceof Button ? "[" + text + "]" : text));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}
