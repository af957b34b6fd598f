/*
 * Robolectric tests for the access screen and for Home's root check. The first two tests tap start
 * on a fresh install and answer the notification-permission request through the permission
 * activity; they expect Home to start and the screen to finish whether the answer is a grant or a
 * denial. The third test marks the first run as done, then routes deep links, push extras,
 * web-link and event extras, and a bare intent through AccessActivity, and checks which extras
 * reach Home. The last two tests set test-keys build tags or use the isolated root-check service.
 * tearDown resets the build tags and destroys any Home controller.
 */
package com.PelmeRa;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvaria.rootcheck.IsolatedService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;


import com.gun0912.tedpermission.TedPermissionActivity;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2 (the access notice and its routing) and job 12 (the root check). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AccessHomeTest {
    /**
     * This is the application the Robolectric-built activities run in, so preferences written
     * through it are the ones those activities read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the root-check tests, so tearDown can destroy that Home; the AccessActivity
     * instances are not kept.
     */
    private ActivityController<Home> home;

    @After
    public void tearDown() {
        // Build tags are static, so without this reset the test-keys value from one test would
        // carry into the next.
        ShadowBuild.reset();
        if (home != null) home.destroy();
    }

    @Test
    public void firstRunShowsNoticeAndGrantedPermissionRoutesHome() {
        AccessActivity access = Robolectric.buildActivity(AccessActivity.class).setup().get();
        assertTrue(((TextView) access.findViewById(R.id.txtTitle)).getText().toString().endsWith("사용 접근 권한 안내"));
        assertTrue(((TextView) access.findViewById(R.id.txtContents)).getText().toString().startsWith("2017년 3월 23일부터"));
        assertEquals(View.VISIBLE, access.findViewById(R.id.imgNotify).getVisibility());
        assertEquals(View.VISIBLE, access.findViewById(R.id.btnStart).getVisibility());

        // The grant goes through the same permission-activity path a real answer takes (see
        // answerPermission).
        answerPermission(access, PackageManager.PERMISSION_GRANTED);
        assertHome(shadowOf(access).getNextStartedActivity());
        assertTrue(access.isFinishing());
        // Only the key's presence is checked, not its stored value.
        assertTrue(app.getSharedPreferences("start", 0).contains("first_run_v33"));
    }

    @Test
    public void deniedPermissionStillRoutesHomeOnApi33Up() {
        AccessActivity access = Robolectric.buildActivity(AccessActivity.class).setup().get();
        // A denial is expected to start Home and finish the access screen, exactly as a grant
        // does.
        answerPermission(access, PackageManager.PERMISSION_DENIED);
        assertHome(shadowOf(access).getNextStartedActivity());
        assertTrue(access.isFinishing());
    }

    @Test
    public void laterRunsRouteAtOnceByTheIntent() throws Exception {
        // Storing the key, even as false, marks the first run as done, so this test expects
        // routing to happen at once from each intent.
        app.getSharedPreferences("start", 0).edit().putBoolean("first_run_v33", false).commit();

        // succeed=1 in the deep link starts Home and arrives there as the boolean extra
        // succeed=true.
        Intent started = shadowOf(route(access().setData(Uri.parse("ybmbrandapp://access?succeed=1")))).getNextStartedActivity();
        assertHome(started);
        assertTrue(started.getBooleanExtra("succeed", false));

        // succeed=0 must neither start anything nor finish the access screen.
        AccessActivity stays = route(access().setData(Uri.parse("ybmbrandapp://access?succeed=0")));
        assertNull(shadowOf(stays).getNextStartedActivity());
        assertFalse(stays.isFinishing());
        stays = route(access().setData(Uri.parse("ybmbrandapp://access"))); // no succeed value: no Home, no error dialog
        assertNull(shadowOf(stays).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Push extras as a tapped notification delivers them; each string extra is expected to
        // reach Home unchanged.
        Intent push = access().putExtra("is_push", true).putExtra("flarelane", true).putExtra("seqno", "4711").putExtra("title", "3")
                .putExtra("message", "m").putExtra("desc", "d").putExtra("url", "https://portal.example/n").putExtra("imgUrl", "https://portal.example/i.png");
        started = shadowOf(route(push)).getNextStartedActivity();
        assertHome(started);
        assertTrue(started.getBooleanExtra("is_push", false) && started.getBooleanExtra("flarelane", false));
        for (String key : new String[]{"title", "message", "desc", "url", "imgUrl"}) assertEquals(push.getStringExtra(key), started.getStringExtra(key));
        StubServer server = StubServer.startDefault(); // the seqno ack reaches the server
        // await keeps polling only while the supplier returns null, so the ternary turns a false
        // match into null. The poll ends once an ack with detailcode 4711 has been recorded.
        Page.await(() -> server.acks().stream().anyMatch(ack -> "4711".equals(ack.get("detailcode"))) ? true : null);

        // A web-link intent keeps both its flag and its title on the way to Home.
        started = shadowOf(route(access().putExtra("is_web_link", true).putExtra("title", "1"))).getNextStartedActivity();
        assertHome(started);
        assertTrue(started.getBooleanExtra("is_web_link", false));
        assertEquals("1", started.getStringExtra("title"));

        started = shadowOf(route(access().putExtra("eventUrl", "https://portal.example/event"))).getNextStartedActivity();
        assertHome(started);
        assertEquals("https://portal.example/event", started.getStringExtra("eventUrl"));

        // With no extras in, Home's intent must carry no extras bundle at all.
        started = shadowOf(route(access())).getNextStartedActivity();
        assertHome(started);
        assertNull(started.getExtras());
    }

    @Test
    public void rootedDeviceShowsDialogWhoseButtonFinishesTheScreen() {
        // A test-keys build tag is what makes the device look rooted in this test.
        ShadowBuild.setTags("test-keys");
        home = Robolectric.buildActivity(Home.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("루팅된 단말기에서는 사용이 불가능 합니다.", shadowOf(dialog).getMessage().toString());
        // The positive button's click is handled through the main looper, so the looper is drained
        // before finishing is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void isolatedServiceIsDeclaredBoundAndAnswersNotRooted() throws Exception {
        // The service must be declared with the isolated-process flag.
        ServiceInfo info = app.getPackageManager().getServiceInfo(new ComponentName(app, IsolatedService.class), 0);
        assertTrue((info.flags & ServiceInfo.FLAG_ISOLATED_PROCESS) != 0);

        home = Robolectric.buildActivity(Home.class).setup();
        // Idling delivers the bind and the service's answer on the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Bound on start, answered (not rooted here) and unbound after the answer.
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
        // With default build tags, the answer leaves rooted false.
        assertFalse(home.get().rooted);
    }

    /**
     * A fresh intent aimed at AccessActivity, to which callers add data or extras.
     */
    private static Intent access() {
        return new Intent(RuntimeEnvironment.getApplication(), AccessActivity.class);
    }

    private static AccessActivity route(Intent intent) {
        // setup runs create through resume, so any start that AccessActivity makes while routing
        // is already recorded when this returns.
        return Robolectric.buildActivity(AccessActivity.class, intent).setup().get();
    }

    private static void assertHome(Intent intent) {
        // A null intent is compared as null against Home's component, so a missing start fails as
        // an assertion instead of a NullPointerException.
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), Home.class), intent == null ? null : intent.getComponent());
    }

    /** Taps start, then answers the permission activity's system request as the user would. */
    private void answerPermission(AccessActivity access, int answer) {
        access.findViewById(R.id.btnStart).performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        // Start must launch the permission library's activity. That activity then issues the
        // system request under code 1, which is answered here through HomeTest.answerPermission.
        assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());
        TedPermissionActivity permission = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
        HomeTest.answerPermission(permission, 1, Manifest.permission.POST_NOTIFICATIONS, answer);
        // The permission activity finishes once it has the answer.
        assertTrue(permission.isFinishing());
    }
}
