/*
 * Launch screen that decides whether the app starts from here. If WebViewState marks the app ready
 * it closes at once, and when it is not the task root it forwards a push or closeAppBrowser link
 * to Home. Otherwise it checks Google Play services, fetches the Firebase token, reconciles the
 * stored six-digit alarm_setting with the system notification state, and animates the width of the
 * middle splash image. When the animation ends, UpdateChecker starts, and its onNoticeDialog or
 * onDone callback leads to splashHandler. splashHandler routes the launch intent's push, web-link
 * or eventpage data to AccessActivity and finishes.
 */
package com.PelmeRa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import androidx.core.view.WindowInsetsControllerCompat;

import app.common.AssetCipher;
import app.common.PrefsUtil;
import com.google.android.gms.common.GoogleApiAvailability;
import push.SeqnoSender;
import app.push.PushUpdateTask;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.update.UpdateChecker;
import app.update.UrlOpener;

import com.flarelane.i_2;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.NodeList;

import webview.WebViewState;

public class Splash extends NotificationBaseActivity implements UpdateChecker.UpdateListener {

    private final int defaultMode = 0;
    /**
     * Set only by onNoticeDialog; onDone checks it so that, once a notice is shown, only the
     * notice's buttons move the splash on.
     */
    public AlertDialog.Builder noticeDialog = null;
    /**
     * Created together with marketLauncher in initNoticeAndMarket, after the splash animation
     * ends.
     */
    public UpdateChecker noticeLoader;
    public UrlOpener marketLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The flag is cleared before finishing, so one set of the flag closes only one Splash
        // launch.
        if(WebViewState.appReady) { // 앱이 이미 준비된 상태라면
            WebViewState.appReady = false;
            finish();
            return;
        }

        if (!isTaskRoot()) {
            // A push launch copies each push extra one by one to Home; no other extras from the
            // incoming intent are carried over.
            if (getIntent().hasExtra("is_push")) {
                Intent intent = new Intent(Splash.this, Home.class);
                intent.putExtra("flarelane", getIntent().getBooleanExtra("flarelane", false));
                intent.putExtra("is_push", getIntent().getBooleanExtra("is_push", false));
                intent.putExtra("title", getIntent().getStringExtra("title"));
                intent.putExtra("message", getIntent().getStringExtra("message"));
                intent.putExtra("desc", getIntent().getStringExtra("desc"));
                intent.putExtra("url", getIntent().getStringExtra("url"));
                intent.putExtra("imgUrl", getIntent().getStringExtra("imgUrl"));
                startActivity(intent);
            }else if (getIntent() != null) {
                if(getIntent().getData() != null){
                    Uri uri = getIntent().getData();
                    // The scheme and host must match exactly. REORDER_TO_FRONT brings an existing
                    // Home instance forward instead of stacking a new one.
                    if(uri.getScheme().equals("ybmbrandapp") && uri.getHost().equals("closeAppBrowser")){
                        Intent intent = new Intent(Splash.this, Home.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    }
                }
            }
            finish();
        }

        setContentView(R.layout.splash);
        setupWindowInsets();

        Window window = getWindow();
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(true);

        AssetCipher.clearKeyFiles(this);

        // Token registration and the splash animation run only when Play services are available;
        // otherwise the dialog's "확인" button finishes the activity.
        if (isPlayServicesAvailable()) {
            registerPushToken();
            showSplashImage();
        } else {
            showMessageDialog("알림", "네트워크에 연결 할 수 없습니다.", "확인", "", -1);
        }
    }

    /**
     * Any result other than 0 (ConnectionResult.SUCCESS) returns false, and only user-resolvable
     * errors show the library's error text; an exception also returns false.
     */
    private boolean isPlayServicesAvailable() {

        try {
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            int result = api.isGooglePlayServicesAvailable(this);
            if (result != 0) {
                if (api.isUserResolvableError(result)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(api.getErrorString(result))
                            .setPositiveButton("확인", null)
                            .show();
                }
                return false;
            }
        } catch(Exception e) {
            return false;
        }

        return true;
    }

    /**
     * The Firebase token arrives asynchronously and is saved only on success, but the
     * reconciliation below runs either way. If notifications are blocked, all six digits are
     * cleared. If no user is stored, digits 4 and 5 are cleared. If a user is stored, digits 4 and
     * 5 are both set to '1' when either one is '1'. Every case ends in a PushUpdateTask with "Y".
     */
    private void registerPushToken() {

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()){
                            //push key 저장, ...
                            PrefsUtil.setStringPref(Splash.this, "push_token", "com.PelmeRa", task.getResult());
                        }

