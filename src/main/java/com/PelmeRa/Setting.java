/*
 * Builds and runs a settings screen with a login/logout row, a list of push-alarm switches, a
 * location-terms row and a version row with an update notice. The switches' states come from a
 * string of '0'/'1' characters stored in preferences, one character per switch index. All switches
 * share one listener that reads the switch's index tag, checks notification status through the
 * base class and sends the resulting string with PushUpdateTask. A switch blocked because
 * notifications are off is remembered and settled again in onResume. Terms pages open in WebViews
 * stacked in webContainer, and login, logout and consent end the activity with a result intent for
 * the caller.
 */
package com.PelmeRa;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.flarelane.i_2;
import com.google.firebase.messaging.FirebaseMessaging;

import common.cswitch.YBMTextView;

import app.common.FontLoader;
import app.common.PrefsUtil;
import app.push.PushUpdateTask;
import app.update.UpdateChecker;
import terms.TermsDialog;
import webview.WebViewState;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Relies on NotificationBaseActivity for checkNotificationsEnabled, showConsentSnackbar, deviceKey
 * and dialogBuilder, none of which are declared here.
 */
public class Setting extends NotificationBaseActivity {

    private View loginView;
    /**
     * Holds one inflated row per alarm title, at the same index as in alarmTitles. Entries for
     * empty titles stay null, so every loop over this array must skip the same indices.
     */
    private View[] alarmViews;
    private View locationView;
    private View versionView;
    /**
     * Set from the length of alarmTitles in initViews; until then it is 0, so loops over the alarm
     * rows do nothing.
     */
    private int alarmCount = 0;
    /**
     * Holds the decoded login id. An empty value means logged out, and the alarm listener and the
     * login button both branch on it.
     */
    public String userId = "";
    private String[] alarmTitles;
    /**
     * Scratch params that are reassigned before each row is sized. A view keeps the object it was
     * given, so a later reassignment of this field does not resize rows set up earlier.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    private DisplayMetrics displayMetrics;
    /**
     * Stack of open WebViews with the newest last: createWebView pushes onto it and
     * closeTopWebView pops from it.
     */
    private ArrayList<WebView> webViews = new ArrayList<>();
    private RelativeLayout webContainer;
    /**
     * Comes from the "allowCRM" intent extra. It decides whether promotion switches 4 and 5 can be
     * turned on directly or must go through the consent dialog first.
     */
    private boolean allowCrm = false;
    /**
     * Switch the user tried to turn on while notifications were off. syncAlarmSettings turns it on
     * once notifications are enabled and then clears it.
     */
    private CompoundButton pendingAlarmSwitch;

    /**
     * Runs on every resume to bring the switches in line with whether notifications are currently
     * enabled.
     */
    private void syncAlarmSettings() {
        boolean enabled = checkNotificationsEnabled(false);
        if (enabled) {
            // setChecked(true) fires alarmCheckListener, which then takes its normal turn-on path
            // for this switch.
            if (pendingAlarmSwitch != null) {
                pendingAlarmSwitch.setChecked(true);
            }
        } else {
            // With notifications off, every alarm is stored and sent as off. Each
            // setChecked(false) below also fires the listener for any switch that was on.
            String alarmsetting = "000000";
            PrefsUtil.setStringPref(this, "alarm_setting", "com.PelmeRa", alarmsetting);
            new PushUpdateTask(this, alarmsetting, "N").execute();
            for (int i = 0; i < alarmCount; i++) {
                // Rows for empty titles were never inflated, so they are skipped here just as in
                // setupAlarmItems.
                if (!alarmTitles[i].isEmpty()) {
                    SwitchCompat alarmswitch =
                        alarmViews[i].findViewById(R.id.on_off_btn);
                    alarmswitch.setChecked(false);
                }
            }
        }
        // Cleared in both branches, so a pending switch is retried only on the first resume after
        // it was set.
        pendingAlarmSwitch = null;
    }

