/*
 * Runs Robolectric tests of the app's server-facing jobs against a StubServer that each test
 * starts with version, latest version and store link values for the "0001"/"0000" pair. Each test
 * builds a Splash, Home, UpdateChecker or dialog_Push, runs the main looper, then polls with
 * Page.await until the expected result shows up: a started activity, a preference change, a
 * WebView load or a server record. Unreachable-server cases redirect traffic to a closed local
 * port and put the stub's port back in a finally block. Notices and settings changed by a test are
 * also reset in finally blocks, so they do not carry over into following cases.
 */
package com.PelmeRa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ImageView;


import com.PelmeRa.dialog.dialog_Push;
import com.flarelane.i_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.update.UpdateChecker;
import server.HostRedirect;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that talk to the server (stand-in): notices, push flag sync, versioncheck, page view and ack, token headers, popup image. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ServerJobsTest {
    /**
     * Store link served by the stub; the store cases compare the started intent's data with
     * Uri.parse of this value.
     */
    private static final String STORE = "market://details?id=com.PelmeRa";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Assigned only by the tests that build Home; it stays null elsewhere, which is why tearDown
     * checks it.
     */
    private ActivityController<Home> home;

    @Before
    public void setUp() throws Exception {
        // Every test starts from appver 2.0.5, latestVer 2.1.1 and this store link; cases that
        // change them restore them afterwards.
        server = StubServer.startDefault();
        server.setApp("0001", "0000", "appver", "2.0.5");
        server.setApp("0001", "0000", "latestVer", "2.1.1");
        server.setApp("0001", "0000", "store_url", STORE);
    }

    @After
    public void tearDown() {
        if (home != null) home.destroy();
    }

    @Test
    public void splashShowsEachNoticeKind() {
        // {notice id, server appver, button pressed, what follows: "access", "store", "storeForResult" or "finish"}
        String[][] cases = {{"0002", "2.0.5", "pos", "access"}, {"0003", "2.0.5", "pos", "access"},
                {"0004", "2.0.5", "pos", "finish"}, {"0005", "2.1.0", "neg", "access"},
                {"0005", "2.1.0", "pos", "storeForResult"}, {"0006", "2.1.0", "pos", "store"}};
        // Each case sets appver and one notice, launches Splash, presses one button and checks
        // what follows. For example, {"0005","2.1.0","pos","storeForResult"} expects the store to
        // be opened for a result, and a cancelled result then leads on to AccessActivity.
        for (String[] c : cases) {
            String msg = "notice " + c[0] + " " + c[2];
            server.setApp("0001", "0000", "appver", c[1]);
            server.setNotice("0001", "0000", c[0], msg);
            try {
                Splash splash = launch(new Intent(ctx, Splash.class));
                // Matching on this case's exact message keeps a dialog left over from an earlier
                // case from being taken.
                AlertDialog dialog = Page.await(() -> {
                    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                    return d != null && d.isShowing() && msg.contentEquals(shadowOf(d).getMessage()) ? d : null;
                });
                // Ids compare as strings, so "0005" and "0006" expect the update label and "0002"
                // to "0004" expect the confirm label.
                assertEquals(c[0], c[0].compareTo("0005") >= 0 ? "업데이트" : "확인", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
                // Only notice 0005 is checked for a second, negative button.
                if (c[0].equals("0005")) assertEquals("나중에", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
                dialog.getButton(c[2].equals("pos") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                idle();
                ShadowActivity shadow = shadowOf(splash);
                if (c[3].equals("access")) {
                    assertEquals(c[0], AccessActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
                } else if (c[3].equals("finish")) {
                    // Case 0004 starts nothing, yet the check after the branch still requires
                    // Splash to be finishing.
                    assertNull(c[0], shadow.getNextStartedActivity());
                } else if (c[3].equals("store")) {
                    assertEquals(c[0], Uri.parse(STORE), shadow.getNextStartedActivity().getData());
                } else {
                    // Splash must stay alive while the store is open, because it waits for the
                    // result before moving on.
                    ShadowActivity.IntentForResult store = shadow.getNextStartedActivityForResult();
                    assertEquals(Uri.parse(STORE), store.intent.getData());
                    assertFalse(splash.isFinishing());
                    // Simulates coming back from the store without updating; Splash must then
                    // continue to AccessActivity.
                    shadow.receiveResult(store.intent, Activity.RESULT_CANCELED, null);
                    idle();
                    assertEquals(AccessActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
                }
                assertTrue(c[0], splash.isFinishing());
            } finally {
                // Clears the notice even when an assertion fails, so the next case sees only its
                // own notice.
                server.setNotice("0001", "0000", c[0], null);
            }
        }
        // With every notice cleared and appver back to 2.0.5, a plain launch must go straight to
        // AccessActivity.
        server.setApp("0001", "0000", "appver", "2.0.5");
        Splash splash = launch(new Intent(ctx, Splash.class));
        assertEquals(AccessActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
    }

    @Test
    public void splashGoesOnWhenServerUnreachable() throws Exception {
        try {
            // deadPort's socket is already closed, so connecting to the redirected target fails
            // and the launch must still go on.
            HostRedirect.install(deadPort());
            Splash splash = launch(new Intent(ctx, Splash.class));
            assertEquals(AccessActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
        } finally {
            // Puts the stub's port back so later requests reach it again.
            HostRedirect.install(server.port());
        }
    }

    @Test
    public void splashToastsOldOsAndGoesOn() {
        // A minimum OS of 99 exceeds the emulated API level, and the notice set next must then not
        // be shown as a dialog.
        server.setApp("0001", "0000", "osver_min", "99");
        server.setNotice("0001", "0000", "0002", "notice 0002");
        try {
            Splash splash = launch(new Intent(ctx, Splash.class));
            assertEquals(AccessActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
            assertEquals("최신버전의 운영체제를 사용하셔야 모든 기능을 사용하실 수 있습니다.", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            server.setApp("0001", "0000", "osver_min", "21");
            server.setNotice("0001", "0000", "0002", null);
        }
    }

    @Test
    public void pushSyncClearsWithdrawnUser() {
        SharedPreferences p = prefs();
        // A withdrawn user: alarms, token and user id are cleared and the push SDK forgets the user.
        server.withdraw("gone");
        // Seeds a stored session: user_id Base64-encoded through b64, a token, and all six alarm
        // flags on.
        p.edit().putString("user_id", b64("gone")).putString("token", "t-gone").putString("alarm_setting", "111111").commit();
        i_2.p(ctx, "gone");
        launch(new Intent(ctx, Splash.class));
        // The supplier yields null until both the stored user id and i_2's user id are gone.
        Page.await(() -> p.contains("user_id") || i_2.userId(ctx) != null ? null : true);
        assertEquals("000000", p.getString("alarm_setting", null));
        assertFalse(p.contains("token"));
        assertNull(i_2.userId(ctx));
    }

    @Test
    public void versionCheckSchemeAnswersFromServer() throws Exception {
        // setup() takes Home through create, start and resume, so the WebView can be found.
        home = Robolectric.buildActivity(Home.class).setup();
        WebView web = home.get().findViewById(R.id.quizHost);
        // With latest 2.2.0 the page is told false, and with 2.1.1 it is told true; an unreachable
        // server also gives false.
        server.setApp("0001", "0000", "latestVer", "2.2.0");
        Page.follow(web, "ybmbrandapp://versioncheck");
        Page.await(() -> "javascript:versioncheck(false)".equals(shadowOf(web).getLastLoadedUrl()) ? true : null);
        server.setApp("0001", "0000", "latestVer", "2.1.1");
        Page.follow(web, "ybmbrandapp://versioncheck");
        Page.await(() -> "javascript:versioncheck(true)".equals(shadowOf(web).getLastLoadedUrl()) ? true : null);
        try {
            HostRedirect.install(deadPort());
            Page.follow(web, "ybmbrandapp://versioncheck");
            Page.await(() -> "javascript:versioncheck(false)".equals(shadowOf(web).getLastLoadedUrl()) ? true : null);
        } finally {
            HostRedirect.install(server.port());
        }
        server.busy("/version_chk.asp"); // POST is answered 503: HttpRequest tries the next method
        Page.follow(web, "ybmbrandapp://versioncheck");
        // Still true, so the retry with another method got the 2.1.1 answer.
        Page.await(() -> "javascript:versioncheck(true)".equals(shadowOf(web).getLastLoadedUrl()) ? true : null);
    }

    @Test
    public void updateCheckerCallsListenerOnMainThread() {
        // Setting a notice makes onNoticeDialog fire in addition to the other two callbacks.
        server.setNotice("0001", "0000", "0002", "n");
        Map<String, Thread> calls = new ConcurrentHashMap<>();
        try {
            // The dynamic proxy records, by method name, the thread each listener call ran on; a
            // repeated call keeps only its last thread.
            new UpdateChecker(ctx, (UpdateChecker.UpdateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{UpdateChecker.UpdateListener.class}, (p, m, a) -> calls.put(m.getName(), Thread.currentThread()))).start("0000", "0001");
            Page.await(() -> calls.get("onDone"));
            assertEquals(Set.of("onVersionResult", "onNoticeDialog", "onDone"), calls.keySet());
            // Collapsing the threads into a set proves that every recorded call ran on the main
            // looper's thread.
            assertEquals(Set.of(Looper.getMainLooper().getThread()), new HashSet<>(calls.values()));
        } finally {
            server.setNotice("0001", "0000", "0002", null);
        }
    }

    @Test
    public void tokenHeadersAreStoredForSignedInUser() throws Exception {
        String token = server.signIn("member7");
        home = Robolectric.buildActivity(Home.class).setup();
        WebView web = home.get().findViewById(R.id.quizHost);
        SharedPreferences p = prefs();
        // Following a link on another host must not store credentials; only the second host leads
        // to them.
        assertFalse(Page.follow(web, "https://www.elsewhere.example/member/YBMSisacom.php?mode=login"));
        // A fixed pause gives a wrong store time to happen before checking that it did not.
        Thread.sleep(500);
        assertFalse(p.contains("user_id"));
        assertFalse(Page.follow(web, "https://m.testsite.example/member/YBMSisacom.php?mode=login"));
        Page.await(() -> p.contains("user_id") ? true : null);
        assertEquals(token, p.getString("token", null));
        // user_id is kept Base64-encoded, so it is compared with b64 of the signed-in name.
        assertEquals(b64("member7"), p.getString("user_id", null));
    }

    @Test
    public void pageViewAndPushAckReachServer() {
        prefs().edit().putString("user_id", b64("viewer9")).commit();
        // Launches as if from a push: the seqno must come back to the server as the ack's
        // detailcode.
        Intent push = new Intent(ctx, Splash.class).putExtra("is_push", true).putExtra("seqno", "4321").putExtra("title", "3");
        Splash splash = launch(push);
        assertEquals(AccessActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
        Page.await(() -> server.acks().stream().anyMatch(m -> "4321".equals(m.get("detailcode"))) ? true : null);
        Map<String, String> view = Page.await(() -> server.pageViews().stream()
                .filter(m -> "viewer9".equals(m.get("userid"))).findFirst().orElse(null));
        // The page view recorded for viewer9 must carry this fixed device id.
        assertEquals("0123456789abcdef", view.get("deviceid"));
    }

    @Test
    public void pushPopupShowsServerImage() {
        Intent intent = new Intent(ctx, dialog_Push.class).putExtra("title", "3").putExtra("message", "m")
                .putExtra("imgUrl", "https://img.service.example/push/popup.png");
        dialog_Push popup = Robolectric.buildActivity(dialog_Push.class, intent).setup().get();
        ImageView iv = popup.findViewById(R.id.iv);
        Bitmap bitmap = Page.await(() -> iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null);
        // The bitmap's 48 by 24 size confirms which image ended up in the view.
        assertEquals(48, bitmap.getWidth());
        assertEquals(24, bitmap.getHeight());
    }

    private Splash launch(Intent intent) {
        // Clears started intents left by earlier launches, so getNextStartedActivity sees only
        // what this Splash starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Splash splash = Robolectric.buildActivity(Splash.class, intent).setup().get();
        idle();
        return splash;
    }

    private Intent awaitStarted(Activity activity) {
        // Polls until the activity has started something and returns that intent.
        return Page.await(() -> shadowOf(activity).getNextStartedActivity());
    }

    private static void idle() {
        // Moves the main looper clock forward 100 ms and runs tasks due within it, including short
        // postDelayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private SharedPreferences prefs() {
        return ctx.getSharedPreferences("com.PelmeRa", Context.MODE_PRIVATE);
    }

    private static String b64(String s) {
        // NO_WRAP leaves out the trailing newline, so the result matches stored values exactly.
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static int deadPort() throws Exception {
        // Port 0 asks the OS for a free port; the socket closes on leaving the block, so nothing
        // listens on the returned port unless something else takes it first.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
