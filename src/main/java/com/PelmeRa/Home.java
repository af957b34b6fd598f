/*
 * Hosts the app's main screen: a WebView stack driven by a five-button bottom tab bar, plus the
 * handling of push, deep-link and file-chooser results. onCreate builds the base WebView and its
 * clients, routes the launch intent to a pending URL or a push dialog, and finally loads the
 * session check page. The shared WebViewStack holds the base view and any pages opened on top of
 * it, and back presses, tabs and activity results all act on its top view. Camera and gallery
 * picks go through the static WebViewState fields, which hold the WebView file callback and the
 * camera output URI between the chooser launch and its result.
 */
package com.PelmeRa;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CombinedVibration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.common.PrefsUtil;
import app.webview.BrandWebController;
import app.webview.WebViewStack;
import com.PelmeRa.dialog.dialog_Push;
import com.PelmeRa.etc.Value;
import push.PushBridge;
import webview.MediaUris;
import webview.WebViewState;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the ViewHost for BrandWebController, which calls back into showPage, setMenuState,
 * setNavVisible, goBackOrExit and openFileChooser.
 */
public class Home extends NotificationBaseActivity implements BrandWebController.ViewHost {
    private WebViewStack pageManager;
    private BrandWebController webClients;
    private CookieManager cookieManager;
    // When set, the next tab selection request is ignored once (used when a bottom sheet is opened instead of a page)
    private boolean skipNextSelect = false;


