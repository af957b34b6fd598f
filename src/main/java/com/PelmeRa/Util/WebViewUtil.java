/*
 * Supplies the page-navigation client and the browser-chrome client for the app's WebViews. The
 * navigation client handles every URL itself. http and https URLs load in place while a background
 * HEAD request may store a token. The app's custom scheme opens a scanner app or the settings
 * screen, tel: asks before dialing, and other schemes launch as intents with a store fallback. On
 * page events it updates the back and forward buttons, stores the URL split into parts in Value,
 * and copies login data out of a cookie. The chrome client stacks popup windows as new WebViews in
 * ManageWebview with slide animations, offers an album-or-camera file picker, and shows JavaScript
 * alerts and confirms as dialogs.
 */
package com.PelmeRa.Util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.PelmeRa.Home;
import com.PelmeRa.R;
import com.PelmeRa.Setting;
import com.PelmeRa.etc.Util;
import com.PelmeRa.etc.Value;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import milenix.ybmlib.TTEncrypt;
import milenix.ybmlib.TTPref;

public class WebViewUtil {

    /**
     * This static flag is shared by every client. When it is set, the next finished page clears
     * its history and resets the flag, so that page becomes the first history entry.
     */
    public static boolean clickHomeBtn;

    /**
     * Both client classes are inner classes with private constructors, so these factory methods
     * are how callers get them from a WebViewUtil instance.
     */
    public CustomWebViewClient getWebViewClient (Context context){
        return new CustomWebViewClient(context);
    }

    public CustomWebChromeClient getWebChromClient(Context context, ViewGroup base_layout){
        return new CustomWebChromeClient(context, base_layout);
    }

    /**
     * Every navigation in a WebView using this client goes through shouldUrlLoading, which decides
     * how the URL is handled.
     */
    public class CustomWebViewClient extends WebViewClient {
        Context context;
        CookieManager cookieManager;
        private CustomWebViewClient(Context context){
            this.context = context;
            cookieManager = CookieManager.getInstance();
        }

        /**
         * Returning true stops the WebView from loading the URL on its own. The decision and any
         * loadUrl call happen in shouldUrlLoading.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            cookieManager.getCookie(view.getUrl());
            shouldUrlLoading(view, url);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            cookieManager.getCookie(view.getUrl());
            // This overload takes the URL from the request object. Both overloads share the same
            // routing.
            shouldUrlLoading(view, Build.VERSION.SDK_INT >= 21 ? request.getUrl().toString(): "");
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The context must be an Activity whose layout contains btnBack and btnFront, or the
            // cast or the image calls fail.
            ImageButton backPageBtn = ((Activity) context).findViewById(R.id.btnBack);
            ImageButton nextPageBtn = ((Activity) context).findViewById(R.id.btnFront);

            // The back button shows as active only when there is history and the current page is
            // not the fixed start address. Otherwise the empty image is used.
            if (view.canGoBack() && !view.getUrl().equals("https://m.app-site.example/")) backPageBtn.setImageResource(R.drawable.btn_bot_left);
            else backPageBtn.setImageResource(R.drawable.btn_bot_left_empty);
            if (view.canGoForward()) nextPageBtn.setImageResource(R.drawable.btn_bot_right);
            else nextPageBtn.setImageResource(R.drawable.btn_bot_right_empty);
            // While a popup is stacked over the base view, the back button always shows as active,
            // overriding the history-based choice above.
            if (ManageWebview.getInstance((ViewGroup) view.getParent()).size() > 1) backPageBtn.setImageResource(R.drawable.btn_bot_left);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // History is cleared only after the load finishes, so the page just loaded stays as
            // the single entry.
            if (clickHomeBtn) {
                view.clearHistory();
                clickHomeBtn = false;
            }

            Value.pageUrl = url;

            // On API 21 and newer, flush writes the in-memory cookies to storage.
            if (Build.VERSION.SDK_INT >= 21) CookieManager.getInstance().flush();

            String uriHost = Uri.parse(url).getHost();
            String uriPath = Uri.parse(url).getPath();
            String uriQuery = Uri.parse(url).getQuery();

            Value.mUrl = TextUtils.isEmpty(uriHost) ? "" : uriHost;
            Value.mParam = TextUtils.isEmpty(uriPath) || uriPath.equals("/") ? "" : uriPath;
            if (!TextUtils.isEmpty(uriQuery)) Value.mParam +=  "?" +uriQuery;

            if (CookieManager.getInstance().getCookie(view.getUrl()) != null) {
                // The cookie header is split on ";", so "a=1; YBMBrandAppCookie=v" gives the
                // entries "a=1" and " YBMBrandAppCookie=v". Each entry containing the marker name
                // is then processed.
                String [] cook = CookieManager.getInstance().getCookie(view.getUrl()).split(";");

                for (int i = 0; i < cook.length ; i++) {
                    if (cook[i].contains("YBMBrandAppCookie")) {
                        try {
                            // split("=")[1] takes the text after the first "=" and up to any
                            // second "=", if one is present.
                            String encCookie = cook[i].split("=")[1];
                            // The decrypted text is split on the \1 control character into an ID
                            // and a name. If the separator is missing, decCookie[1] throws and the
                            // catch below handles it, but only after Login_ID has already been
                            // saved.
                            String [] decCookie = TTEncrypt.Decrypt(context, encCookie).split("\1");
                            TTPref.SaveString(context, "Login_ID", "com.PelmeRa", decCookie[0]);
                            TTPref.SaveString(context, "Login_NAME", "com.PelmeRa", decCookie[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }

        /**
         * Routes a URL by its scheme, in this order: http and https, the app's own scheme, URLs
         * naming the scanner package, URLs containing "mp4", tel:, and then everything else as an
         * intent.
         */
        private void shouldUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String packageName;

