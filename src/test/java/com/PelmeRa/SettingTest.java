/*
 * Drives the Setting activity under Robolectric through its alarm switches, login and logout,
 * promotion consent, notification permission, terms pages and version row. Each test stores a
 * random push_token, opens Setting through open, clicks views and drains the main looper with
 * idle. It then reads the outcome from the result intent, alert dialogs, the last child of the
 * content view, stored preferences and the stub server's flags for that token. awaitServerFlag
 * polls the server until the first flag string stored for the device equals the expected seven
 * characters.
 */
package com.PelmeRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.flarelane.i_2;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import server.StubServer;
import terms.TermsDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SettingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("com.PelmeRa", Context.MODE_PRIVATE);
    /**
     * JUnit creates a new instance for each test, so every test gets its own device id, and flags
     * left by other tests never match.
     */
    private final String device = UUID.randomUUID().toString();
    /**
     * Holds every Setting opened in a test, so tearDown can destroy the ones still alive.
     */
    private final List<ActivityController<Setting>> controllers = new ArrayList<>();
    /**
     * The most recently opened controller; the notification test pauses and resumes it.
     */
    private ActivityController<Setting> controller;

    @Before
    public void setUp() {
        prefs.edit().putString("push_token", device).commit();
    }

    @After
    public void tearDown() {
        // Checking isDestroyed means each activity is destroyed at most once here.
        for (ActivityController<Setting> c : controllers) if (!c.get().isDestroyed()) c.destroy();
    }

    @Test
    public void screenAsHomeOpensIt() {
        Setting a = open(false);
        ViewGroup push = a.findViewById(R.id.view_push);
        String[] titles = new String[push.getChildCount()];
        // Each child of view_push is one alarm row whose settingTitle is read in order.
        for (int i = 0; i < titles.length; i++) titles[i] = text(push.getChildAt(i), R.id.settingTitle);
        assertEquals(Arrays.asList(a.getResources().getStringArray(R.array.setting_alarm_titles)), Arrays.asList(titles));
        assertEquals(a.getString(R.string.login_txt), text(a.findViewById(R.id.view_login), R.id.settingTitle));
        assertTrue(a.findViewById(R.id.terms).isShown() && a.findViewById(R.id.private_personal).isShown());
        assertEquals(a.getString(R.string.location_txt), text(a.findViewById(R.id.view_location), R.id.settingTitle));
        // The version row shows the label, two spaces, then 2.1.1.
        assertEquals(a.getString(R.string.version_txt) + "  2.1.1", text(a.findViewById(R.id.view_version), R.id.settingTitle));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Back finishes Setting with RESULT_OK rather than a cancelled result.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void loggedOutLoginButtonReturnsLoginUrl() {
        Setting a = open(false);
        a.findViewById(R.id.btn_login).performClick();
        String url = shadowOf(a).getResultIntent().getStringExtra("Login");
        // The trailing ampersand proves that deviceid is followed by further query parameters.
        assertTrue(url, url.startsWith("https://www.portal.example/common/login.asp?") && url.contains("deviceid=" + a.deviceKey + "&"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void loggedInLogoutClearsPromotionFlagsCookiesAndLogin() throws Exception {
        prefs.edit().putString("user_id", Base64.encodeToString("tester".getBytes(), Base64.NO_WRAP))
                .putString("token", "tok").putString("alarm_setting", "111111").commit();
        i_2.q(app, false, null);
        CookieManager cm = CookieManager.getInstance();
        // Three cookies with promotion-style names and one session cookie; after logout only the
        // session cookie may be gone.
        for (String c : new String[]{"cookieCouponMsgPop=Y", "floatBanner1=1", "tfloatBanner2=2", "session=abc"}) cm.setCookie("site01.example", c);
        Setting a = open(false);
        assertEquals("tester", text(a.findViewById(R.id.view_login), R.id.settingTitle));
        a.findViewById(R.id.btn_login).performClick();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("로그아웃 하시겠습니까?", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(shadowOf(a).getResultIntent().getStringExtra("Logout"));
        // Logout keeps the first four of the six stored flags and turns off the fifth and sixth,
        // so 111111 becomes 111100, while the server receives 1111000.
        assertTrue(prefs.getString("alarm_setting", "").startsWith("111100"));
        awaitServerFlag("1111000");
        assertFalse(i_2.isSubscribed(app));
        String left = cm.getCookie("site01.example");
        assertTrue(left, left.contains("cookieCouponMsgPop=Y") && left.contains("floatBanner1=1") && left.contains("tfloatBanner2=2"));
        assertFalse(left, left.contains("session"));
        assertFalse(prefs.contains("token") || prefs.contains("user_id"));
    }

    @Test
    public void loggedOutSwitchesShowFlagsSendChangesAndPromptLogin() throws Exception {
        prefs.edit().putString("alarm_setting", "101000").commit();
        Setting a = open(false);
        // Switch i is checked exactly when character i of 101000 is '1'.
        for (int i = 0; i < 6; i++) assertEquals("item " + i, "101000".charAt(i) == '1', sw(a, i).isChecked());
        // Turning item 1 on changes 101000 into 111000, which the server records as 1110000.
        sw(a, 1).performClick();
        idle();
        assertTrue(snackbar(a), snackbar(a).contains("정보 수신동의"));
        awaitServerFlag("1110000");

        // While logged out, item 4 stays off and opens a dialog whose positive button returns a
        // login link.
        sw(a, 4).performClick();
        idle();
        assertFalse(sw(a, 4).isChecked());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shadowOf(a).getResultIntent().getStringExtra("Login").contains("deviceid=" + a.deviceKey));
    }

    @Test
    public void loggedInPromotionNeedsCrmConsent() throws Exception {
        prefs.edit().putString("user_id", Base64.encodeToString("tester".getBytes(), Base64.NO_WRAP)).commit();
        // Passing true for allowCRM lets item 4 turn on directly; the server then gets 0000110 and
        // two topics are subscribed.
        Setting a = open(true);
        sw(a, 4).performClick();
        idle();
        assertTrue(snackbar(a), snackbar(a).contains("광고성 정보 수신동의"));
        awaitServerFlag("0000110");
        assertTrue(i_2.isSubscribed(app));
        assertEquals(Set.of("com.pelmera.android", "com.pelmera"), FirebaseMessaging.getInstance().getTopics());

        // Resets the flags, the i_2 state and both topics so that the second opening starts
        // unsubscribed.
        prefs.edit().putString("alarm_setting", "000000").commit();
        i_2.t(app, null);
        FirebaseMessaging.getInstance().unsubscribeFromTopic("com.pelmera.android");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("com.pelmera");
        a = open(false);
        sw(a, 4).performClick();
        idle();
        assertFalse(sw(a, 4).isChecked());
        // Declining keeps Setting open and changes neither the flags, the i_2 state nor the
        // topics.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(a.isFinishing());
        assertEquals("000000", prefs.getString("alarm_setting", null));
        assertFalse(i_2.isSubscribed(app));
        assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());
        sw(a, 4).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting returns the profile link as the crm extra and finishes Setting.
        assertEquals("https://m.testsite.example/mytest/myProfile.php", shadowOf(a).getResultIntent().getStringExtra("crm"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void notificationsOffResetsFlagsAndCompletesSwitchOnResume() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        prefs.edit().putString("alarm_setting", "100000").commit();
        Setting a = open(false);
        // With notifications disabled, opening Setting turns every flag off even though 100000 was
        // stored.
        assertFalse(sw(a, 0).isChecked());
        assertTrue(prefs.getString("alarm_setting", "").startsWith("000000"));
        awaitServerFlag("0000000");

        sw(a, 1).performClick();
        idle();
        assertFalse(sw(a, 1).isChecked());
        // The positive button sends the user to the app's notification settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(nm).setNotificationsEnabled(true);
        // The pause and resume make Setting check notifications again and complete the pending
        // switch of item 1, giving 0100000 on the server.
        controller.pause().resume();
        idle();
        assertTrue(sw(a, 1).isChecked());
        assertTrue(snackbar(a), snackbar(a).contains("수신동의"));
        awaitServerFlag("0100000");
    }

    @Test
    public void termsStackPrivacyThenBackClosesEachAndLocationOpensTermsDialog() {
        Setting a = open(false);
        ViewGroup web = a.findViewById(R.id.webContainer);
        a.findViewById(R.id.terms).performClick();
        a.findViewById(R.id.private_personal).performClick();
        // Each terms link adds a WebView on top of the container, and back removes the top one
        // first.
        assertEquals(2, web.getChildCount());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) web.getChildAt(0)).getSettings().getMixedContentMode());
        assertEquals("https://member.portal.example/join/terms/exam_agree.html", shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl());
        assertEquals("https://member.portal.example/join/terms/exam_indiv.html", shadowOf((WebView) web.getChildAt(1)).getLastLoadedUrl());
        a.onBackPressed();
        assertEquals(1, web.getChildCount());
        assertEquals("https://member.portal.example/join/terms/exam_agree.html", shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl());
        a.onBackPressed();
        assertEquals(0, web.getChildCount());
        // Back with an empty stack does not finish Setting.
        assertFalse(a.isFinishing());

        a.findViewById(R.id.view_location).findViewById(R.id.truth_btn).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof TermsDialog && d.isShowing());
        View decor = d.getWindow().getDecorView();
        assertEquals("https://member.portal.example/join/terms/location.html", shadowOf(find(decor, WebView.class)).getLastLoadedUrl());
        assertTrue(d.getWindow().getAttributes().width == -1 && d.getWindow().getAttributes().height == -1); // MATCH_PARENT
        // Back leaves the TermsDialog open; only its button closes it.
        d.onBackPressed();
        assertTrue(d.isShowing());
        find(decor, Button.class).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void versionMarksUpdateOnlyWhenStoreIsNewerAndOpensStore() throws Exception {
        StubServer server = StubServer.startDefault();
        server.setApp("0001", "0000", "store_url", "market://details?id=com.PelmeRa");
        try {
            for (String[] c : new String[][]{{"2.2.0", "visible"}, {"2.1.1", "gone"}, {"2.0.9", "gone"}}) {
                server.setApp("0001", "0000", "latestVer", c[0]);
                Splash splash = Robolectric.buildActivity(Splash.class).setup().get(); // the launch checks the store's version
                // Waiting until Splash starts its next activity ensures its version check has
                // finished before Setting is opened.
                Page.await(() -> shadowOf(splash).getNextStartedActivity());
                Setting a = open(false);
                View version = a.findViewById(R.id.view_version);
                // The update marker is visible only when latest 2.2.0 is above the 2.1.1 shown; an
                // equal or older version hides it.
                assertEquals(c[0], c[1].equals("visible"), version.findViewById(R.id.expired_text).getVisibility() == View.VISIBLE);
                if (c[1].equals("visible")) {
                    version.findViewById(R.id.btn_version).performClick();
                    Intent store = shadowOf(a).getNextStartedActivity();
                    assertEquals(Intent.ACTION_VIEW, store.getAction());
                    assertEquals("market://details?id=com.PelmeRa", store.getDataString());
                }
            }
        } finally {
            // Puts latestVer back to the default used elsewhere, even after a failed case.
            server.setApp("0001", "0000", "latestVer", "2.1.1");
        }
    }

    private Setting open(boolean allowCrm) {
        controller = Robolectric.buildActivity(Setting.class,
                new Intent(app, Setting.class).putExtra("allowCRM", allowCrm)).setup();
        controllers.add(controller);
        // Runs the work Setting posted at start before the test reads its views.
        idle();
        return controller.get();
    }

    private static void idle() {
        // Runs only tasks already due without moving the clock, unlike a timed idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (bounded) until the server holds the expected flag for this device. */
    private void awaitServerFlag(String expected) throws Exception {
        StubServer server = StubServer.startDefault();
        Page.await(() -> {
            // A missing device entry or a different first flag returns null, which keeps the
            // polling going.
            String[] f = server.flags(device);
            return f != null && f[0].equals(expected) ? true : null;
        });
    }

    private static Switch sw(Activity a, int i) {
        // The switch of alarm row i, counted in view_push's child order.
        return ((ViewGroup) a.findViewById(R.id.view_push)).getChildAt(i).findViewById(R.id.on_off_btn);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Text of the bar shown last at the bottom of the content view, or null. */
    private static String snackbar(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // An empty content view makes getChildAt return null, and the method then returns null.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof TextView ? ((TextView) last).getText().toString() : null;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Searches depth first, checking each view before its children, and returns the first
        // match or null.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
