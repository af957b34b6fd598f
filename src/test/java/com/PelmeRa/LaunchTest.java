/*
 * Robolectric tests for Splash started from the launcher or from an event deep link. A normal
 * launch shows the second splash part, moves on to AccessActivity and syncs notification flags
 * with the server. A missing com.google.android.gms package or a small screen instead stops at a
 * dialog. Splash does part of its work on background threads, so the tests wait either through
 * Page.await or through launchAndWait, both of which alternate real sleeps with advancing the main
 * looper.
 */
package com.PelmeRa;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1, the launch: Splash as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchSyncsPushFlagsPlaysAnimationAndGoesOnToAccess() throws Exception {
        // Six flags, all on: the starting state the launch is expected to rewrite.
        app.getSharedPreferences("com.PelmeRa", Context.MODE_PRIVATE).edit().putString("alarm_setting", "111111").commit();
        Splash splash = Robolectric.buildActivity(Splash.class, app.getPackageManager().getLaunchIntentForPackage("com.PelmeRa")).setup().get();
        // 100 ms of looper time is enough for the second splash part to become visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splashPart2).getVisibility());

        Intent next = Page.await(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(AccessActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // No user: flags 4 and 5 are cleared, and the server gets them under the stored push token.
        String token = app.getSharedPreferences("com.PelmeRa", Context.MODE_PRIVATE).getString("push_token", null);
        server.StubServer stub = server.StubServer.startDefault();
        // Polls until the server holds flags for the stored push token. As a worked example, a
        // stored 111111 becomes 1111000 on the server and a setting starting with 111100.
        String[] flags = Page.await(() -> stub.flags(token));
        assertEquals("1111000", flags[0]);
        assertTrue(app.getSharedPreferences("com.PelmeRa", Context.MODE_PRIVATE).getString("alarm_setting", "").startsWith("111100"));
    }

    @Test
    public void eventLinkGoesOnToAccessWithTheEventUrl() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ybmbrandapp://eventpage?url=https://portal.example/event/1.php"));
        // The deep link must be declared so that it resolves to Splash.
        assertEquals(Splash.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Splash splash = Robolectric.buildActivity(Splash.class, link.setClass(app, Splash.class)).setup().get();
        Intent next = Page.await(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(AccessActivity.class.getName(), next.getComponent().getClassName());
        // The link's url query value is passed on as the eventUrl extra.
        assertEquals("https://portal.example/event/1.php", next.getStringExtra("eventUrl"));
    }

    @Test
    public void playServicesMissingShowsDialogAndStops() throws Exception {
        // With this package removed, the launch stops at the network dialog.
        shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
        Splash splash = launchAndWait();
        assertEquals("네트워크에 연결 할 수 없습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void screenUnder450pxShowsDialogAndStops() throws Exception {
        Splash splash = launchAndWait();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("800*480 미만의 해상도에서는 지원되지 않습니다.", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The dialog's button must finish Splash once the looper has run the click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    private Splash launchAndWait() throws InterruptedException {
        Splash splash = Robolectric.buildActivity(Splash.class, app.getPackageManager().getLaunchIntentForPackage("com.PelmeRa")).setup().get();
        // Ten rounds of a 50 ms sleep plus 200 ms of looper time give background work about half a
        // second of real time and two seconds of looper time.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        return splash;
    }
}
