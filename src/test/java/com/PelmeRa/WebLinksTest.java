package com.PelmeRa;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;
import java.util.UUID;

import app.common.AssetCipher;
import app.webview.BrandWebController;
import app.webview.WebViewStack;
import server.StubServer;
import webview.WebViewState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4 (the web links, onPageStarted/onPageFinished) and job 6 (the YBMAndroid interface), in a Home as Android starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WebLinksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("com.PelmeRa", Context.MODE_PRIVATE);
    private ActivityController<Home> controller;
    private Home home;
    private WebView webView;

    @Before
    public void startHome() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        controller = Robolectric.buildActivity(Home.class).setup();
        home = controller.get();
        webView = home.findViewById(R.id.quizHost);
        idle();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void linksOpenWhatTheirCodeSays() throws Exception {
        ShadowActivity shadow = shadowOf(home);
        String scan = "#Intent;action=com.certpia.issue.client.android.SCAN;S.SCAN_FORMATS=QR_CODE;S.CALLER=PELMERA;end";
        String[][] opened = { // link -> [request code] the started intent's uri form (ACTION_VIEW shows no action)
                {"ybmbrandapp://app_preference", "0 #Intent;component=com.PelmeRa/.Setting;B.allowCRM=false;end"},
                {"ybmbrandapp://notipopup?title=T&body=B&url=U&imgUrl=I",
                        "2 #Intent;component=com.PelmeRa/.dialog.dialog_Push;S.imgUrl=I;B.flarelane=true;S.url=U;S.desc=B;S.title=3;S.message=T;B.is_push=true;end"},
                {"ybmbrandapp://openAppBrowser?url=https://www.news.example/a", "https://www.news.example/a"},
                {"ybmbrandapp://openBrowser?url=https://www.news.example/b", "https://www.news.example/b#Intent;launchFlags=0x4000000;end"},
                {"ybmbrandapp://report_validate", scan},
                {"ybmbrandapp://open_certpia", scan},
                {"intent://scan#Intent;package=com.certpia.issue;end", scan},
                {"rtsp://media.example/clip.mp4", "rtsp://media.example/clip.mp4#Intent;type=video/*;end"},
                {"intent://scan/#Intent;scheme=zxing;package=com.google.zxing.client.android;end",
                        "zxing://scan/#Intent;category=android.intent.category.BROWSABLE;package=com.google.zxing.client.android;end"},
                {"https://play.google.com/store/apps/details?id=com.example.app", "market://details?id=com.example.app"},
                {"https://apps.apple.com/kr/app/id123", "https://apps.apple.com/kr/app/id123"},
                {"https://m.youtube.com/watch?v=1", "https://m.youtube.com/watch?v=1#Intent;launchFlags=0x4000000;end"},
                {"https://m.testsite.example/data/guide.pdf", "https://m.testsite.example/data/guide.pdf#Intent;launchFlags=0x4000000;end"},
        };
        for (String[] row : opened) {
            assertTrue(row[0], follow(row[0]));
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(row[0], row[1], (started.requestCode < 0 ? "" : started.requestCode + " ") + started.intent.toUri(0));
        }
        for (String link : new String[]{"https://m.testsite.example/data/guide.pdf", "ybmbrandapp://openBrowser?url=https://m.youtube.com/"}) {
            WebView window = openWindow(); // window.open(link): a window with no history whose page is the link
            window.loadUrl(link);
            assertEquals(View.GONE, webView.getVisibility());
            assertTrue(follow(window, link));
            assertTrue(link.endsWith(shadow.getNextStartedActivityForResult().intent.getDataString()));
            assertEquals(1, WebViewStack.getInstance(null, null).size()); // the window closed, the page under it shows
            assertEquals(View.VISIBLE, webView.getVisibility());
        }

        assertTrue(follow("tel:0212345678"));
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("0212345678", shadowOf(call).getMessage().toString());
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("tel:0212345678#Intent;action=android.intent.action.DIAL;end", shadow.getNextStartedActivityForResult().intent.toUri(0));

        assertTrue(follow("https://m.testsite.example/member/login.php?app_login"));
        assertEquals("https://m.testsite.example/member/login.php?", shadowOf(webView).getLastLoadedUrl());

        assertFalse(follow("https://m.testsite.example/event/list.php"));
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void pushStateAndLogoutLinks() throws Exception {
        String device = UUID.randomUUID().toString(); // the push token PushUpdateTask sends
        prefs.edit().putString("alarm_setting", "000000").putString("token", "tk").putString("user_id", "dXNlcjc=").putString("push_token", device).commit();
        assertTrue(follow("ybmbrandapp://updatepushstate"));
        assertEquals(Set.of("com.pelmera.android", "com.pelmera"), FirebaseMessaging.getInstance().getTopics());
        assertEquals("https://m.testsite.example/event/notification/notification_proc.php", shadowOf(webView).getLastLoadedUrl());
        StubServer server = StubServer.startDefault();
        Page.await(() -> { // PushUpdateTask sent flag 4 on and stored the server's answer
            String[] f = server.flags(device);
            return f != null && f[0].equals("0000110") && f[0].equals(prefs.getString("alarm_setting", "")) ? true : null;
        });

        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(WebViewState.allowedHosts[0], "floatBanner1=keep");
        cookies.setCookie(WebViewState.allowedHosts[0], "PHPSESSID=drop");
        i_2.q(app, false, null);
        assertTrue(follow("https://m.testsite.example/member/logout.php"));
        assertEquals("0", prefs.getString("alarm_setting", "").substring(4, 5));
        assertFalse(prefs.contains("token") || prefs.contains("user_id"));
        assertFalse(i_2.isSubscribed(app));
        assertEquals("floatBanner1=keep", cookies.getCookie(WebViewState.allowedHosts[0]));
        assertSessionCheckLoaded();
    }

    @Test
    public void branchesThatRestOnState() throws Exception {
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertTrue(follow("ybmbrandapp://updatepushstate"));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("기기의 앱 알림 설정을 ON으로 변경 후 참여 가능합니다.", shadowOf(prompt).getMessage().toString());
        assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());
        assertEquals(loaded, shadowOf(webView).getLastLoadedUrl());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("#Intent;action=android.settings.APP_NOTIFICATION_SETTINGS;S.android.provider.extra.APP_PACKAGE=com.PelmeRa;end",
                shadowOf(home).getNextStartedActivity().toUri(0));

        shadowOf(app).checkActivities(true);
        assertTrue(follow("https://m.testsite.example/data/guide.pdf"));
        assertEquals("PDF 파일을 열 수 있는 앱을 찾을 수 없습니다.", ShadowToast.getTextOfLatestToast());
        install("market", "store");
        install("http", "browser");
        assertTrue(follow("ybmbrandapp://open_certpia"));
        assertEquals("market://details?id=com.certpia.issue", shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(follow("intent://scan/#Intent;scheme=zxing;package=com.google.zxing.client.android;end"));
        assertEquals("http://market.android.com/details?id=com.google.zxing.client.android", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void pageStartedAndFinished() throws Exception {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View nav = home.findViewById(R.id.menu_loading_overlay);
        assertEquals(View.VISIBLE, nav.getVisibility());
        client.onPageStarted(webView, "https://www.netportal.example/common/login.asp?ret=1", null);
        idle();
        assertEquals(View.GONE, nav.getVisibility());
        client.onPageStarted(webView, "https://m.testsite.example/book/index.php", null);
        idle();
        assertEquals("3", selectedTab());
        client.onPageStarted(webView, "https://m.testsite.example/receipt/receiptStep2.php", null);
        idle();
        assertEquals("2", selectedTab());

        String url = "https://m.testsite.example/mytest/myExam.php?no=7";
        CookieManager.getInstance().setCookie(url, "YBMBrandAppCookie=" + AssetCipher.encrypt(app, "user7\u0001홍길동"));
        BrandWebController.clearHistoryPending = true;
        client.onPageFinished(webView, url);
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertFalse(BrandWebController.clearHistoryPending);
        assertEquals("m.testsite.example", WebViewState.pageUrl);
        assertEquals("user7", prefs.getString("Login_ID", null));
        assertEquals("홍길동", prefs.getString("Login_NAME", null));
    }

    @Test
    public void javascriptInterface() throws Exception {
        BrandWebController.JsBridge js = (BrandWebController.JsBridge) shadowOf(webView).getJavascriptInterface("YBMAndroid");
        View nav = home.findViewById(R.id.menu_loading_overlay);
        WebViewStack stack = WebViewStack.getInstance(null, null);
        js.hideNaviBar();
        idle();
        assertEquals(View.GONE, nav.getVisibility());
        assertFalse(stack.isEnabled(webView));
        js.showNaviBar();
        idle();
        assertEquals(View.VISIBLE, nav.getVisibility());
        assertTrue(stack.isEnabled(webView));

        String ok = "{\"isOk\":\"1\",\"userid\":\"user7\"}";
        prefs.edit().putString("alarm_setting", "000010").commit();
        js.sendUserData(ok);
        assertEquals("YOUR_FLARELANE_PROJECT_ID", i_2.projectId(app));
        assertEquals("user7", i_2.userId(app));
        assertTrue(i_2.isSubscribed(app));
        assertTrue(allowCrm());
        prefs.edit().putString("alarm_setting", "000000").commit();
        js.sendUserData(ok);
        assertFalse(i_2.isSubscribed(app));
        js.sendUserData(ok.replace('1', '0'));
        assertNull(i_2.userId(app));
        assertFalse(allowCrm());

        webView.loadUrl("https://m.testsite.example/mytest/myExam.php");
        Runnable[] releases = {js::releaseRegiBtn, js::releaseBookBtn, js::releaseNotiBtn};
        for (int i = 0; i < 3; i++) {
            tab(2 + i).setSelected(true);
            releases[i].run();
            idle();
            assertEquals("1", selectedTab());
        }

        prefs.edit().putString("alarm_setting", "100011").putString("token", "tk").putString("user_id", "dXNlcjc=").commit();
        i_2.p(app, "user7");
        CookieManager.getInstance().setCookie("https://m.testsite.example/", "PHPSESSID=s1");
        openWindow();
        assertEquals(2, stack.size());
        js.successWithdrawal();
        idle();
        assertNull(CookieManager.getInstance().getCookie("https://m.testsite.example/"));
        assertEquals("000000", prefs.getString("alarm_setting", null));
        assertFalse(prefs.contains("token") || prefs.contains("user_id"));
        assertNull(i_2.userId(app));
        assertEquals(1, stack.size());
        assertSessionCheckLoaded();
    }

    private void assertSessionCheckLoaded() throws Exception {
        String deviceId = AssetCipher.encrypt(app, "0123456789abcdef");
        assertEquals("https://m.testsite.example/common/checkSession.php?deviceid=" + deviceId, shadowOf(webView).getLastLoadedUrl());
    }

    private boolean follow(String url) {
        return follow(webView, url);
    }

    /** The page in view follows a link: its page client decides. */
    private boolean follow(WebView view, String url) {
        boolean handled = Page.follow(view, url);
        idle();
        return handled;
    }

    private boolean allowCrm() {
        follow("ybmbrandapp://app_preference");
        return shadowOf(home).getNextStartedActivityForResult().intent.getBooleanExtra("allowCRM", false);
    }

    private View tab(int i) {
        int[] ids = {R.id.nav_btn_home, R.id.nav_btn_myexam, R.id.nav_btn_result, R.id.nav_btn_book, R.id.nav_btn_push};
        return ((ViewGroup) home.findViewById(ids[i])).getChildAt(0);
    }

    /** The selected tabs' indexes, e.g. "3". */
    private String selectedTab() {
        String selected = "";
        for (int i = 0; i < 5; i++) if (tab(i).isSelected()) selected += i;
        return selected;
    }

    private WebView openWindow() {
        WebView window = Page.openWindow(webView);
        idle();
        return window;
    }

    private void install(String scheme, String name) {
        ComponentName activity = new ComponentName("com.example." + name, "Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