    /**
     * The order matters: the layout must be set before initWebView finds the WebView, and
     * webClients must exist before the intent branches set a pending URL on its page client.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        setupWindowInsets();

        Window window = getWindow();
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(false);

        cookieManager = CookieManager.getInstance();
        initWebView();
        setupTabButtons();
        // A push launch opens the push dialog and copies every push extra across; its choice comes
        // back through onActivityResult with Value.REQUEST_PUSH.
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("is_push", false)) {

                Intent intent = new Intent(Home.this, dialog_Push.class);
                intent.putExtra("flarelane", getIntent().getBooleanExtra("flarelane", false));
                intent.putExtra("is_push", getIntent().getBooleanExtra("is_push", false));
                intent.putExtra("title", getIntent().getStringExtra("title"));
                intent.putExtra("message", getIntent().getStringExtra("message"));
                intent.putExtra("desc", getIntent().getStringExtra("desc"));
                intent.putExtra("url", getIntent().getStringExtra("url"));
                intent.putExtra("imgUrl", getIntent().getStringExtra("imgUrl"));
                Home.this.startActivityForResult(intent, Value.REQUEST_PUSH);
            } else {
                if (getIntent().getBooleanExtra("is_web_link", false)) {
                    // A title of "0" or "1" chooses the receipt start page; any other title goes
                    // to the score list page.
                    if (getIntent().getStringExtra("title").equalsIgnoreCase("0") ||
                            getIntent().getStringExtra("title").equalsIgnoreCase("1")) {
                        webClients.getPageClient(this).setPendingUrl("https://testcenter.example/receipt/receiptStep1.php");
                    } else {
                        webClients.getPageClient(this).setPendingUrl("https://testcenter.example/result/scoreList.php");
                    }
                } else {
                    if (getIntent().hasExtra("eventUrl")) {
                        String eventUrl = getIntent().getStringExtra("eventUrl");
                        // An eventUrl is kept only when it uses http or https and its host is one
                        // of OWN_SITES; otherwise the normal start page loads.
                        if (isWebUrl(eventUrl) && isOwnSite(eventUrl)) {
                            webClients.getPageClient(this).setPendingUrl(eventUrl);
                        }
                    } else if (getIntent().getData() != null) {
                        Uri uri = getIntent().getData();
                        String scheme = uri.getScheme() != null ? uri.getScheme() : "";
                        String host = uri.getHost() != null ? uri.getHost() : "";

                        // The login deep link during a cold start hands control back to Splash,
                        // and the early return skips checkSession for this instance.
                        if (scheme.equals("ybmbrandapplogin") && host.equals("oauth")) {
                            startActivity(new Intent(this, Splash.class));
                            finish();
                            return;
                        }
                    }
                }
            }
        }
        // Runs last so the base WebView starts on the session check page, whatever pending URL was
        // set above.
        checkSession();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pageManager.reset();
    }

    /**
     * setIntent comes first so that every later getIntent call here reads the new intent rather
     * than the one that launched the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("is_push", false)) {

                Intent dialog_push = new Intent(Home.this, dialog_Push.class);
                dialog_push.putExtra("flarelane", getIntent().getBooleanExtra("flarelane", false));
                dialog_push.putExtra("is_push", getIntent().getBooleanExtra("is_push", false));
                dialog_push.putExtra("title", getIntent().getStringExtra("title"));
                dialog_push.putExtra("message", getIntent().getStringExtra("message"));
                dialog_push.putExtra("desc", getIntent().getStringExtra("desc"));
                dialog_push.putExtra("url", getIntent().getStringExtra("url"));
                dialog_push.putExtra("imgUrl", getIntent().getStringExtra("imgUrl"));
                Home.this.startActivityForResult(dialog_push, Value.REQUEST_PUSH);
            } else if (getIntent().getData() != null) {

                Uri uri = getIntent().getData();
                String scheme = uri.getScheme() != null ? uri.getScheme() : "";
                String host = uri.getHost() != null ? uri.getHost() : "";

                if (scheme.equals("ybmbrandapplogin") && host.equals("oauth")) {
                    String targetUrl = uri.toString().replace("ybmbrandapplogin://oauth?url=", "");
                    if (!TextUtils.isEmpty(targetUrl) && isWebUrl(targetUrl) && isOwnSite(targetUrl)) {
                        // Loads into the top view, so a page stacked over the base view receives
                        // the login target.
                        pageManager.top().loadUrl(targetUrl);
                    }
                }
            }
        }
    }

    /**
     * With stacked pages, back navigates inside the top page first and pops it only when it has no
     * history. With only the base view, a main page, an empty URL or no history asks to exit. An
     * empty stack also asks to exit.
     */
    @Override
    public void onBackPressed() {
        if (pageManager.size() > 1) {
            WebView current = pageManager.top();

            if (current.canGoBack()) {
                current.goBack();
            } else {
                showWebView(false);
            }
        } else if (pageManager.size() == 1) {
            if (!TextUtils.isEmpty(webView.getUrl())) {
                if (isMainUrl(webView.getUrl())) {
                    showExitDialog();
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        showExitDialog();
                    }
                }
            } else {
                showExitDialog();
            }
        } else {
            showExitDialog();
        }
    }

    private boolean isMainUrl(String url) {
        return url.contains("index.php") || url.equals("https://portal.example/");
    }

    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }

    // The app's own sites, with their subdomains: a link from outside the app opens only these in the WebView,
    // and only these may set the login token
    private static final String[] OWN_SITES = {"portal.example", "testcenter.example", "speakingtest.example",
            "testsite.example", "netportal.example", "service.example"};

    /**
     * Matches an exact host or a subdomain. "m.portal.example" passes, while "otherportal.example"
     * fails because the suffix must begin with a dot. A URL with no host, such as "mailto:x",
     * returns false.
     */
    public static boolean isOwnSite(String url) {
        String host = Uri.parse(url).getHost();
        for (String site : OWN_SITES) {
            if (host != null && (host.equals(site) || host.endsWith("." + site))) return true;
        }
        return false;
    }

    /**
     * Every branch falls through to super.onActivityResult, except the camera success case with no
     * pending callback, which returns early.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case Value.REQUEST_SETTING:
                try {
                    if (data != null) {
                        // The extras are checked in a fixed order (Login, URL, Logout, crm), so
                        // only the first one present takes effect.
                        if (data.getStringExtra("Login") != null) {
                            // On login, the stacked pages are discarded and the top is made
                            // visible again before the base view loads the login URL.
                            pageManager.destroyAll(this);
                            pageManager.top().setVisibility(View.VISIBLE);
                            webView.loadUrl(data.getStringExtra("Login"));
                        } else if (data.getStringExtra("URL") != null) {
                            webView.loadUrl(data.getStringExtra("URL"));
                        } else if (data.getStringExtra("Logout") != null) {
                            pageManager.destroyAll(this);
                            pageManager.top().setVisibility(View.VISIBLE);
                            // On logout, history is cleared and checkSession reloads the session
                            // page, this time with the cleared or new token.
                            webView.clearHistory();
                            checkSession();
                        } else if (data.getStringExtra("crm") != null) {
                            webView.loadUrl(data.getStringExtra("crm"));
                        } else {
                            webView.reload();
                        }
                    } else {
                        webView.reload();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                webView.reload();
                break;
            case Value.REQUEST_PUSH:
                if (resultCode == Value.RESULT_PUSH) {
                    Uri currentUri = Uri.parse(webView.getUrl());
                    String currentHost = currentUri.getHost();
                    String currentScheme = currentUri.getScheme();

                    StringBuilder urlBuilder = new StringBuilder();
                    // Builds a bridge URL on the current page's host and scheme.
                    urlBuilder.append(currentScheme).append("://").append(currentHost).append("/sitebridge.php?siteURL=");

                    String url = data.getStringExtra("url");
                    //query parameter
                    String siteUrl = "";
                    String pageUrl = "";

                    Uri parsedUri = null;

                    // Only the five listed app URLs map to a page; any other value leaves
                    // parsedUri null, and nothing loads.
                    switch (url) {
                        case "ybmbrandapp://TOEICStart":
                            parsedUri = Uri.parse("https://testcenter.example/receipt/receiptStep1.php");
                            break;
                        case "ybmbrandapp://TSWStart":
                            parsedUri = Uri.parse("https://speakingtest.example/receipt/receiptStep1.php");
                            break;
                        case "ybmbrandapp://TOEICMain":
                            parsedUri = Uri.parse("https://testcenter.example/");
                            break;
                        case "ybmbrandapp://TSWMain":
                            parsedUri = Uri.parse("https://speakingtest.example/");
                            break;
                        case "ybmbrandapp://":
                            parsedUri = Uri.parse("https://portal.example/");
                            break;
                    }

                    if (parsedUri != null) {
                        String scheme = parsedUri.getScheme();
                        String host = parsedUri.getHost();
                        siteUrl = scheme + "://" + host;
                        pageUrl = parsedUri.getPath();
                        urlBuilder.append(siteUrl).append("&pageURL=").append(pageUrl);
                        // Posted so the load runs from the view's message queue after this result
                        // callback returns.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(urlBuilder.toString());
                            }
                        });
                    }
                } else if (resultCode == 3) {
                    // Result codes 3 and 4 both load the dialog's url as-is into whichever view is
                    // on top when the posted runnable runs.
                    String url = data.getStringExtra("url");
                    pageManager.top().post(new Runnable() {
                        @Override
                        public void run() {
                            pageManager.top().loadUrl(url);
                        }
                    });
                } else if (resultCode == 4) {
                    String url = data.getStringExtra("url");
                    pageManager.top().post(new Runnable() {
                        @Override
                        public void run() {
                            pageManager.top().loadUrl(url);
                        }
                    });
                }
                break;
            case Value.FILECHOOSER_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    if (WebViewState.filePathCallback == null)
                        return;
                    // A camera capture writes to the EXTRA_OUTPUT URI and may return no intent or
                    // no data, so the saved camera URI is put in as the result in that case.
                    if (data == null)
                        data = new Intent();
                    if (data.getData() == null)
                        data.setData(WebViewState.cameraUri);

                    WebViewState.filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    // Cleared after delivery because the WebView file callback may receive only
                    // one value per chooser request.
                    WebViewState.filePathCallback = null;
                } else {
                    if (WebViewState.filePathCallback != null) {
                        // Reporting null ends the pending request, so the page can open the
                        // chooser again later.
                        WebViewState.filePathCallback.onReceiveValue(null);
                        WebViewState.filePathCallback = null;
                    }

                    if (WebViewState.cameraUri != null) {
                        // On cancel, the MediaStore entry made for the photo in advance is deleted
                        // so that no empty image is left behind.
                        getContentResolver().delete(WebViewState.cameraUri, null, null);
                    }
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Value.PERMISSION_CAMERA) {
            // An empty result array means the request was interrupted; it is treated like a denial
            // and cancels the pending file callback.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (WebViewState.filePathCallback != null) {
                    WebViewState.filePathCallback.onReceiveValue(null);
                    WebViewState.filePathCallback = null;
                }
            } else {
                openImageChooser();
            }
        }
    }

    /**
     * The gallery intent is the chooser's main target and the camera intent goes in as an extra
     * initial option; remove(0) takes out the gallery intent, leaving only the camera in the list.
     */
    private void openImageChooser() {

        List<Intent> list = new ArrayList<>();

        Intent takePhotoIntent = createCameraIntent();
        Intent pickPhotoIntent = createGalleryIntent();
        list.add(pickPhotoIntent);
        list.add(takePhotoIntent);

        Intent chooserIntent = Intent.createChooser(list.remove(0), "사진 가져올 방법을 선택하세요.");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, list.toArray(new Parcelable[]{}));


        startActivityForResult(chooserIntent, Value.FILECHOOSER_CAMERA);
    }

    public Intent createGalleryIntent() {
        Intent pickPhotoIntent;
        pickPhotoIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        pickPhotoIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickPhotoIntent.setType("image/*");

        return pickPhotoIntent;
    }

    /**
     * Side effect: each call creates a new MediaStore URI and replaces WebViewState.cameraUri,
     * which onActivityResult later reads or deletes.
     */
    public Intent createCameraIntent() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        WebViewState.cameraUri = MediaUris.createImageUri(this);

        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, WebViewState.cameraUri);
        takePhotoIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        return takePhotoIntent;
    }

    /**
     * Handles tab taps. The tab button ids map to tab constants passed to showPage.
     */
    public final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.nav_btn_home:
                    // Raises the shared history-clear flag on BrandWebController before
                    // checkSession reloads the base view.
                    BrandWebController.clearHistoryPending = true;

                    checkSession();

                    // Stacked pages are all discarded first so the home tab shows the base view.
                    if (pageManager.size() > 1)
                        showWebView(true);
                    skipNextSelect = false;
                    showPage(WebViewState.TAB_HOME);
                    break;
                case R.id.nav_btn_myexam:
                    WebView examWebView = pageManager.top();
                    // The path is loaded on the host of the current top page, over https, so each
                    // site opens its own exam list.
                    String examUrl = "https://" + getCurrentHost() + "/mytest/myExam.php";
                    examWebView.loadUrl(examUrl);
                    skipNextSelect = false;
                    showPage(WebViewState.TAB_MYEXAM);
                    break;
                case R.id.nav_btn_result:
                    // On the portal host, these tabs open a page bottom sheet through JavaScript
                    // rather than navigating. showPage runs first so the tab highlights.
                    // skipNextSelect is set only afterwards, so that this call isn't swallowed and
                    // only the next selection request is ignored.
                    if (getCurrentHost().equals("portal.example")) {
                        showPage(WebViewState.TAB_RECEIPT);
                        skipNextSelect = true;
                        pageManager.top().loadUrl("javascript:fnOpenBottomSheetReceipt()");

                    } else {
                        WebView receiptWebView = pageManager.top();
                        String receiptUrl = "https://" + getCurrentHost() + "/receipt/receiptStep1.php";
                        receiptWebView.loadUrl(receiptUrl);
                        skipNextSelect = false;
                        showPage(WebViewState.TAB_RECEIPT);
                    }
                    break;
                case R.id.nav_btn_book:
                    if (getCurrentHost().equals("portal.example")) {
                        showPage(WebViewState.TAB_BOOK);
                        skipNextSelect = true;
                        pageManager.top().loadUrl("javascript:fnOpenBottomSheetBook()");
                    } else {
                        WebView bookWebView = pageManager.top();
                        String bookUrl = "https://" + getCurrentHost() + "/book/index.php";
                        bookWebView.loadUrl(bookUrl);
                        skipNextSelect = false;
                        showPage(WebViewState.TAB_BOOK);
                    }
                    break;
                case R.id.nav_btn_push:
                    // The alarm setting is read as a flag string, and its default "000000" has six
                    // characters. Only positions 4 and 5 matter here: "000010" passes true to the
                    // page, and "001100" passes false.
                    String alarmSetting = PrefsUtil.getPref(Home.this, "alarm_setting", "com.PelmeRa", "000000");
                    showPage(WebViewState.TAB_PUSH);
                    skipNextSelect = true;
                    if (alarmSetting.charAt(4) == '1' || alarmSetting.charAt(5) == '1') {
                        pageManager.top().loadUrl("javascript:fnOpenPushNoti(true)");
                    } else {
                        pageManager.top().loadUrl("javascript:fnOpenPushNoti(false)");
                    }
                    break;
            }
        }
    };

    /**
     * The order of the id array must match the one in setTabSelected, since both map index 0 to 4
     * onto the same tabs.
     */
    private void setupTabButtons() {

        int[] tabButtonIds = {
                R.id.nav_btn_home,
                R.id.nav_btn_myexam,
                R.id.nav_btn_result,
                R.id.nav_btn_book,
                R.id.nav_btn_push
        };

        for (int i = 0; i < tabButtonIds.length; i++) {
            ViewGroup group = findViewById(tabButtonIds[i]);
            group.setOnClickListener(tabClickListener);

            // The touch listener adds feedback while the click listener still does the work,
            // because onTabTouch returns false for down and for an up inside the button.
            group.setOnTouchListener((view, motionEvent) -> onTabTouch(group, view, motionEvent));
        }
    }

    /**
     * Expects each tab group to hold its ImageView at child 0 and its TextView at child 1.
     */
    private boolean onTabTouch(ViewGroup group, View view, MotionEvent motionEvent) {
        ImageView imageView = (ImageView) group.getChildAt(0);
        TextView textView = (TextView) group.getChildAt(1);

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:

                vibrate();
                imageView.startAnimation(AnimationUtils.loadAnimation(Home.this, R.anim.anim_menu_scale_sample));

                imageView.setSelected(true);
                textView.setSelected(true);
                break;

            case MotionEvent.ACTION_MOVE:

                imageView.setSelected(true);
                textView.setSelected(true);
                // Consuming move events keeps the pressed look while the finger stays down.
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                imageView.startAnimation(AnimationUtils.loadAnimation(Home.this, R.anim.anim_menu_scale_sample3));
                float x = motionEvent.getX();
                float y = motionEvent.getY();

                // The coordinates are relative to the group, so a release at x=-5 or beyond the
                // width counts as outside.
                boolean isTouchOnView = x >= 0 && x <= group.getWidth() && y >= 0 && y <= group.getHeight();
                if (isTouchOnView) {
                    imageView.setSelected(true);
                    textView.setSelected(true);
                } else {
                    // Returning true for a release outside the button consumes the event, so the
                    // view does not handle it and no click fires.
                    return true;
                }
                break;

            default:
                return false;
        }
        return false;
    }

    /**
     * Uses the API for each platform level: a 30 ms pulse below Android O, a 30 ms one-shot at
     * default strength on O and P, the predefined click on Q and R, and VibratorManager from S
     * onward.
     */
    private void vibrate() {
        //진동
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                vibrator.vibrate(30);
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                VibrationEffect effect = VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK);
                vibrator.vibrate(effect);
            } else {
                VibrationEffect vibe = VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE);
                vibrator.vibrate(vibe);
            }
        } else {
            VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            CombinedVibration combinedVibration = CombinedVibration.createParallel(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK));
            vibratorManager.vibrate(combinedVibration);
        }
    }

    /**
     * Always returns true, meaning the request was handled, even when it is cancelled or deferred
     * to the permission result.
     */
    @Override
    public boolean openFileChooser() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openImageChooser();
        } else {
            // The rationale flag is true only after an earlier denial. In that case the request is
            // cancelled and the user is sent to the app settings. On a first request the flag is
            // false, so the system prompt is shown instead.
            boolean isPermissionDenied = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
            if (isPermissionDenied) {
                if (WebViewState.filePathCallback != null) {
                    WebViewState.filePathCallback.onReceiveValue(null);
                    WebViewState.filePathCallback = null;
                }
                Toast.makeText(this, "앱 설정에서 카메라 권한을 허용해 주세요.", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, Value.PERMISSION_CAMERA);
            }
        }

        return true;
    }

    /**
     * Indices 0 to 4 clear that one tab. Anything above 4 clears all five tabs, and -1 is ignored
     * by setTabSelected.
     */
    @Override
    public void setMenuState(int page) {
        if (page <= 4) {
            setTabSelected(page, false);
        } else {
            for (int i = 0, n = 5; i < n; i++) {
                setTabSelected(i, false);
            }
        }
    }

    @Override
    public void setNavVisible(boolean visible) {

        // Posting to the main looper lets this be called from any thread while the overlay still
        // changes on the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> setLoadingVisible(visible));

    }

    @Override
    public void goBackOrExit() {
        // Bound to the calling thread's looper, so the caller must be on a looper thread. The top
        // page is popped after a 500 ms delay.
        new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                showWebView(false);
            }
        }.sendEmptyMessageDelayed(0, 500);
    }

    private void setLoadingVisible(boolean visible) {

        View overlay = findViewById(R.id.menu_loading_overlay);
        overlay.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    private void initWebView() {
        webView = findViewById(R.id.quizHost);
        // The stack is built on the parent of the layout's WebView, with that WebView as its base
        // page.
        pageManager = WebViewStack.getInstance((ViewGroup) webView.getParent(), webView);
        webClients = new BrandWebController(
                this,
                pageManager
        );
        webView.setWebViewClient(webClients.getPageClient(this));
        webView.setWebChromeClient(webClients.getChromeClient(this));
        // Registers two JavaScript bridges under these names; pages call native code through them.
        webView.addJavascriptInterface(webClients.getJsBridge(this, webView), "YBMAndroid");
        webView.addJavascriptInterface(new PushBridge(this, webView), "FlareLaneBridge");
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setAllowFileAccess(true);
        // File URLs get no universal or cross-file access, and mixed content is blocked below,
        // while content URIs stay readable for the chosen photos.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are enabled for this WebView only; the CookieManager setting above
        // applies to the whole app.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        String userAgent = settings.getUserAgentString();
        // Appends markers to the default user agent rather than replacing it, so the platform
        // details stay in the string.
        settings.setUserAgentString(userAgent + " YBMBrandAppAgent YBMBrandAppAgent_ver2 YBMBrandAppAgent_develop");
    }

    private void setTabSelected(int index, boolean selected) {
        if (index == -1) {
            return;
        }

        int[] tabButtonIds = {
                R.id.nav_btn_home,
                R.id.nav_btn_myexam,
                R.id.nav_btn_result,
                R.id.nav_btn_book,
                R.id.nav_btn_push
        };

        ViewGroup group = findViewById(tabButtonIds[index]);
        ImageView imageView = (ImageView) group.getChildAt(0);
        TextView textView = (TextView) group.getChildAt(1);

        // The selection change waits for the next animation frame, so it lands after any state set
        // earlier in the same frame.
        imageView.postOnAnimation(() -> applyTabSelection(imageView, selected, textView));

    }

    private static void applyTabSelection (ImageView imageView, boolean selected, TextView textView) {
        imageView.setSelected(selected);
        textView.setSelected(selected);
    }

    /**
     * The skip flag is spent on one call, so the next call updates the tabs again. A normal call
     * highlights only the chosen index and switches the stack mode.
     */
    @Override
    public void showPage(int page) {
        if (!skipNextSelect) {
            for (int i = 0; i < 5; i++) {
                setTabSelected(i, i == page);
            }
            pageManager.setMode(page);
        } else {
            skipNextSelect = false;
        }
    }

    /**
     * After destroying all stacked pages or popping the top one, the newly exposed top view is
     * made visible again.
     */
    public void showWebView(boolean isAll) {
        if (isAll) {
            pageManager.destroyAll(this);
        } else {
            WebView closingWeb = pageManager.top();
            pageManager.pop(this, closingWeb);
        }
        pageManager.getView(pageManager.getTopIndex()).setVisibility(View.VISIBLE);
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false)
                .setTitle(getString(R.string.app_name))
                .setMessage("앱을 종료하시겠습니까?")
                .setCancelable(false)
                .setPositiveButton("확인", (dialog, which) -> finishActivity(dialog, which))
                .setNegativeButton("취소", null);

        AlertDialog dialog = builder.create();
        // Shown only while the activity is alive; showing a dialog on a finishing activity can
        // fail.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void finishActivity(@NonNull DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Takes the host of the top page, not of the base view, so the tab URLs follow whichever site
     * is on screen.
     */
    private String getCurrentHost() {
        String currentUrl = pageManager.top().getUrl();
        return Uri.parse(currentUrl).getHost();
    }

    /**
     * Always loads into the base view. The stored token is added only when it is present, and the
     * device key is sent in both cases.
     */
    private void checkSession() {

        String token = PrefsUtil.getPref(Home.this, "token", "com.PelmeRa", "");
        if (token.isEmpty()) {
            String sessionCheckUrl = "https://portal.example/common/checkSession.php?deviceid=" + deviceKey;
            webView.loadUrl(sessionCheckUrl);
        } else {
            String sessionCheckTokenUrl = "https://portal.example/common/checkSession.php?" +
                    "token=" + token + "&deviceid=" + deviceKey;
            webView.loadUrl(sessionCheckTokenUrl);
        }
    }

}