            // Web URLs are loaded inside the WebView itself. The HEAD probe runs alongside the
            // load, so the token may be saved after the page has started loading.
            if (scheme.equals("https") || scheme.equals("http")) {
                // The request runs on its own thread because Android forbids network calls on the
                // main thread. Redirects are not followed, so the headers read come from the first
                // response only.
                new Thread(()-> {
                    try {
                        URL urlNCK = new URL(url);
                        URLConnection conn = urlNCK.openConnection();
                        ((HttpURLConnection) conn).setRequestMethod("HEAD");
                        ((HttpURLConnection) conn).setInstanceFollowRedirects(false);
                        // The token and user_id are saved only when the response carries a token
                        // header and Home.isOwnSite accepts the URL.
                        if (conn.getHeaderField("token") != null && Home.isOwnSite(url)) {
                            TTPref.SaveString(context, "token", "com.PelmeRa", conn.getHeaderField("token"));
                            TTPref.SaveString(context, "user_id", "com.PelmeRa", conn.getHeaderField("userid"));
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }).start();

                try {
                    // URLEncoder leaves letters and "_" unchanged, so this looks for the plain
                    // text "app_login". For example, ".../page?app_login" loads as ".../page?".
                    if (url.contains(URLEncoder.encode("app_login", "utf-8"))) {
                        view.loadUrl(url.replace(URLEncoder.encode("app_login", "utf-8"), ""));
                    } else if (url.contains("logout.php")) {
                        // On logout, the stored token and user_id are removed and every cookie is
                        // cleared before the logout URL is still loaded.
                        TTPref.Remove(context, "com.PelmeRa", "token");
                        TTPref.Remove(context, "com.PelmeRa", "user_id");

                        // API 22 and newer use the asynchronous removeAllCookies plus flush. API
                        // 21 and older use the CookieSyncManager path.
                        if (Build.VERSION.SDK_INT > 21) {
                            cookieManager.removeAllCookies(null);
                            cookieManager.flush();
                        } else {
                            CookieSyncManager.getInstance().startSync();
                            cookieManager.removeAllCookie();
                            cookieManager.removeSessionCookie();
                            CookieSyncManager.getInstance().stopSync();
                            CookieSyncManager.getInstance().sync();
                        }

                        view.loadUrl(url);
                    } else view.loadUrl(url);
                } catch (Exception e) {
                    // Any failure while checking or clearing data, including an encoding error,
                    // falls back to loading the URL unchanged.
                    e.printStackTrace();
                    view.loadUrl(url);
                }

            } else if (scheme.equals("ybmbrandapp")) {
                // The host of the custom scheme chooses the action. Hosts other than the three
                // checked here do nothing.
                String host = uri.getHost();

                if (host.equals("report_validate") || host.equals("open_certpia")) {
                    try {
                        // If no installed app handles this scan action, startActivity throws
                        // ActivityNotFoundException. The catch then opens the scanner app's store
                        // listing.
                        Intent certpaiIntent = new Intent("com.certpia.issue.client.android.SCAN");
                        certpaiIntent.putExtra("SCAN_FORMATS", "QR_CODE");
                        certpaiIntent.putExtra("CALLER", "PELMERA");
                        context.startActivity(certpaiIntent);
                    } catch (Exception e) {
                        try {
                            // The market: link is tried first. If no store app handles it, the
                            // same listing is opened as a web page on Play.
                            Intent installCertpia = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.certpia.issue"));
                            context.startActivity(installCertpia);
                        } catch (ActivityNotFoundException anfe) {
                            Intent installCertpia = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.certpia.issue"));
                            context.startActivity(installCertpia);
                        }
                    }
                } else if (host.equals("app_preference")) {
                    // Opens the settings screen with request code 0, so the result comes back to
                    // the hosting Activity.
                    Intent preference = new Intent(context, Setting.class);
                    ((Activity) context).startActivityForResult(preference, 0);
                }

            } else if (url.contains("com.certpia.issue")){
                // Because web schemes were handled earlier, this branch runs only for other URLs,
                // such as intent: links, that mention the scanner package. It uses the same
                // scan-then-store fallback as above.
                try {
                    Intent certpaiIntent = new Intent("com.certpia.issue.client.android.SCAN");
                    certpaiIntent.putExtra("SCAN_FORMATS", "QR_CODE");
                    certpaiIntent.putExtra("CALLER", "PELMERA");
                    context.startActivity(certpaiIntent);
                } catch (Exception e) {
                    try {
                        Intent installCertpia = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.certpia.issue"));
                        context.startActivity(installCertpia);
                    } catch (ActivityNotFoundException anfe) {
                        Intent installCertpia = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.certpia.issue"));
                        context.startActivity(installCertpia);
                    }
                }
            } else if (url.contains("mp4")) {
                // Any non-web URL containing "mp4" is handed to an external video viewer. No
                // activity is checked for first.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                context.startActivity(intent);
            } else if (scheme.equals("tel")) {
                // A tel: URL shows the bare number in a dialog. Dialing starts only if the user
                // confirms.
                AlertDialog.Builder which_store = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
                which_store.setMessage(url.replace("tel:", ""));
                which_store.setPositiveButton("전화연결", (dialog, which) -> {
                    dialog.dismiss();
                    PackageManager pm = context.getPackageManager();
                    // The dialer opens only on devices with telephony. Other devices get a notice
                    // dialog instead.
                    if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        context.startActivity(intent);
                        return;
                    }

                    AlertDialog.Builder alert_ex = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
                    alert_ex.setMessage("전화연결을 지원하지 않는 기기입니다. 다른 기기를 이용해주세요.");
                    alert_ex.setPositiveButton("확인", (dialog1, which1) -> {
                        dialog1.dismiss();
                    });
                    alert_ex.show();

                });

                which_store.setNegativeButton("취소", (dialog, which) -> dialog.dismiss());
                which_store.show();
            } else  {
                try {
                    // Parses intent: URIs and other schemes into an Intent. Clearing the component
                    // and selector and adding BROWSABLE limits the launch to activities that
                    // accept browsable links.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= 15) intent.setSelector(null);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    String[] result = url.split(";");
                    for(int i=0; i<result.length; i++) {
                        if(result[i].startsWith("package=")) {
                            packageName = result[i].replace("package=", "");
                            Intent intent2 = new Intent(Intent.ACTION_VIEW);

                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent2.setData(Uri.parse("http://market.android.com/details?id=" + packageName));
                            context.startActivity(intent2);
                            return;
                        }
                    }
                }
            }


        }
    }

