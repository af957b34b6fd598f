/*
 * Drives the app's embedded web browser: it maps page URLs to bottom-tab states, intercepts
 * navigation, manages pop-up windows as a stack of WebViews, and exposes native calls to page
 * scripts. The activity supplies a ViewHost for UI changes and a shared WebViewStack, and obtains
 * the page client, chrome client and script bridge through the lazy getters. Page loads pass
 * through shouldOverrideUrlLoading into handleUrlLoading, which either starts an external intent,
 * runs an app action, or lets the WebView load the page. Login state moves between the app's
 * preference file, cookies, and the session-check URL that logout and withdrawal reload.
 */
package app.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.PelmeRa.Home;
import com.PelmeRa.R;
import com.PelmeRa.Setting;
import com.PelmeRa.dialog.dialog_Push;
import com.PelmeRa.etc.Value;
import com.flarelane.i_2;
import com.google.firebase.messaging.FirebaseMessaging;

import push.PushBridge;
import app.common.AssetCipher;
import app.common.PrefsUtil;
import app.push.PushUpdateTask;
import app.push.VersionChecker;
import webview.WebViewState;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView 동작, 쿠키, URL 스킴, JS 인터페이스를 담당.
 */
public class BrandWebController {

    /**
     * Callbacks into the hosting screen; every UI change outside the WebViews themselves goes
     * through this interface, so the controller never touches the activity's views directly.
     */
    public interface ViewHost {
        void showPage(int pageCode);
        void setMenuState(int screenState);
        void setNavVisible(boolean visible);
        boolean openFileChooser();
        void goBackOrExit();
    }

    /**
     * Shared stack of WebViews, one per open window; index getTopIndex() is the visible one and
     * pop-ups are pushed on top of it.
     */
    WebViewStack tabs;
    private ViewHost host;
    /**
     * Created lazily by getPageClient, so every caller of that getter gets this same instance.
     */
    private BrandWebViewClient pageClient = null;
    private BrandChromeClient chromeClient = null;
    private JsBridge jsBridge = null;
    /**
     * Set from the page's user data in JsBridge.sendUserData and passed to the settings screen by
     * openAppSettings; it stays false until a page reports an accepted user.
     */
    private boolean allowCrm = false;
    /**
     * Static, so it is shared by every page client: the next page to finish loading in any WebView
     * clears that view's history and resets the flag.
     */
    public static boolean clearHistoryPending = false;

    /**
     * Stores references only; the clients and bridge are built later on first request so they
     * receive a Context.
     */
    public BrandWebController(ViewHost host, WebViewStack tabs) {
        this.host = host;
        this.tabs = tabs;
    }

    // region 내부 유틸
    private void updateNavigation(String url) {
        if (url.equals("https://m.testsite.example/") || url.equals("https://m.testsite.example/index.php")) {
            host.showPage(WebViewState.TAB_HOME);
        } else if (url.contains("/mytest/myExam.php")
                || url.contains("/mytest/myBenefit.php")
                || url.contains("/mytest/myJobAgree.php")
                || url.contains("/mytest/myProfile.php")
                || url.contains("/mytest/myRename.php")) {
            host.showPage(WebViewState.TAB_MYEXAM);
        } else if (url.contains("/receipt/receiptStep1.php")
                || url.contains("/receipt/receiptStep2.php")
                || url.contains("/receipt/receiptComplete.php")) {
            host.showPage(WebViewState.TAB_RECEIPT);
        } else if (url.contains("/book/index.php")) {
            host.showPage(WebViewState.TAB_BOOK);
        } else {
            // Unlike the branches above, unmatched URLs only reset the menu state instead of
            // showing a page.
            host.setMenuState(WebViewState.TAB_NONE);
        }
    }