                        // checkNotificationsEnabled is called with false, so no settings dialog
                        // appears during startup.
                        if (!checkNotificationsEnabled( false)) {
                            PrefsUtil.setStringPref(Splash.this, "alarm_setting", "com.PelmeRa", "000000");
                            i_2.t(Splash.this, null);
                            new PushUpdateTask(Splash.this, "000000", "Y").execute();
                            return;
                        }
                        String userId = PrefsUtil.getPref(Splash.this, "user_id", "com.PelmeRa", "");
                        if (userId.equals("")) {
                            StringBuilder alarmSetting = new StringBuilder(PrefsUtil.getPref(Splash.this, "alarm_setting", "com.PelmeRa","000000"));
                            // setCharAt at 4 and 5 requires the stored string to be at least six
                            // characters long, which the "000000" default meets.
                            alarmSetting.setCharAt(4, '0');
                            alarmSetting.setCharAt(5, '0');
                            PrefsUtil.setStringPref(Splash.this, "alarm_setting", "com.PelmeRa", alarmSetting.toString());
                            i_2.t(Splash.this, null);
                            new PushUpdateTask(Splash.this, alarmSetting.toString(), "Y").execute();
                        } else {
                            StringBuilder alarmSetting = new StringBuilder(PrefsUtil.getPref(Splash.this, "alarm_setting", "com.PelmeRa","000000"));
                            // For example, "000010" becomes "000011" and i_2.q is called. When
                            // both digits are '0', the string is not rewritten but is still sent.
                            if (alarmSetting.charAt(4) == '1' || alarmSetting.charAt(5) == '1') {
                                alarmSetting.setCharAt(4, '1');
                                alarmSetting.setCharAt(5, '1');
                                i_2.q(Splash.this, false, null);
                                PrefsUtil.setStringPref(Splash.this, "alarm_setting", "com.PelmeRa", alarmSetting.toString());
                            } else {
                                i_2.t(Splash.this, null);
                            }
                            new PushUpdateTask(Splash.this, alarmSetting.toString(), "Y").execute();
                        }
                    }
                });

    }

    /**
     * Screens narrower than 450 pixels stop here with a dialog that finishes Splash, so neither
     * the animation nor the update check starts.
     */
    private void showSplashImage() {

        ((ImageView)findViewById(R.id.splashPart1)).setImageResource(R.drawable.splash_part1);
        ((ImageView)findViewById(R.id.splashPart2)).setImageResource(R.drawable.splash_part2);
        ((ImageView)findViewById(R.id.splashPart2)).setScaleType(ImageView.ScaleType.MATRIX);
        ((ImageView)findViewById(R.id.splashPart3)).setImageResource(R.drawable.splash_part3);

        if(getScreenWidth(this) < 450) {
            showMessageDialog("", "800*480 미만의 해상도에서는 지원되지 않습니다.", "확인", "", -1);
            return;
        }

        findViewById(R.id.splashPart1).setVisibility(View.VISIBLE);
        // Measuring with UNSPECIFIED on both axes gives the image's unconstrained width, which
        // becomes the animation's target width.
        findViewById(R.id.splashPart2).measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        ImageWidthAnimation animation = new ImageWidthAnimation(findViewById(R.id.splashPart2), findViewById(R.id.splashPart2).getMeasuredWidth());
        animation.setDuration(500);
        findViewById(R.id.splashPart2).startAnimation(animation);
        animation.setAnimationListener(animation);
    }

    /**
     * Grows a view's layout width from its width at construction time to a target width. It also
     * serves as its own listener: on start it shows the view, and on end it fixes the final width,
     * switches to FIT_XY and starts the update check.
     */
    public class ImageWidthAnimation extends Animation implements Animation.AnimationListener {
        final int startWidth;
        final int targetWidth;
        View image;

        public ImageWidthAnimation(View image, int width) {
            this.image = image;
            this.targetWidth = width;
            this.startWidth = image.getWidth();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation tr) {
            // Linear interpolation; for example, a start of 0, a target of 300 and
            // interpolatedTime 0.5 give 150.
            int newWidth = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);

            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.width = newWidth;
            image.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The target width is set directly, so the final size does not depend on the last
            // interpolated frame.
            Splash.this.findViewById(R.id.splashPart2).getLayoutParams().width = targetWidth;
            Splash.this.findViewById(R.id.splashPart2).requestLayout();
            Splash.this.findViewById(R.id.splashPart2).invalidate();
            ((ImageView)Splash.this.findViewById(R.id.splashPart2)).setScaleType(ImageView.ScaleType.FIT_XY);
            // From here on, the splash continues only through the UpdateChecker callbacks.
            initNoticeAndMarket();
        }

        @Override
        public void onAnimationStart(Animation animation) {
            Splash.this.findViewById(R.id.splashPart2).setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    private void initNoticeAndMarket() {
        noticeLoader = new UpdateChecker(this, this);
        noticeLoader.start("0000", "0001");

        marketLauncher = new UrlOpener(this);
    }

    public int getScreenWidth(Activity a) {
        DisplayMetrics dm = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * An empty string leaves out that part of the dialog. The positive button always finishes
     * Splash, and the negative button only closes the dialog.
     */
    private void showMessageDialog(String title, String msg, String posi, String nega, final int resultCode) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        if(title.length() > 0) {
            builder.setTitle(title);
        }
        if(msg.length() > 0) {
            builder.setMessage(msg);
        }
        if(posi.length() > 0) {
            builder.setPositiveButton(posi, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Splash.this.finish();
                }
            });
        }
        if(nega.length() > 0) {
            builder.setNegativeButton(nega, null);
        }

        if(!isFinishing()) {
            builder.show();
        }

    }



    @Override
    public void onNoticeDialog(final HashMap notice) {

        if(noticeDialog != null) {
            noticeDialog = null;
        }

        noticeDialog = new AlertDialog.Builder(this);

        noticeDialog.setCancelable(false);
        noticeDialog.setMessage((CharSequence)notice.get("noticeMsg"));
        noticeDialog.setPositiveButton((CharSequence)notice.get("posiBtn"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(notice.containsKey("returnToMarket")) {
                    marketLauncher.openUrl((String)notice.get("storeUrl"), Boolean.parseBoolean((String)notice.get("returnToMarket")));
                } else if(notice.containsKey("start")) {
                    splashHandler.sendEmptyMessageDelayed(0, 0);
                }

                if(notice.containsKey("isFinish")) {
                    Splash.this.finish();
                }

                dialog.dismiss();
            }
        });
        if(notice.containsKey("negaBtn")) {
            noticeDialog.setNegativeButton((CharSequence)notice.get("negaBtn"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(notice.containsKey("isFinish")) {
                        Splash.this.finish();
                    } else {
                        splashHandler.sendEmptyMessageDelayed(0, 0);
                    }

                    dialog.dismiss();
                }
            });
        }

        if(!isFinishing()) {
            noticeDialog.show();
        }

    }

    @Override
    public void onVersionResult(boolean isLaterVersion, String storeUrl) {

    }

    @Override
    public void onUpdateResult(ArrayList updates) {

    }

    @Override
    public void onBanners(NodeList nodeList) {

    }

    @Override
    public void onDone() {

        if(noticeDialog == null) {
            splashHandler.sendEmptyMessageDelayed(0, 0);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 0 continues the splash; any other code is ignored.
        switch(requestCode) {
            case 0:
                splashHandler.sendEmptyMessageDelayed(0, 0);
                break;

        }

    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * Bound to the looper of the thread that creates the activity. Every message first checks
     * isFinishing, so a message posted after finish does nothing.
     */
    private final Handler splashHandler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(android.os.Message msg) {

            if(isFinishing()) return;

            // Push launches take priority over web links, and both take priority over a data URI.
            if(getIntent().getBooleanExtra("is_push", false)) {
                String seqno = getIntent().getStringExtra("seqno");
                // The seqno is sent only when it is present and non-empty; the forward to
                // AccessActivity happens regardless.
                if(!TextUtils.isEmpty(seqno)) {
                    new SeqnoSender(seqno).start();
                }

                Intent intent = new Intent(Splash.this, AccessActivity.class);
                intent.putExtra("flarelane", getIntent().getBooleanExtra("flarelane", false));
                intent.putExtra("is_push", getIntent().getBooleanExtra("is_push", false));
                intent.putExtra("title", getIntent().getStringExtra("title"));
                intent.putExtra("message", getIntent().getStringExtra("message"));
                intent.putExtra("desc", getIntent().getStringExtra("desc"));
                intent.putExtra("url", getIntent().getStringExtra("url"));
                intent.putExtra("imgUrl", getIntent().getStringExtra("imgUrl"));
                Splash.this.startActivity(intent);
                Splash.this.finish();
            } else if(getIntent().getBooleanExtra("is_web_link", false)) {
                Intent intent = new Intent(Splash.this, AccessActivity.class);
                intent.putExtra("is_web_link", getIntent().getBooleanExtra("is_web_link", false));
                intent.putExtra("title", getIntent().getStringExtra("title"));
                Splash.this.startActivity(intent);
                Splash.this.finish();
            } else {
                Uri intentData = getIntent().getData();
                if (intentData != null) { // url run
                    // An eventpage host passes the URI's url query parameter on as eventUrl; any
                    // other host opens AccessActivity with no extras.
                    if (intentData.getHost().equals("eventpage")) {
                        Intent intent = new Intent(Splash.this, AccessActivity.class);
                        intent.putExtra("eventUrl", getIntent().getData().getQueryParameter("url"));
                        Splash.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent(Splash.this, AccessActivity.class);
                        Splash.this.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(Splash.this, AccessActivity.class);
                    Splash.this.startActivity(intent);
                }
                Splash.this.finish();
            }

        }

    };

}