    /**
     * Every instance works with the same ManageWebview singleton, so the base_layout argument
     * matters only if no manager exists yet.
     */
    public class CustomWebChromeClient extends WebChromeClient {
        Context context;
        ManageWebview manageWebview;

        private CustomWebChromeClient (Context context, ViewGroup base_layout) {
            this.context = context;
            manageWebview = ManageWebview.getInstance(base_layout);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Builds a fresh WebView for a window opened by the page and gives it settings of its
            // own. It also gets new copies of both clients, so popups can open further popups in
            // the same way.
            WebView newWebView = new WebView(context);  //새 창을 띄우기 위해 새로운 webview 생성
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
            // The popup's user agent is the default string with " YBMBrandAppAgent" appended.
            String userAgent = settings.getUserAgentString();
            userAgent += " YBMBrandAppAgent";
            settings.setUserAgentString(userAgent);

            // Mixed content and third-party cookie settings exist only from API 21. The popup
            // blocks mixed content but accepts third-party cookies.
            if (Build.VERSION.SDK_INT >= 21) {
                newWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setAcceptThirdPartyCookies(newWebView,true);
            }

            newWebView.setWebViewClient(new CustomWebViewClient(context));
            // The opener's parent is passed as the layout, but the manager singleton already
            // exists, so the views still go into the original layout.
            newWebView.setWebChromeClient(new CustomWebChromeClient(context, (ViewGroup) view.getParent()));

            RelativeLayout.LayoutParams layoutParams = new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            newWebView.setLayoutParams(layoutParams);

            // The new view must be placed in the transport and the message sent for the page's
            // popup load to go into newWebView. Returning true then tells the WebView a window was
            // created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
            slideUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The opener is hidden only after the popup has fully slid in, so it stays
                    // visible under the animation.
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            newWebView.startAnimation(slideUp);
            // The view is added to the stack and the layout last, which makes it the top entry
            // that onCloseWindow expects.
            manageWebview.add(newWebView);

            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            // This expects the closing window to be the top entry and at least two entries on the
            // stack. It shows the view just below before the top one slides away.
            manageWebview.getWebView(manageWebview.lastIndex() - 1).setVisibility(View.VISIBLE);

            Animation slideUpDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
            slideUpDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The window is removed and destroyed only when the slide-down ends, so the
                    // animation can play on a live view.
                    manageWebview.remove(window);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            window.startAnimation(slideUpDown);

        }