    /**
     * Hosts compared here are opened outside the app by handleUrlLoading; matching is exact, so a
     * subdomain not listed (for example "shop.m.yes24.com") is not allowed, while two entries
     * compare the full URL string, query included.
     */
    private boolean isAllowedHost(Uri uri) {
        String h = uri.getHost();
        return h.equals("www.lessons.example") || h.equals("www.livecast.example") || h.equals("m.lessons.example")
                || h.equals("testprep.classroom.example") || h.equals("english.classroom.example") || h.equals("japanese.classroom.example")
                || h.equals("m.testprep.classroom.example") || h.equals("m.english.classroom.example") || h.equals("m.japanese.classroom.example")
                || h.equals("chinese.classroom.example") || h.equals("voice.classroom.example") || h.equals("www.itcourse.example")
                || h.equals("m.chinese.classroom.example") || h.equals("m.voice.classroom.example")
                || h.equals("testblog.blog.example") || h.equals("www.testblog.example")
                || h.equals("www.yes24.com") || h.equals("m.yes24.com")
                || h.equals("www.group-corp.example") || h.equals("www.group-family.example")
                || h.equals("m.youtube.com") || h.equals("www.youtube.com") || h.equals("youtube.com")
                || h.equals("www.kyobobook.co.kr") || h.equals("mobile.kyobobook.co.kr") || h.equals("product.kyobobook.co.kr")
                || h.equals("ipexam.netportal.example") || h.equals("ipscore.testsite.example") || h.equals("ipresult.langtest.example")
                || h.equals("www.gov.kr") || h.equals("www.kopico.go.kr")
                || h.equals("privacy.kisa.or.kr") || h.equals("www.spo.go.kr") || h.equals("ecrm.police.go.kr")
                || h.equals("www.epost.go.kr") || h.equals("m.epost.go.kr")
                || uri.toString().equals("http://www.netportal.example/footer/ibkBank.htm")
                || uri.toString().equals("https://www.ftc.go.kr/bizCommPop.do?wrkr_no=2208189608")
                || h.equals("www.aicenter.example");
    }

    /**
     * Wipes every cookie except coupon-popup and floating-banner cookies, so closed banners stay
     * closed after logout; cookies are read per entry in WebViewState.allowedHosts before anything
     * is removed.
     */
    private void clearCookiesExceptBanners(CookieManager cookieManager) {
        List<String[]> saved = new ArrayList<>();
        for (String url : WebViewState.allowedHosts) {
            String cookie = cookieManager.getCookie(url);
            if (cookie != null) {
                for (String c : cookie.split(";")) {
                    // A cookie pair such as " floatBanner3=Y" yields the trimmed name
                    // "floatBanner3", which matches the startsWith test and is kept with its
                    // original text.
                    String name = c.split("=")[0].trim();
                    if (name.equals("cookieCouponMsgPop") || name.startsWith("floatBanner") || name.startsWith("tfloatBanner")) {
                        saved.add(new String[]{url, c});
                    }
                }
            }
        }
        // Removal must come after the loop above, since the saved pairs are taken from the cookies
        // being deleted.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
        // Each kept pair is written back under the same URL it was read from, so a banner cookie
        // returns only to its own host.
        for (int i = 0; i < saved.size(); i++) {
            cookieManager.setCookie(saved.get(i)[0], saved.get(i)[1]);
        }
    }
    // endregion

    // region 외부 API
    public JsBridge getJsBridge(Context context, WebView wv) {
        // The first call fixes the context and WebView; later calls return the same bridge
        // whatever arguments they pass.
        if (jsBridge == null) jsBridge = new JsBridge(context, wv);
        return jsBridge;
    }

    public BrandChromeClient getChromeClient(Context context) {
        if (chromeClient == null) chromeClient = new BrandChromeClient(context);
        return chromeClient;
    }

    public BrandWebViewClient getPageClient(Context context) {
        if (pageClient == null) pageClient = new BrandWebViewClient(context);
        return pageClient;
    }

    /**
     * Logs the user out on the app side: turns off two alarm flags, tells the push server, drops
     * the stored token and user id, closes all pop-up windows and reloads the session check with
     * an encrypted device ID.
     */
    public void logout(Context ctx) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String alarmSetting = PrefsUtil.getPref(ctx, "alarm_setting", "com.PelmeRa", "000000");
        StringBuilder nextSetting = new StringBuilder(alarmSetting);
        // Positions 4 and 5 of the alarm string are the flags cleared at logout, e.g. "010111"
        // becomes "010100"; the stored string must have at least six characters or setCharAt
        // throws.
        nextSetting.setCharAt(4, '0');
        nextSetting.setCharAt(5, '0');
        PrefsUtil.setStringPref(ctx, "alarm_setting", "com.PelmeRa", nextSetting.toString());

        // Sends the updated flag string to the server before the local token is removed below.
        new PushUpdateTask(ctx, nextSetting.toString(), "N").execute();
        i_2.t(ctx, null);
        PrefsUtil.removePref(ctx, "com.PelmeRa", "token");
        PrefsUtil.removePref(ctx, "com.PelmeRa", "user_id");
        // After destroyAll the top of the stack is the remaining base view, which is cleared, made
        // visible and reused for the session check.
        tabs.destroyAll(host);
        tabs.top().clearHistory();
        tabs.top().setVisibility(View.VISIBLE);
        // Any encryption failure propagates out of logout, unlike JsBridge.clearSession which
        // falls back to an empty ID.
        String deviceId = AssetCipher.encrypt(ctx, Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
        tabs.top().loadUrl("https://m.testsite.example/common/checkSession.php?deviceid=" + deviceId);
    }
    // endregion