    /**
     * Creates and configures a full-screen WebView and pushes it on top of webContainer. Both the
     * terms links and pages that open new windows go through this method.
     */
    private WebView createWebView() {
        WebView newWebView = new WebView(this);
        newWebView.setLayoutParams(
            new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        );

        WebSettings webSettings = newWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // Together with automatic window opening, this makes window.open from a page reach
        // onCreateWindow below instead of loading in the same view.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        // Appends markers to the default user agent so loaded pages can tell they are running
        // inside the app.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " YBMBrandAppAgent YBMBrandAppAgent_ver2 YBMBrandAppAgent_develop");

        newWebView.getSettings().setMixedContentMode(
            WebSettings.MIXED_CONTENT_NEVER_ALLOW
        );

        // The CookieManager singleton is shared by every WebView and by clearLoginCookies.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(newWebView, true);

        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clearing history after each page means the back key cannot step back inside a
                // view; onBackPressed closes the whole view instead.
                view.clearHistory();
                view.clearCache(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        newWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // Pops the newest view from the stack rather than looking up the window argument,
                // so it assumes the window being closed is the top one.
                closeTopWebView();
            }

            @Override
            public boolean onCreateWindow(final WebView view, boolean isDialog,
                    boolean isUserGesture, Message resultMsg) {
                // The child view is stacked on top and handed back through the transport message.
                // Returning true tells WebView that a window was supplied.
                WebView newWebView = createWebView();
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    final JsResult result) {
                // The dialog cannot be cancelled, so the page's alert is always resolved through
                // OK, and the page's script waits until then.
                new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            (dialog, which) -> result.confirm())
                    .setCancelable(false)
                    .create()
                    .show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                    final JsResult result) {
                // A non-cancelable dialog guarantees that exactly one of confirm or cancel
                // resolves the JsResult.
                new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            (dialog, which) -> result.confirm())
                    .setNegativeButton(android.R.string.cancel,
                            (dialog, which) -> result.cancel())
                    .setCancelable(false)
                    .create()
                    .show();
                return true;
            }

            @Override
            public void onRequestFocus(WebView view) {
                super.onRequestFocus(view);
            }
        });
        // Fades the view in and adds it last, so it covers any views opened earlier.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fadein);
        newWebView.startAnimation(anim);
        webContainer.addView(newWebView);
        webViews.add(newWebView);
        return newWebView;
    }

    /**
     * Sets alarm positions 4 and 5 to '0', stores and sends the result, clears the session, then
     * returns a "Logout" result. For example, "111111" becomes "111100". The stored string must be
     * at least 6 characters long.
     */
    private void logout() {
        StringBuilder alarmsetting = new StringBuilder(
            PrefsUtil.getPref(this, "alarm_setting", "com.PelmeRa", "000000"));
        alarmsetting.setCharAt(4, '0');
        alarmsetting.setCharAt(5, '0');
        PrefsUtil.setStringPref(this, "alarm_setting", "com.PelmeRa", alarmsetting.toString());
        new PushUpdateTask(this, alarmsetting.toString(), "N").execute();

        // Makes the same i_2.t call that the alarm listener makes when a promotion switch is
        // turned off.
        i_2.t(this, null);
        clearLoginCookies();
        // Removing token and user_id means the next time this screen opens, userId is empty.
        PrefsUtil.removePref(this, "com.PelmeRa", "token");
        PrefsUtil.removePref(this, "com.PelmeRa", "user_id");
        Intent i = new Intent();
        i.putExtra("Logout", "logout");
        // The caller receives the "Logout" extra along with RESULT_OK.
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    // Removes all cookies except the popup and banner ones
    private void clearLoginCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        ArrayList<String[]> preservedCookies = new ArrayList<>();

        // Cookies to keep are collected only from hosts in WebViewState.allowedHosts.
        for (String url : WebViewState.allowedHosts) {
            String cookies = cookieManager.getCookie(url);
            if (cookies == null) {
                continue;
            }
            // getCookie returns pairs such as "a=1; b=2", so splitting leaves a leading space that
            // the name must be trimmed of. For example, " floatBanner3=Y" has the name
            // floatBanner3 and is kept as the whole pair string.
            String[] cookieArray = cookies.split(";");
            for (String cookie : cookieArray) {
                String cookieName = cookie.split("=")[0].trim();
                if (cookieName.equals("cookieCouponMsgPop")
                        || cookieName.startsWith("floatBanner")
                        || cookieName.startsWith("tfloatBanner")) {
                    preservedCookies.add(new String[] { url, cookie });
                }
            }
        }

        // Wipes every cookie, then writes the saved pairs back under the hosts they came from.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();

        for (int i = 0; i < preservedCookies.size(); i++) {
            cookieManager.setCookie(preservedCookies.get(i)[0], preservedCookies.get(i)[1]);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before initViews, because initViews looks up views in this
        // layout.
        setContentView(R.layout.setting);

        setupWindowInsets();

        Window window = getWindow();
        // Passing false requests light status-bar icons.
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(false);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the system notification settings.
        syncAlarmSettings();
    }

    /**
     * Order matters here. alarmTitles and alarmCount are set before setupAlarmItems, webContainer
     * is set before any terms click, and setupLoginItem fills userId before setupAlarmItems uses
     * it for row 4's login notice.
     */
    private void initViews() {
        // Apply FontStyle
        ((YBMTextView)findViewById(R.id.setting2)).setTypeface(FontLoader.typeface);
        ((YBMTextView)findViewById(R.id.setting_alarm_description)).setTypeface(FontLoader.typeface);
        ((YBMTextView)findViewById(R.id.mail_position)).setTypeface(FontLoader.typeface);
        ((YBMTextView)findViewById(R.id.alarm_chg_dt)).setTypeface(FontLoader.typeface);
        ((YBMTextView)findViewById(R.id.terms_msg)).setTypeface(FontLoader.typeface);
        ((YBMTextView)findViewById(R.id.private_msg)).setTypeface(FontLoader.typeface);
        ((YBMTextView)findViewById(R.id.terms)).setTypeface(FontLoader.typeface);
        ((YBMTextView)findViewById(R.id.private_personal)).setTypeface(FontLoader.typeface);

        alarmTitles = getResources().getStringArray(R.array.setting_alarm_titles);
        alarmCount = alarmTitles.length;
        alarmViews = new View[alarmCount];

        TextView mailposition = findViewById(R.id.mail_position);
        mailposition.setText(getString(R.string.private_msg_txt));
        TextView dateposition = findViewById(R.id.alarm_chg_dt);
        dateposition.setText(getString(R.string.private_msg_txt2));

        LinearLayout linearPush = findViewById(R.id.view_push);
        linearPush.removeAllViews();

        displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        // Row heights scale with screen height. On a 1280 px tall screen this gives 95 px for the
        // alarm title, 103 px for the login, location and info rows, and 195 px for content info.
        itemLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            (int) (displayMetrics.heightPixels * 0.07421875),
            0f
        );
        findViewById(R.id.alarm_title).setLayoutParams(itemLayoutParams);
        itemLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            (int) (displayMetrics.heightPixels * 0.08109375),
            0f
        );
        findViewById(R.id.login).setLayoutParams(itemLayoutParams);
        findViewById(R.id.location).setLayoutParams(itemLayoutParams);
        findViewById(R.id.info).setLayoutParams(itemLayoutParams);
        itemLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            (int) (displayMetrics.heightPixels * 0.15296875),
            0f
        );
        // Adds a 10 dp top margin; at density 2.0 this is 20 px.
        itemLayoutParams.setMargins(0, (int)(10 * getResources().getDisplayMetrics().density), 0, 0);
        findViewById(R.id.content_info).setLayoutParams(itemLayoutParams);

        // Set click listeners
        findViewById(R.id.terms).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Opens the page in a stacked WebView inside this screen, so the activity does not
                // finish.
                openTermsUrl("https://member.portal.example/join/terms/exam_agree.html");
            }
        });

        findViewById(R.id.private_personal).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                openTermsUrl("https://member.portal.example/join/terms/exam_indiv.html");
            }
        });

        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Finishes with RESULT_OK and no extras.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        webContainer = findViewById(R.id.webContainer);

        allowCrm = getIntent().getBooleanExtra("allowCRM", false);

        setupLoginItem();
        setupAlarmItems();
        setupLocationItem();
        setupVersionItem();
    }

    /**
     * Shared by every alarm switch, which it tells apart by the index tag set in setupAlarmItems.
     * Calling setChecked inside this listener runs it again with the new value.
     */
    private OnCheckedChangeListener alarmCheckListener =
        new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning a switch on while notifications are off stores the switch for
                // syncAlarmSettings and reverts it. The revert re-enters this listener with false.
                if (isChecked && !checkNotificationsEnabled(true)) {
                    pendingAlarmSwitch = compoundButton;
                    compoundButton.setChecked(false);
                    return;
                }
                String tagText = compoundButton.getTag().toString();
                int alarmIndex = Integer.parseInt(tagText);

                // Turning a switch off while notifications are off only sends the updated string
                // with PushUpdateTask and returns. It writes nothing to preferences.
                if (!isChecked && !checkNotificationsEnabled(false)) {
                    String alarmsetting =
                        PrefsUtil.getPref(Setting.this, "alarm_setting", "com.PelmeRa", "000000");

                    // Replaces the character at alarmIndex with '0'; for example, "010011" at
                    // index 1 becomes "000011". The conditional tail avoids a substring past the
                    // end when the index is the last position.
                    alarmsetting = (alarmIndex == 0 ? "" : alarmsetting.substring(0, alarmIndex))
                        + "0" +
                        (alarmIndex != alarmsetting.length() - 1 ?
                            alarmsetting.substring(alarmIndex + 1, alarmsetting.length()) : "");
                    // Tracing "000011": crm is '1', so the string becomes "00001" + "10" =
                    // "0000110". Any other character at index 4 leaves the string as it is.
                    String crm = alarmsetting.substring(4, 5);

                    // The last two digits follow the promotion flag at index 4
                    if (crm.equalsIgnoreCase("0")) {
                        alarmsetting = alarmsetting.substring(0, 5) + "00";
                    } else if (crm.equalsIgnoreCase("1")) {
                        alarmsetting = alarmsetting.substring(0, 5) + "10";
                    }
                    new PushUpdateTask(Setting.this, alarmsetting, "N").execute();
                    return;
                }
                // The location switch at index 6 writes the "location" pref only when it is turned
                // off.
                if (tagText.equals("6")) { //위치정보
                    if (!isChecked) {
                        PrefsUtil.setBooleanPref(Setting.this, "location", "com.PelmeRa", isChecked);
                    }
                } else if (alarmIndex == 4 || alarmIndex == 5) {
                    // Promotion switches 4 and 5 need a logged-in user.
                    if (!userId.equals("")) {
                        if (allowCrm) {
                            // With allowCrm set, the change applies directly and the consent
                            // snackbar is shown.
                            if (isChecked) {
                                i_2.q(Setting.this, false, null);
                            } else {
                                i_2.t(Setting.this, null);
                            }
                            showConsentSnackbar(findViewById(R.id.top_layout), alarmIndex);
                        } else {
                            if (isChecked) {
                                // Without allowCrm, turning the switch on is reverted and the
                                // consent dialog is shown. The return skips the topic subscription
                                // below.
                                compoundButton.setChecked(false);
                                showConsentDialog();
                                return;
                            } else {
                                i_2.t(Setting.this, null);
                                showConsentSnackbar(findViewById(R.id.top_layout), alarmIndex);
                            }
                        }
                        // Only index 4 maps to FCM topics, and both topics are subscribed or
                        // unsubscribed together.
                        if (tagText.equals("4")) {
                            if (isChecked) {
                                FirebaseMessaging.getInstance().subscribeToTopic("com.pelmera.android");
                                FirebaseMessaging.getInstance().subscribeToTopic("com.pelmera");
                            } else {
                                FirebaseMessaging.getInstance().unsubscribeFromTopic("com.pelmera.android");
                                FirebaseMessaging.getInstance().unsubscribeFromTopic("com.pelmera");
                            }
                        }
                    } else {
                        // When logged out, the change is reverted and login is offered. The login
                        // button triggers btn_login, which takes the logged-out path and returns
                        // the login URL.
                        compoundButton.setChecked(!isChecked);
                        AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
                        builder.setCancelable(false);
                        builder.setMessage("홍보 알림 설정을 위해 먼저 로그인 해 주세요.");
                        builder.setPositiveButton("로그인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                findViewById(R.id.btn_login).callOnClick();
                            }
                        });
                        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Skips showing the dialog while the activity is finishing.
                        if (!isFinishing()) {
                            builder.show();
                        }
                    }
                } else {
                    // Any other index only shows the snackbar; no string is stored or sent here.
                    showConsentSnackbar(findViewById(R.id.top_layout), alarmIndex);
                }
            }

            // Choosing cancel does nothing, so the switch stays off.
            private void showConsentDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
                builder.setMessage("홍보 알림 설정을 위해 먼저 고객 맞춤정보 제공을 위한 "
                        + "개인정보 수집에 동의해주세요.");
                builder.setPositiveButton("동의",
                        (dialog, which) -> sendCrmResult(dialog, which));
                builder.setNegativeButton("취소", null);
                builder.create().show();
            }

            // Returns the profile page URL under the "crm" extra and finishes; the caller acts on
            // it.
            private void sendCrmResult(DialogInterface dialog, int which) {
                Intent i = new Intent();
                i.putExtra("crm", "https://m.testsite.example/mytest/myProfile.php");
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        };

    /**
     * Requires a non-empty stack. It removes the top view from the container and the list, then
     * destroys it.
     */
    private void closeTopWebView() {
        WebView topView = webViews.get(webViews.size() - 1);
        webContainer.removeView(topView);
        webViews.remove(topView);
        topView.destroy();
    }

    @Override
    public void onBackPressed() {
        // A back press closes the top WebView first and leaves the screen only when none is open.
        if (!webViews.isEmpty()) {
            closeTopWebView();
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void setupLocationItem() {
        // On a 1280 px tall screen this row is 80 px; on a 720 px wide screen the terms button is
        // 124 by 51 px.
        itemLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            (int) (displayMetrics.heightPixels * 0.06296875),
            0f
        );
        LinearLayout view_location = findViewById(R.id.view_location);
        view_location.removeAllViews();
        // The row is inflated with a null parent, so its layout params are set explicitly
        // afterwards.
        locationView = LayoutInflater.from(this).inflate(R.layout.setting_list, null);
        locationView.findViewById(R.id.mainLayout).setLayoutParams(itemLayoutParams);

        ((YBMTextView)locationView.findViewById(R.id.settingTitle)).setTypeface(FontLoader.typeface);
        ((YBMTextView)locationView.findViewById(R.id.settingTitle)).setText(getString(R.string.location_txt));

        locationView.findViewById(R.id.sub_text).setVisibility(View.VISIBLE);
        itemLayoutParams = new LinearLayout.LayoutParams(
            (int) (displayMetrics.widthPixels * 0.17333333),
            (int) (displayMetrics.heightPixels * 0.04046875),
            0f
        );
        locationView.findViewById(R.id.truth_btn).setLayoutParams(itemLayoutParams);
        locationView.findViewById(R.id.truth_btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The location terms open as a full-screen TermsDialog that cannot be dismissed by
                // back or an outside tap.
                Dialog dialog = new TermsDialog(Setting.this, "https://member.portal.example/join/terms/location.html");
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
        view_location.addView(locationView);
    }

    /**
     * Reads userId and sets up the row. When logged in, the label shows the id and the button
     * switches to logout.
     */
    private void setupLoginItem() {
        itemLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            (int) (displayMetrics.heightPixels * 0.06296875),
            0f
        );
        LinearLayout view_login = findViewById(R.id.view_login);
        view_login.removeAllViews();
        loginView = LayoutInflater.from(this).inflate(R.layout.setting_list_btn, null);
        loginView.findViewById(R.id.mainLayout_btn).setLayoutParams(itemLayoutParams);
        ((YBMTextView)loginView.findViewById(R.id.settingTitle)).setTypeface(FontLoader.typeface);
        ((YBMTextView)loginView.findViewById(R.id.settingTitle)).setText(getString(R.string.login_txt));

        loginView.findViewById(R.id.sub_text_btn).setVisibility(View.VISIBLE);

        // The button is 89 by 51 px on a 720x1280 screen. It widens to 110 px when logged in to
        // fit the logout label.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            (int) (displayMetrics.widthPixels * 0.12444444),
            (int) (displayMetrics.heightPixels * 0.04046875)
        );
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        loginView.findViewById(R.id.btn_login).setLayoutParams(layoutParams);
        ((Button)loginView.findViewById(R.id.btn_login)).setTypeface(FontLoader.typeface);
        try {
            // The stored id is Base64 of UTF-8 bytes. If decoding with that charset fails, userId
            // is reset to empty.
            userId = PrefsUtil.getPref(this, "user_id", "com.PelmeRa", "");
            userId = new String(Base64.decode(userId, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            userId = "";
            e.printStackTrace();
        }
        if (!userId.equals("")) {
            ((YBMTextView)loginView.findViewById(R.id.settingTitle)).setText(userId);
            ((Button)loginView.findViewById(R.id.btn_login)).setText("로그아웃");
            layoutParams = new RelativeLayout.LayoutParams(
                (int) (displayMetrics.widthPixels * 0.15416666),
                (int) (displayMetrics.heightPixels * 0.04046875)
            );
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            loginView.findViewById(R.id.btn_login).setLayoutParams(layoutParams);
        }
        loginView.findViewById(R.id.btn_login).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    // When logged out, builds the login URL with deviceKey and hands it back to
                    // the caller under "Login".
                    if (userId.equals("")) {
                        String loginUrl = "https://www.portal.example/common/login.asp?url=/common/checkSession.php?&deviceid=" +
                            deviceKey + "&what=m.testsite.example";
                        Intent i = new Intent();
                        i.putExtra("Login", loginUrl);
                        setResult(Activity.RESULT_OK, i);
                        finish();
                    } else {
                        if (dialogBuilder != null) {
                            dialogBuilder = null;
                        }
                        // A new builder is made on each click, so dialog listeners never pile up.
                        dialogBuilder = new AlertDialog.Builder(Setting.this);
                        dialogBuilder.setMessage("로그아웃 하시겠습니까?");
                        dialogBuilder.setPositiveButton("로그아웃", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                logout();
                            }
                        });
                        dialogBuilder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        if (!isFinishing()) {
                            dialogBuilder.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        view_login.addView(loginView);
    }

    /**
     * Gives each non-empty title a row whose switch starts on when character i of the stored
     * string is '1'. The string must reach the index of the last non-empty title, or charAt
     * throws.
     */
    private void setupAlarmItems() {
        String alarmsetting =
            PrefsUtil.getPref(this, "alarm_setting", "com.PelmeRa", "000000");
        LinearLayout view_push = findViewById(R.id.view_push);
        view_push.removeAllViews();
        for (int i = 0; i < alarmCount; i++) {
            if (!alarmTitles[i].isEmpty()) {
                alarmViews[i] = LayoutInflater.from(this).inflate(R.layout.setting_list, null);
                itemLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0f
                );
                alarmViews[i].findViewById(R.id.mainLayout).setLayoutParams(itemLayoutParams);
                ((YBMTextView)alarmViews[i].findViewById(R.id.settingTitle)).setTypeface(FontLoader.typeface);
                ((YBMTextView)alarmViews[i].findViewById(R.id.settingTitle)).setText(alarmTitles[i]);
                // Row 4 shows the login-required notice while userId is empty, which is why
                // setupLoginItem runs first.
                if (i == 4 && userId.equals("")) {
                    alarmViews[i].findViewById(R.id.login_required_text).setVisibility(View.VISIBLE);
                    ((YBMTextView)alarmViews[i].findViewById(R.id.login_required_text)).setTypeface(FontLoader.typeface);
                } else {
                    alarmViews[i].findViewById(R.id.login_required_text).setVisibility(View.GONE);
                }
                SwitchCompat onOffBtn = alarmViews[i].findViewById(R.id.on_off_btn);
                // The state is set before the listener is attached, so showing the stored state
                // sends no update.
                if (alarmsetting.charAt(i) == '1') {
                    onOffBtn.setChecked(true);
                }
                // The listener reads this tag back as the alarm index.
                onOffBtn.setTag(i);
                onOffBtn.setOnCheckedChangeListener(alarmCheckListener);
                view_push.addView(alarmViews[i]);
            }
        }
    }

    /**
     * Shows the installed version, sets the update notice and wires the store button.
     */
    private void setupVersionItem() {
        itemLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            (int) (displayMetrics.heightPixels * 0.06296875),
            0f
        );
        LinearLayout view_version = findViewById(R.id.view_version);
        view_version.removeAllViews();
        versionView = LayoutInflater.from(this).inflate(R.layout.setting_list_btn, null);
        versionView.findViewById(R.id.mainLayout_btn).setLayoutParams(itemLayoutParams);

        ((YBMTextView)versionView.findViewById(R.id.settingTitle)).setTypeface(FontLoader.typeface);
        ((YBMTextView)versionView.findViewById(R.id.settingTitle))
                .setTextColor(Color.parseColor("#222222"));
        ((YBMTextView)versionView.findViewById(R.id.settingTitle))
                .setText(getString(R.string.version_txt) + "  2.1.1");
        updateVersionIndicator();
        // The button is 219 by 51 px on a 720x1280 screen.
        itemLayoutParams = new LinearLayout.LayoutParams(
            (int) (displayMetrics.widthPixels * 0.30555555),
            (int) (displayMetrics.heightPixels * 0.04046875),
            0f
        );
        versionView.findViewById(R.id.btn_version).setLayoutParams(itemLayoutParams);
        versionView.findViewById(R.id.btn_version).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page in whatever app handles ACTION_VIEW for that URL.
                startActivity(
                    new android.content.Intent(
                        android.content.Intent.ACTION_VIEW,
                        Uri.parse(UpdateChecker.getStoreUrl())
                    )
                );
            }
        });
        view_version.addView(versionView);
    }

    private void openTermsUrl(String url) {
        // Stacks a new WebView over the screen and loads the given page into it.
        WebView newWebView = createWebView();
        newWebView.loadUrl(url);
    }

    // Shows the update notice when the latest version is newer than the installed one
    private void updateVersionIndicator() {
        // Compares three numeric parts, major first, and stops at the first part that differs.
        // Installed 2.1.1 against store 2.1.3 shows the notice because 1 < 3, while store 2.0.9
        // hides it because 1 > 0. latestVersion needs at least three integer parts, or parsing
        // throws.
        int[] currentVersion = new int[3];
        int[] storeVersion = new int[3];

        String latestVersion = UpdateChecker.getLatestVersion();
        for (int i = 0; i < 3; i++) {
            currentVersion[i] = Integer.parseInt("2.1.1"
                .split("\\.")[i]);
            storeVersion[i] = Integer.parseInt(latestVersion.split("\\.")[i]);
        }

        if (currentVersion[0] > storeVersion[0]) {
            versionView.findViewById(R.id.expired_text).setVisibility(View.GONE);
        } else if (currentVersion[0] == storeVersion[0]) {
            if (currentVersion[1] > storeVersion[1]) {
                versionView.findViewById(R.id.expired_text).setVisibility(View.GONE);
            } else if (currentVersion[1] == storeVersion[1]) {
                // Equal versions fall into this case and hide the notice.
                if (currentVersion[2] >= storeVersion[2]) {
                    versionView.findViewById(R.id.expired_text).setVisibility(View.GONE);
                } else {
                    versionView.findViewById(R.id.expired_text).setVisibility(View.VISIBLE);
                }
            } else {
                versionView.findViewById(R.id.expired_text).setVisibility(View.VISIBLE);
            }
        } else {
            versionView.findViewById(R.id.expired_text).setVisibility(View.VISIBLE);
        }
    }
}
