/*
 * Robolectric tests for Home's web host. They cover the session URL built at start, the bottom
 * tabs, back handling, OAuth deep links, the camera-gated file chooser, results from Setting,
 * deferred web-link and event loads, pop-up windows stacked over the page, and JavaScript alert
 * and confirm dialogs. start builds Home and caches the activity and its quizHost WebView in
 * fields; each test then drives that WebView's chrome and view clients as a page would. tearDown
 * destroys Home and clears the statics in WebViewState and BrandWebController, together with any
 * provider set by installWebViewProvider, so no test sees another's state. answerPermission is
 * package-visible because AccessHomeTest reuses it.
 */
package com.PelmeRa;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BiFunction;

import app.common.AssetCipher;
import app.common.PrefsUtil;
import app.webview.BrandWebController;
import app.webview.WebViewStack;
import webview.WebViewState;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3 (Home) and job 5 (web windows, JS dialogs, file chooser). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HomeTest {
    /**
     * This is the prefix of the first URL Home loads; the tests append deviceid or token
     * parameters to compare against it.
     */
    private static final String SESSION = "https://portal.example/common/checkSession.php?";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * start overwrites this field, so a test that starts Home twice destroys the first instance
     * itself.
     */
    private ActivityController<Home> controller;
    private Home home;
    /**
     * The main page; pop-up windows are separate WebViews pushed above it.
     */
    private WebView page;

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
        // These statics outlive the activity, so a chooser callback or camera URI from one test
        // would otherwise reach the next.
        WebViewState.filePathCallback = null;
        WebViewState.cameraUri = null;
        BrandWebController.clearHistoryPending = false;
        // Removes the proxy provider so later tests get Robolectric's default WebView behaviour
        // again.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
    }

    @Test
    public void sessionCheckCarriesEncryptedDeviceIdThenToken() throws Exception {
        start(null);
        String url = shadowOf(page).getLastLoadedUrl();
        // With no stored token, the query carries only the encrypted device id.
        assertTrue(url, url.startsWith(SESSION + "deviceid="));
        // Decrypting the parameter with AssetCipher must give back the fixed device id of this
        // test environment.
        assertEquals("0123456789abcdef", AssetCipher.decrypt(app, url.substring((SESSION + "deviceid=").length())));
        // Destroyed before the second start so that start begins from a fresh Home.
        controller.destroy();

        // Once a token is stored, it comes first in the query, and deviceid carries home.deviceKey
        // unchanged.
        PrefsUtil.setStringPref(app, "token", "com.PelmeRa", "tok123");
        start(null);
        assertEquals(SESSION + "token=tok123&deviceid=" + home.deviceKey, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void eachTabLoadsItsPageOrScriptAndMarksItself() {
        start(null);
        // The page on show decides what a tab does: on the portal some tabs run a JavaScript
        // function, while on the test center the same tabs load pages.
        String portal = "https://portal.example/index.php", center = "https://testcenter.example/index.php";
        // The home tab reloads the session URL and marks tab 0.
        tab(portal, R.id.nav_btn_home, 0, SESSION + "deviceid=" + home.deviceKey);
        tab(portal, R.id.nav_btn_result, 2, "javascript:fnOpenBottomSheetReceipt()");
        tab(portal, R.id.nav_btn_myexam, 1, "https://portal.example/mytest/myExam.php");
        tab(portal, R.id.nav_btn_book, 3, "javascript:fnOpenBottomSheetBook()");
        tab(center, R.id.nav_btn_result, 2, "https://testcenter.example/receipt/receiptStep1.php");
        tab(center, R.id.nav_btn_push, 4, "javascript:fnOpenPushNoti(false)");
        tab(center, R.id.nav_btn_book, 3, "https://testcenter.example/book/index.php");
    }

    @Test
    public void backPopsWindowThenGoesBackThenAsksToExit() {
        start(null);
        // Back works in this order: it pops the top window, then goes back in page history, and
        // only then asks to exit.
        WebView window = Page.openWindow(page);
        home.onBackPressed();
        assertEquals(View.GONE, window.getVisibility());
        assertSame(page, top());

        page.loadUrl("https://testcenter.example/receipt/receiptStep1.php");
        // Marks the page as having history, so back calls goBack instead of asking to exit.
        shadowOf(page).setCanGoBack(true);
        home.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        // On this portal URL, back is expected to show the exit question.
        page.loadUrl("https://portal.example/");
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("앱을 종료하시겠습니까?", shadowOf(exit).getMessage().toString());
        // Confirming must finish Home once the main looper has run the click.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void oauthLinkGoesToSplashOnCreateAndLoadsOnNewIntent() {
        // The target URL sits unencoded after url=, and Uri parsing keeps it whole because it
        // contains no further query separators.
        Intent oauth = new Intent(Intent.ACTION_VIEW, Uri.parse("ybmbrandapplogin://oauth?url=https://portal.example/after"));
        start(oauth);
        // Delivered at creation, the link sends Home to Splash and finishes it.
        assertEquals(Splash.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        controller.destroy();

        start(null);
        // Delivered to a running Home, the same link loads its url in the page.
        controller.newIntent(oauth);
        assertEquals("https://portal.example/after", shadowOf(page).getLastLoadedUrl());
        // The url's host is outside the app's sites, so nothing loads and the last URL stays the
        // previous one.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ybmbrandapplogin://oauth?url=https://www.other.test/after")));
        assertEquals("https://portal.example/after", shadowOf(page).getLastLoadedUrl()); // not one of the app's sites
    }

    @Test
    public void fileChooserAsksCameraAndDenialAnswersNull() {
        start(null);
        // got starts as a non-null sentinel, so a null answer from the chooser can be told apart
        // from no answer at all.
        Uri[][] got = {{Uri.EMPTY}};
        ValueCallback<Uri[]> callback = v -> got[0] = v;
        // Returning true claims the request, and the camera permission is asked for under code
        // 2000.
        assertTrue(chrome(page).onShowFileChooser(page, callback, null));
        answerPermission(home, 2000, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        assertNull(got[0]);

        got[0] = new Uri[]{Uri.EMPTY};
        // With the rationale flag set, this second request is expected to answer null at once and
        // open the app's settings screen.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true); // denied before
        chrome(page).onShowFileChooser(page, callback, null);
        assertNull(got[0]);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void grantedCameraOpensChooserWhosePickOrCancelReachesThePage() {
        start(null);
        // Needed before the chooser result: the framework turns the picked intent into Uri[]
        // through this proxy provider.
        installWebViewProvider();
        Uri[][] got = {{Uri.EMPTY}};
        ValueCallback<Uri[]> callback = v -> got[0] = v;
        chrome(page).onShowFileChooser(page, callback, null);
        answerPermission(home, 2000, Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        // After the grant, the chooser is started for a result; it wraps an open-document intent
        // and offers camera capture as an initial intent.
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(2004, chooser.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked content URI comes back through the proxy's parseFileChooserResult as a
        // one-element array.
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got[0]);

        got[0] = new Uri[]{Uri.EMPTY};
        chrome(page).onShowFileChooser(page, callback, null); // permission held: the chooser at once
        // A cancelled chooser must answer null so the page's file input is released.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
    }

    @Test
    public void settingResultsLoginLogoutCrmAndPlainBack() {
        start(null);
        // Following this scheme link starts Setting for a result.
        Page.follow(page, "ybmbrandapp://app_preference");
        Intent setting = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Setting.class.getName(), setting.getComponent().getClassName());

        // A window is opened first to show that a Login result collapses the stack back to the
        // main page before loading.
        WebView window = Page.openWindow(page);
        shadowOf(home).receiveResult(setting, Activity.RESULT_OK, new Intent().putExtra("Login", "https://portal.example/login"));
        assertSame(page, top());
        assertEquals(View.GONE, window.getVisibility());
        assertEquals("https://portal.example/login", shadowOf(page).getLastLoadedUrl());

        // Logout clears the history and reloads the session URL without a token.
        shadowOf(home).receiveResult(setting, Activity.RESULT_OK, new Intent().putExtra("Logout", "1"));
        assertTrue(shadowOf(page).wasClearHistoryCalled());
        assertEquals(SESSION + "deviceid=" + home.deviceKey, shadowOf(page).getLastLoadedUrl());

        // A crm URL is loaded as it is given.
        shadowOf(home).receiveResult(setting, Activity.RESULT_OK, new Intent().putExtra("crm", "https://portal.example/crm"));
        assertEquals("https://portal.example/crm", shadowOf(page).getLastLoadedUrl());

        // A non-OK result reloads the current page exactly once.
        shadowOf(home).receiveResult(setting, Activity.RESULT_CANCELED, null);
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    @Test
    public void webLinkAndEventUrlLoadOnceTheFirstPageFinishes() {
        // Each case pairs a start intent with the URL expected after the first page finishes,
        // where null means nothing further loads. For example, title 2 leads to the score list.
        Object[][] cases = {{new Intent().putExtra("is_web_link", true).putExtra("title", "1"), "https://testcenter.example/receipt/receiptStep1.php"},
                {new Intent().putExtra("is_web_link", true).putExtra("title", "2"), "https://testcenter.example/result/scoreList.php"},
                {new Intent().putExtra("eventUrl", "https://portal.example/event/1.php"), "https://portal.example/event/1.php"},
                {new Intent().putExtra("eventUrl", "https://www.other.test/event/1.php"), null}}; // not one of the app's sites
        for (Object[] c : cases) {
            // Each case needs a fresh Home, so the previous one is destroyed first.
            if (controller != null) controller.destroy();
            start((Intent) c[0]);
            String first = shadowOf(page).getLastLoadedUrl();
            assertTrue(first, first.startsWith(SESSION));
            // The extra load waits for the session page's onPageFinished, which the test calls by
            // hand.
            shadowOf(page).getWebViewClient().onPageFinished(page, first);
            // In the null case, the last URL must still be the session URL.
            assertEquals(c[1] != null ? c[1] : first, shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void windowOpenStacksAndWindowClosePops() {
        start(null);
        WebView window = Page.openWindow(page);
        assertSame(window, top());
        // The new window shares the page's parent and becomes the top of the stack.
        assertSame(page.getParent(), window.getParent());
        for (WebView w : new WebView[]{page, window}) { // no file-URL reach and no http parts in an https page
            WebSettings settings = w.getSettings();
            assertFalse(settings.getAllowUniversalAccessFromFileURLs() || settings.getAllowFileAccessFromFileURLs());
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        }
        idleFor(1000); // tab_in ends: the page below is hidden
        assertEquals(View.GONE, page.getVisibility());

        // Closing makes the page visible again at once, while removing the window waits for the
        // exit animation.
        chrome(window).onCloseWindow(window);
        assertEquals(View.VISIBLE, page.getVisibility());
        idleFor(1000); // tab_out ends: the window is popped
        assertSame(page, top());
        // Once popped, the window is detached from its parent and destroyed.
        assertNull(window.getParent());
        assertTrue(shadowOf(window).wasDestroyCalled());
    }

    @Test
    public void jsAlertAndConfirmAreAnsweredByTheirButtons() {
        start(null);
        int[] confirmed = {0};
        // All three results share one counter, which is expected to reach 1 after the alert's OK
        // and 2 after the positive confirm.
        JsResult alert = new JsResult(r -> confirmed[0]++), no = new JsResult(r -> confirmed[0]++), yes = new JsResult(r -> confirmed[0]++);
        assertTrue(chrome(page).onJsAlert(page, "https://portal.example/", "hello", alert));
        clickLatest("hello", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, confirmed[0]);
        assertTrue(chrome(page).onJsConfirm(page, "https://portal.example/", "sure?", no));
        clickLatest("sure?", DialogInterface.BUTTON_NEGATIVE);
        // The negative button must cancel the result rather than confirm it.
        assertTrue(shadowOf(no).wasCancelled()); // Robolectric records cancel() instead of answering
        chrome(page).onJsConfirm(page, "https://portal.example/", "sure?", yes);
        clickLatest("sure?", DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, confirmed[0]);
    }

    private void start(Intent intent) {
        // A given intent is retargeted to Home; with null, Robolectric builds its default launch
        // intent.
        controller = Robolectric.buildActivity(Home.class, intent == null ? null : intent.setClass(app, Home.class)).setup();
        home = controller.get();
        page = home.findViewById(R.id.quizHost);
        // Drains the main looper so the first load and any posted work are done before the
        // assertions run.
        idle();
    }

    /**
     * Loads the shown page first because the tab's action depends on it. It then checks the loaded
     * URL and that only the tab at index has both of its child views selected.
     */
    private void tab(String shown, int tabId, int index, String expected) {
        page.loadUrl(shown);
        home.findViewById(tabId).performClick();
        idleFor(100);
        assertEquals(expected, shadowOf(page).getLastLoadedUrl());
        // The bar is the home button's parent, and each of its five children is a tab group whose
        // first two children are checked.
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.nav_btn_home).getParent();
        for (int i = 0; i < 5; i++) {
            ViewGroup tab = (ViewGroup) bar.getChildAt(i);
            // The message names the expected URL and the tab, so a failing tab can be identified.
            assertEquals(expected + " tab " + i, i == index, tab.getChildAt(0).isSelected() && tab.getChildAt(1).isSelected());
        }
    }

    private WebView top() {
        // Reads the top of the shared WebViewStack that Home pushes windows onto.
        return WebViewStack.getInstance(null, null).top();
    }

    private static WebChromeClient chrome(WebView view) {
        return shadowOf(view).getWebChromeClient();
    }

    /** The device's WebView provider (the host's part): FileChooserParams.parseResult asks it for the picked uri. */
    private static void installWebViewProvider() {
        // Answers parseFileChooserResult with the intent's data as a one-element array only for
        // RESULT_OK with data; any other case, or any other method, gets null.
        Object statics = proxy(WebViewFactoryProvider.Statics.class, (method, args) -> method.equals("parseFileChooserResult")
                && (int) args[0] == Activity.RESULT_OK && ((Intent) args[1]).getData() != null ? new Uri[]{((Intent) args[1]).getData()} : null);
        // Set as WebViewFactory's cached provider so that framework calls to getStatics reach the
        // proxy above.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance",
                proxy(WebViewFactoryProvider.class, (method, args) -> method.equals("getStatics") ? statics : null));
    }

    private static Object proxy(Class<?> type, BiFunction<String, Object[], Object> answer) {
        // Each call on the proxy is answered by answer, given the method's name and arguments.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> answer.apply(m.getName(), args));
    }

    /** The system's answer to the screen's permission request, delivered as Android delivers it. */
    static void answerPermission(Activity activity, int requestCode, String permission, int answer) {
        // The last result-started intent must be the permission request, with this code and
        // exactly this one permission.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, ask.requestCode);
        assertArrayEquals(new String[]{permission}, ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // A grant is recorded on the application before the result arrives, so later permission
        // checks agree with the answer.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // The result carries parallel names and results arrays, the way the system request
        // activity returns them.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                new String[]{permission}).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer}));
    }

    private static void clickLatest(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Matching the message first makes the wrong dialog fail here instead of being clicked.
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Runs the work the click posted.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) { // also runs postOnAnimation and view animations
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