    // region WebViewClient
    public class BrandWebViewClient extends WebViewClient {
        Context context;
        CookieManager cookieManager;
        /**
         * Holds at most one URL to load after the current page finishes; a second setPendingUrl
         * before that replaces the first.
         */
        private String pendingUrl = "";

        // region 내부 헬퍼
        private boolean isPushEnabled() {
            // Both the app-wide switch and the app's notification channel must be on; when either
            // is off the user is offered the notification settings screen and false is returned.
            boolean ok = NotificationManagerCompat.from(context).areNotificationsEnabled() && isChannelEnabled();
            if (!ok) showConfirmPushSettings();
            return ok;
        }

        private boolean isChannelEnabled() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "MileNix";
                // On API 26 and later a channel with importance NONE counts as blocked even if app
                // notifications are enabled.
                return !TextUtils.isEmpty(channelId) && ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(channelId).getImportance() != NotificationManager.IMPORTANCE_NONE;
            } else {
                return NotificationManagerCompat.from(context).areNotificationsEnabled();
            }
        }

        /**
         * Non-cancelable, so the user must press one of the two buttons; a null listener simply
         * closes the dialog.
         */
        private void showConfirm(String msg, String ok, DialogInterface.OnClickListener onOk, String no, DialogInterface.OnClickListener onNo) {
            new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog)).setCancelable(false).setMessage(msg).setPositiveButton(ok, onOk).setNegativeButton(no, onNo).show();
        }

        /**
         * Restores the bottom navigation to the state the page last requested for this specific
         * view through showNaviBar or hideNaviBar.
         */
        private void revealWebView(WebView webView) {
            webView.setVisibility(View.VISIBLE);
            host.setNavVisible(tabs.isEnabled(webView));
        }

        private void revealCurrentWebView() {
            WebView webView = tabs.getView(tabs.getTopIndex());
            // The 500 ms delay lets the stack settle after a pop before the new top view is shown.
            webView.postDelayed(() -> revealWebView(webView), 500);
        }

        /**
         * Runs on a background thread because it does network I/O; the HEAD request uses the
         * page's user agent so the server answers as it would to the WebView.
         */
        private void fetchTokenHeaders(String url, String userAgent) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("HEAD");
                connection.setRequestProperty("User-Agent", userAgent);
                // Redirects are not followed, so the headers read are those of the first response,
                // where the server places the token.
                connection.setInstanceFollowRedirects(false);

                // getHeaderField connects implicitly; token and user id are saved only when a
                // token header is present, otherwise stored values are left unchanged.
                if (connection.getHeaderField("token") != null) {
                    PrefsUtil.setStringPref(context, "token", "com.PelmeRa", connection.getHeaderField("token"));
                    PrefsUtil.setStringPref(context, "user_id", "com.PelmeRa", connection.getHeaderField("userid"));
                }
                connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void showWebView(WebView webView) {
            webView.setVisibility(View.VISIBLE);
            host.setNavVisible(tabs.isEnabled(webView));
        }

        private void showCurrentWebView() {
            WebView webView = tabs.getView(tabs.getTopIndex());
            webView.postDelayed(() -> showWebView(webView), 500);
        }

        /**
         * Invoked from the confirm button of the tel: dialog; ACTION_DIAL opens the dialer with
         * the number filled in rather than placing the call.
         */
        private void dialPhone(String tel, DialogInterface dialog, int which) {
            dialog.dismiss();
            // Devices without telephony get an explanatory alert instead of an intent that no app
            // could handle.
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
                context.startActivity(callIntent);
            } else {
                showAlert("전화연결을 지원하지 않는 기기입니다. 다른 기기를 이용해주세요.", null);
            }
        }

        /**
         * Opens this app's notification settings; any failure to start the screen is only logged,
         * leaving the user on the current page.
         */
        private void openNotificationSettings(DialogInterface dialog, int which) {
            try {
                Intent i;
                // API 26 and later use the official package extra; older versions use the
                // "app_package" and "app_uid" extras.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    i = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    i.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                } else {
                    i = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    i.putExtra("app_package", context.getPackageName());
                    i.putExtra("app_uid", context.getApplicationInfo().uid);
                }
                context.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 직접 처리한 URL이면 true, WebView에 로딩을 맡기면 false
        private boolean handleUrlLoading(WebView view, String url) {
            // Non-web schemes are always handled here and return true; web URLs return false only
            // when no special rule applies or an exception occurs.
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();

            if (!scheme.equals("https") && !scheme.equals("http")) {
                if (scheme.equals("ybmbrandapp")) {
                    // Each host of the app's custom scheme names one native action; a host not
                    // listed below falls through to return true, so nothing is loaded.
                    switch (uri.getHost()) {
                        case "app_preference":
                            openAppSettings();
                            break;
                        case "updatepushstate":
                            // The notification-processing page loads only when notifications are
                            // enabled; otherwise the settings prompt from isPushEnabled is the
                            // only effect.
                            if (isPushEnabled()) {
                                // Topic subscription and the flag update happen once, when flag 4
                                // is not already '1'; the page below loads either way.
                                if (PrefsUtil.getPref(context, "alarm_setting", "com.PelmeRa", "000000").charAt(4) != '1') {
                                    FirebaseMessaging.getInstance().subscribeToTopic("com.pelmera.android");
                                    FirebaseMessaging.getInstance().subscribeToTopic("com.pelmera");
                                    setAlarmFlag(4, "1");
                                }
                                view.loadUrl("https://m.testsite.example/event/notification/notification_proc.php");
                            }
                            break;
                        case "versioncheck":
                            // The handler is bound to the calling thread's looper so the reply can
                            // touch the WebView; message code 0 calls the page's
                            // versioncheck(true), any other code versioncheck(false).
                            VersionChecker checker = new VersionChecker(context, new Handler(Looper.myLooper()) {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    if (msg.what == 0) view.loadUrl("javascript:versioncheck(true)");
                                    else view.loadUrl("javascript:versioncheck(false)");
                                }
                            });
                            checker.start();
                            break;
                        case "openAppBrowser":
                            String browserUrl = uri.toString().replace("ybmbrandapp://openAppBrowser?url=", "");
                            androidx.browser.customtabs.CustomTabsIntent customTabsIntent = new androidx.browser.customtabs.CustomTabsIntent.Builder().build();
                            try {
                                customTabsIntent.launchUrl(context, Uri.parse(browserUrl));
                            } catch (ActivityNotFoundException e) {
                                // Without an app able to show a custom tab, the same target is
                                // retried through the openBrowser action, which uses a plain VIEW
                                // intent.
                                handleUrlLoading(view, "ybmbrandapp://openBrowser?url=" + browserUrl);
                            }
                            break;
                        case "openBrowser":
                            String targetUrl = uri.toString().replace("ybmbrandapp://openBrowser?url=", "");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            // When this view was opened just for this link (it has no history and
                            // shows this URL), it is removed from the stack and the view beneath
                            // it is shown.
                            if (!view.canGoBack() && view.getUrl().equals(url)) {
                                if (tabs.getViews().contains(view)) tabs.pop(host, view);
                                else tabs.pop(host, tabs.top());
                                ((Activity) context).runOnUiThread(() -> showCurrentWebView());
                            }
                            break;
                        case "notipopup":
                            // Builds a push-style popup from the query parameters title, body, url
                            // and imgUrl; the result comes back to the activity under
                            // REQUEST_PUSH.
                            Intent notipopupintent = new Intent(context, dialog_Push.class);
                            notipopupintent.putExtra("flarelane", true);
                            notipopupintent.putExtra("is_push", true);
                            notipopupintent.putExtra("title", "3");
                            notipopupintent.putExtra("message", uri.getQueryParameter("title"));
                            notipopupintent.putExtra("desc", uri.getQueryParameter("body"));
                            notipopupintent.putExtra("url", uri.getQueryParameter("url"));
                            notipopupintent.putExtra("imgUrl", uri.getQueryParameter("imgUrl"));
                            ((Activity) context).startActivityForResult(notipopupintent, Value.REQUEST_PUSH);
                            break;
                        case "report_validate":
                        case "open_certpia":
                            // Launches an external QR scanner by its action name; if that fails,
                            // its store page is opened, first through the market scheme and then
                            // through the web store.
                            try {
                                Intent collectorIntent = new Intent("com.certpia.issue.client.android.SCAN");
                                collectorIntent.putExtra("SCAN_FORMATS", "QR_CODE");
                                collectorIntent.putExtra("CALLER", "PELMERA");
                                context.startActivity(collectorIntent);
                            } catch (Exception e) {
                                try {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.certpia.issue")));
                                } catch (ActivityNotFoundException ex) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.certpia.issue")));
                                }
                            }
                            break;
                    }
                } else if (url.contains("com.certpia.issue")) {
                    try {
                        Intent collectorIntent = new Intent("com.certpia.issue.client.android.SCAN");
                        collectorIntent.putExtra("SCAN_FORMATS", "QR_CODE");
                        collectorIntent.putExtra("CALLER", "PELMERA");
                        context.startActivity(collectorIntent);
                    } catch (Exception e) {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.certpia.issue")));
                        } catch (ActivityNotFoundException ex) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.certpia.issue")));
                        }
                    }
                } else if (url.contains("mp4")) {
                    Intent videoIntent = new Intent(android.content.Intent.ACTION_VIEW);
                    videoIntent.setDataAndType(Uri.parse(url), "video/*");
                    context.startActivity(videoIntent);
                } else if (scheme.equals("tel")) {
                    // The dialog shows the number without the "tel:" prefix, e.g. "tel:0212345678"
                    // shows "0212345678", while dialing uses the full URL.
                    showConfirm(url.replace("tel:", ""), "전화연결", (dialog, which) -> dialPhone(url, dialog, which), "취소", null);
                } else {
                    try {
                        // Other schemes are treated as intent URIs; clearing component and
                        // selector and adding BROWSABLE limits the launch to activities that
                        // accept links.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        String[] parts = url.split(";");
                        for (String part : parts) {
                            if (part.startsWith("package=")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("http://market.android.com/details?id=" + part.replace("package=", "")));
                                context.startActivity(intent);
                                return true;
                            }
                        }
                        // Returned even when no package part exists, so a failed intent URI is
                        // never loaded in the WebView.
                        return true;
                    }
                }
            } else {
                String urlHost = uri.getHost();
                // Store web links are rewritten to a market URI carrying the same id parameter so
                // a store app can handle them.
                if (urlHost.equals("play.google.com")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + uri.getQueryParameter("id")));
                    context.startActivity(intent);
                } else if (urlHost.equals("apps.apple.com")) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                } else if (isAllowedHost(uri)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    if (!view.canGoBack() && view.getUrl().equals(url)) {
                        if (tabs.getViews().contains(view)) tabs.pop(host, view);
                        else tabs.pop(host, tabs.top());
                        ((Activity) context).runOnUiThread(() -> revealCurrentWebView());
                    }
                } else {
                    // Visiting the own site's login path also fetches the token headers in
                    // parallel; the WebView still loads the page since this branch does not return
                    // early.
                    if (uri.getPath().contains("/YBMSisacom.php") && Home.isOwnSite(url)) {
                        String userAgent = view.getSettings().getUserAgentString();
                        new Thread(() -> fetchTokenHeaders(url, userAgent)).start();
                    }

                    try {
                        // The URL-encoded "app_login" marker is stripped and the rest reloaded in
                        // the same view, e.g. "…/a.php?app_login" becomes "…/a.php?".
                        if (url.contains(URLEncoder.encode("app_login", "utf-8"))) {
                            view.loadUrl(url.replace(URLEncoder.encode("app_login", "utf-8"), ""));
                        } else if (url.contains("logout.php")) {
                            logout(context);
                            clearCookiesExceptBanners(cookieManager);
                        } else if (url.contains(".pdf")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, "PDF 파일을 열 수 있는 앱을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
                            }
                            // After handing a PDF to another app, a pop-up that has no history of
                            // its own is closed by the host so an empty window is not left behind.
                            if (!view.canGoBack() && tabs.size() > 1) host.goBackOrExit();
                        } else return false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure in the branches above falls back to letting the WebView load
                        // the URL normally.
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Single-button, non-cancelable alert; a null listener just closes it.
         */
        private void showAlert(String msg, DialogInterface.OnClickListener onOk) {
            new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog)).setCancelable(false).setMessage(msg).setPositiveButton("확인", onOk).show();
        }

        /**
         * Built on the plain context rather than the Holo wrapper, and skipped when the activity
         * is finishing so no window is shown for a closing screen.
         */
        private void showConfirmPushSettings() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false).setMessage("기기의 앱 알림 설정을 ON으로 변경 후 참여 가능합니다.").setPositiveButton("확인", (dialog, which) -> openNotificationSettings(dialog, which)).setNegativeButton("취소", null);
            if (!((Activity) context).isFinishing()) builder.show();
        }

        /**
         * The settings screen receives the current allowCrm value and reports back under
         * REQUEST_SETTING.
         */
        private void openAppSettings() {
            Intent intent = new Intent(context, Setting.class);
            intent.putExtra("allowCRM", allowCrm);
            ((Activity) context).startActivityForResult(intent, Value.REQUEST_SETTING);
        }
        // endregion

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Consumes the static flag on the first finished page, so only that one view's history
            // is cleared.
            if (view != null && clearHistoryPending) {
                view.clearHistory();
                clearHistoryPending = false;
            }
            // Persists cookies to storage after every page so session cookies survive process
            // death.
            WebViewState.filePath = url;
            cookieManager.flush();
            String loadedDomain = Uri.parse(url).getHost();
            String lastPath = Uri.parse(url).getPath();
            String query = Uri.parse(url).getQuery();

            WebViewState.pageUrl = TextUtils.isEmpty(loadedDomain) ? "" : loadedDomain;
            WebViewState.lastUrl = TextUtils.isEmpty(lastPath) || lastPath.equals("/") ? "" : lastPath;
            if (!TextUtils.isEmpty(query)) WebViewState.lastUrl += "?" + query;

            // Scans the page's cookies for the login cookie; its value is decrypted into fields
            // separated by character code 1, the first saved as the login ID and the second as the
            // display name.
            if (cookieManager.getCookie(url) != null) {
                for (String c : cookieManager.getCookie(url).split(";")) {
                    if (c.contains("YBMBrandAppCookie")) {
                        try {
                            String decryptTxt = AssetCipher.decrypt(context, c.split("=")[1]);
                            // A decrypted value with fewer than two fields throws, which the catch
                            // below only logs, leaving stored names unchanged.
                            String[] userNames = decryptTxt.split(Character.toString((char) 1));
                            PrefsUtil.setStringPref(context, "Login_ID", "com.PelmeRa", userNames[0]);
                            PrefsUtil.setStringPref(context, "Login_NAME", "com.PelmeRa", userNames[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Loading the queued URL only after a page finishes avoids it being replaced by the
            // load already in progress; the queue is cleared after one use.
            if (!pendingUrl.isEmpty()) {
                if (view != null) view.loadUrl(pendingUrl);
                pendingUrl = "";
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Login, join, account-recovery, certification and terms pages hide the bottom
            // navigation while they are open.
            if ((url.contains("https://www.netportal.example/common/login.asp"))
                    || url.contains("https://member.netportal.example/join/join_step1.jsp")
                    || url.contains("https://member.netportal.example/join/find_userid.jsp")
                    || url.contains("https://member.netportal.example/join/find_pw.jsp")
                    || url.contains("https://member.netportal.example/join/myinfo_pw.jsp")
                    || url.contains("https://certify.netportal.example") || url.contains("popCenterMap.php")
                    || url.contains("http://member.netportal.example/join/terms/exam_agree.html") || url.contains("http://member.netportal.example/join/terms/exam_indiv.html")) {
                host.setNavVisible(false);
            }
            // Runs after the hide check, so a matching URL can still select a tab for the menu.
            updateNavigation(url);
        }

        /**
         * Queues a URL for onPageFinished.
         */
        public void setPendingUrl(String url) {
            pendingUrl = url;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Null inputs or an empty URL go to the default behavior instead of the app's routing.
            if (view == null || request == null) return super.shouldOverrideUrlLoading(view, request);
            String url = request.getUrl().toString();
            if (TextUtils.isEmpty(url)) return super.shouldOverrideUrlLoading(view, request);
            return handleUrlLoading(view, url);
        }

        /**
         * Replaces one character of the stored alarm string with value and sends the result to the
         * push server; position 4 then decides the tail appended after the first five characters,
         * "00" for '0' and "10" for '1'.
         */
        public void setAlarmFlag(int index, String value) {
            try {
                String current = PrefsUtil.getPref(context, "alarm_setting", "com.PelmeRa", "000000");
                // With index 4 and stored "000000", before is "0000", after is "0", and the
                // replaced string is "000010" before the tail rule.
                String before = index == 0 ? "" : current.substring(0, index);
                String after = index == current.length() - 1 ? "" : current.substring(index + 1);
                String alarmSet = before + value + after;

                if (alarmSet.substring(4, 5).equalsIgnoreCase("0")) {
                    alarmSet = alarmSet.substring(0, 5) + "00";
                } else if (alarmSet.substring(4, 5).equalsIgnoreCase("1")) {
                    alarmSet = alarmSet.substring(0, 5) + "10";
                }
                // Errors from reading or slicing the string, such as a stored value shorter than
                // five characters, end in the generic web error alert.
                new PushUpdateTask(context, alarmSet, "N").execute();
            } catch (Exception e) {
                e.printStackTrace();
                showAlert(context.getResources().getString(R.string.err_webview), null);
            }
        }

        /**
         * Private, so instances come from getPageClient or from onCreateWindow in this same outer
         * class.
         */
        private BrandWebViewClient(Context ctx) {
            this.context = ctx;
            cookieManager = CookieManager.getInstance();
        }
    }
    // endregion

    // region WebChromeClient
    public class BrandChromeClient extends WebChromeClient {
        Context context;

        /**
         * Confirming the JsResult unblocks the page's alert() call; every dialog path must confirm
         * or cancel it.
         */
        private static void acceptJsAlert(JsResult result, DialogInterface dialog, int which) {
            result.confirm();
        }

        private static void acceptJsConfirm(JsResult result, DialogInterface dialog, int which) {
            result.confirm();
        }

        /**
         * Cancel makes the page's confirm() return false.
         */
        private static void rejectJsConfirm(JsResult result, DialogInterface dialog, int which) {
            result.cancel();
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // A link target ending up in a PDF is opened by an external app and no new window is
            // created.
            String linkUrl = view.getHitTestResult().getExtra();
            if (!TextUtils.isEmpty(linkUrl) && linkUrl.contains(".pdf")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "PDF 파일을 열 수 있는 앱을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            // Each pop-up gets its own WebView with its own page client, chrome client and script
            // bridges rather than the cached ones, so pendingUrl and per-view state are not
            // shared.
            WebView newWebView = new WebView(context);
            WebSettings settings = newWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setSupportMultipleWindows(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setAllowFileAccess(true);
            settings.setUseWideViewPort(false);
            settings.setLoadWithOverviewMode(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setDomStorageEnabled(true);
            settings.setAllowContentAccess(true);
            settings.setLoadsImagesAutomatically(true);
            // The appended tokens let the server recognise requests coming from the app.
            settings.setUserAgentString(settings.getUserAgentString() + " YBMBrandAppAgent YBMBrandAppAgent_ver2 YBMBrandAppAgent_develop");
            // Mixed content is never allowed, so HTTP resources inside HTTPS pages are blocked.
            newWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(newWebView, true);

            // The bridge names used here must match the names page scripts call.
            newWebView.setWebViewClient(new BrandWebViewClient(context));
            newWebView.setWebChromeClient(new BrandChromeClient(context));
            newWebView.addJavascriptInterface(new JsBridge(context, newWebView), "YBMAndroid");
            newWebView.addJavascriptInterface(new PushBridge(context, newWebView), "FlareLaneBridge");
            newWebView.setLayoutParams(view.getLayoutParams());
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
            resultMsg.sendToTarget();
            Animation tabInAnimation = AnimationUtils.loadAnimation(context, R.anim.tab_in);
            tabInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The opener is hidden only after the slide-in finishes, so it stays visible
                    // behind the animation.
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            newWebView.startAnimation(tabInAnimation);
            // The new view becomes the top of the stack, and getTopIndex now points at it.
            tabs.push(newWebView);
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The dialog uses the page view's context; when the activity is finishing no dialog is
            // shown.
            Dialog dialog = new AlertDialog.Builder(view.getContext()).setCancelable(false).setMessage(message).setPositiveButton(android.R.string.ok, (dialog1, which) -> acceptJsAlert(result, dialog1, which)).create();
            if (!((Activity) context).isFinishing()) dialog.show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            // OK confirms and Cancel cancels the JsResult, mapping the buttons to the page's
            // confirm() return value.
            Dialog dialog = new AlertDialog.Builder(view.getContext()).setCancelable(false).setMessage(message).setPositiveButton(android.R.string.ok, (dialog1, which) -> acceptJsConfirm(result, dialog1, which)).setNegativeButton(android.R.string.cancel, (dialog1, which) -> rejectJsConfirm(result, dialog1, which)).create();
            if (!((Activity) context).isFinishing()) dialog.show();
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The callback is stored for the host to deliver the chosen files; returning the
            // host's answer tells the WebView whether a chooser was opened.
            WebViewState.filePathCallback = filePathCallback;
            return host.openFileChooser();
        }

        @Override
        public void onCloseWindow(WebView view) {
            super.onCloseWindow(view);
            // The view just below the top is shown first so it appears under the closing window;
            // this needs at least two views on the stack.
            WebView previousView = tabs.getView(tabs.getTopIndex() - 1);
            previousView.setVisibility(View.VISIBLE);
            Animation tabOutAnimation = AnimationUtils.loadAnimation(context, R.anim.tab_out);
            tabOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removing the view only after the slide-out ends keeps it on screen for the
                    // whole animation.
                    tabs.pop(host, view);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(tabOutAnimation);
        }

        /**
         * Private, so instances come from getChromeClient or onCreateWindow.
         */
        private BrandChromeClient(Context ctx) {
            this.context = ctx;
        }
    }
    // endregion

    // region JS 인터페이스
    public class JsBridge {
        /**
         * Each bridge is tied to one WebView, so showNaviBar and hideNaviBar change the navigation
         * state of that view only.
         */
        private final Context context;
        private final CookieManager cookieManager;
        private final WebView webView;

        public JsBridge(Context context, WebView wv) {
            this.context = context;
            this.cookieManager = CookieManager.getInstance();
            this.webView = wv;
        }

        /**
         * Called on the UI thread; sets the book menu state, then lets updateNavigation pick the
         * page from the top view's URL, which may override it.
         */
        private void applyBookState() {
            host.setMenuState(WebViewState.TAB_BOOK);
            if (tabs.top().getUrl() != null) {
                updateNavigation(tabs.top().getUrl());
            }
        }

        private void applyNotiState() {
            host.setMenuState(WebViewState.TAB_PUSH);
            if (tabs.top().getUrl() != null) {
                updateNavigation(tabs.top().getUrl());
            }
        }

        private void applyRegiState() {
            host.setMenuState(WebViewState.TAB_RECEIPT);
            if (tabs.top().getUrl() != null) {
                updateNavigation(tabs.top().getUrl());
            }
        }

        /**
         * Called after account withdrawal, on the UI thread because it changes views.
         */
        private void resetAll() {
            clearSession(context);
        }

        private void clearSession(Context ctx) {
            // Unlike logout, all six alarm flags are reset and the server is not notified here.
            PrefsUtil.setStringPref(ctx, "alarm_setting", "com.PelmeRa", "000000");
            i_2.l(ctx);
            PrefsUtil.removePref(ctx, "com.PelmeRa", "token");
            PrefsUtil.removePref(ctx, "com.PelmeRa", "user_id");
            tabs.destroyAll(host);
            tabs.top().clearHistory();
            tabs.top().setVisibility(View.VISIBLE);
            // An encryption failure leaves the ID empty, so the session check is still loaded with
            // "deviceid=".
            String deviceId = "";
            try {
                deviceId = AssetCipher.encrypt(ctx, Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
            } catch (Exception ignored) {
            }
            tabs.top().loadUrl("https://m.testsite.example/common/checkSession.php?deviceid=" + deviceId);
        }

        /**
         * Script calls arrive on a WebView background thread; besides the host call, the per-view
         * state is recorded so revealWebView can restore it later.
         */
        @JavascriptInterface
        public void showNaviBar() {
            host.setNavVisible(true);
            tabs.setEnabled(webView, true);
        }

        @JavascriptInterface
        public void hideNaviBar() {
            host.setNavVisible(false);
            tabs.setEnabled(webView, false);
        }

        /**
         * Expects JSON with "userid" and "isOk"; a missing key or bad JSON throws JSONException,
         * which is ignored and leaves allowCrm unchanged.
         */
        @JavascriptInterface
        public void sendUserData(String user) {
            try {
                JSONObject userObject = new JSONObject(user);
                String userId = userObject.getString("userid");

                // "isOk" equal to "1" enables allowCrm; any other value disables it.
                if (userObject.getString("isOk").equals("1")) {
                    allowCrm = true;
                    i_2.h(context, "YOUR_FLARELANE_PROJECT_ID", false);
                    i_2.p(context, userId);
                    String alarmSetting = PrefsUtil.getPref(context, "alarm_setting", "com.PelmeRa", "000000");

                    // Position 4 of the stored alarm string chooses between two calls; characters
                    // other than '0' or '1' choose neither.
                    if (alarmSetting.substring(4, 5).equalsIgnoreCase("0")) i_2.t(context, null);
                    else if (alarmSetting.substring(4, 5).equalsIgnoreCase("1")) i_2.q(context, false, null);
                } else {
                    allowCrm = false;
                    i_2.l(context);
                }
            } catch (JSONException ignored) {
            }
        }

        @JavascriptInterface
        public void successWithdrawal() {
            // All cookies are removed, banner cookies included, unlike the logout path.
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
            ((Activity) context).runOnUiThread(this::resetAll);
        }

        /**
         * The three release methods move the work to the UI thread because the menu and WebView
         * may be touched only there.
         */
        @JavascriptInterface
        public void releaseBookBtn() {
            ((Activity) context).runOnUiThread(this::applyBookState);
        }

        @JavascriptInterface
        public void releaseNotiBtn() {
            ((Activity) context).runOnUiThread(this::applyNotiState);
        }

        @JavascriptInterface
        public void releaseRegiBtn() {
            ((Activity) context).runOnUiThread(this::applyRegiState);
        }
    }
    // endregion
}