        /**
         * Offers the web page a photo source. The callback goes into Value.mFilePathCallback
         * first, so a later activity result can deliver the chosen URIs.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            int cameraPermission = ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.CAMERA);

            Value.mFilePathCallback = filePathCallback;
            // Without camera permission, the permission is requested with code 2000 and false is
            // returned, so no chooser appears for this request.
            if(cameraPermission == PackageManager.PERMISSION_GRANTED) {
                ArrayList<Intent> intentConList = new ArrayList<>();
                Intent cameraIntent = setIntentCamera();
                Intent albumIntent = setIntentAlbum();
                intentConList.add(albumIntent);
                intentConList.add(cameraIntent);
                Intent chooser = null;

                if (Build.VERSION.SDK_INT >= 22) {
                    Intent intent = intentConList.remove(0);
                    chooser = Intent.createChooser(intent, "사진 가져올 방법을 선택하세요.");

                } else {
                    chooser = Intent.createChooser(intentConList.remove(0), "사진 가져올 방법을 선택하세요.");
                }

                // The album intent drives the chooser, and the camera intent is added as an extra
                // entry next to the apps found for it. The result returns with code 2004.
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentConList.toArray(new Parcelable[] {}));
                ((Activity)context).startActivityForResult(chooser, 2004);
                return true;
            } else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 2000);
                return false;
            }
        }

        /**
         * Creates an output file for the photo and keeps its URI in Value.cameraImageUri, so the
         * captured image can be found once the camera returns.
         */
        public Intent setIntentCamera() {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = null;
            try {
                // If the file cannot be created, a toast is shown and the Activity is finished.
                // The intent is returned without an output location.
                photoFile = Util.createImageFile();
            } catch (IOException ex) {
                Toast.makeText(context, "이미지 처리 오류! 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                ((Activity)context).finish();
                return cameraIntent;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Value.cameraImageUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", (File) photoFile);
            } else {
                Value.cameraImageUri = Uri.fromFile(photoFile);
            }

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Value.cameraImageUri);
            cameraIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

            return cameraIntent;
        }

        /**
         * Asks for any openable image through the system's content picker.
         */
        public Intent setIntentAlbum() {
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            galleryIntent.setType("image/*");
            return galleryIntent;
        }

        /**
         * Shows alert() text in a native dialog. result.confirm() must be called so that the
         * page's script continues. setCancelable(false) makes OK the only way to dismiss it.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

            return true;
        }

        /**
         * OK maps to confirm() and Cancel maps to cancel(), which makes the page's confirm()
         * return true or false. The dialog cannot be dismissed without choosing one of them.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

            return true;
        }
    }

}
