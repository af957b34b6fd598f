/*
 * Base activity for the app's screens. On creation it registers a high-importance notification
 * channel, stores the encrypted ANDROID_ID and the saved popup date, and loads a font. Every
 * resume sends a background page-view GET. checkNotificationsEnabled reports whether the app can
 * post notifications and can show a dialog whose "설정" button opens the matching settings screen.
 * showConsentSnackbar flips one digit of the stored alarm_setting string, shows a notice
 * describing the change and passes the new string to PushUpdateTask. Subclasses that call
 * setupWindowInsets need a view with id root_layout in their layout.
 */
package com.PelmeRa;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.common.AssetCipher;
import app.common.FontLoader;
import app.common.PrefsUtil;
import app.push.PushUpdateTask;

import com.flarelane.i_2;
import com.google.android.material.snackbar.Snackbar;
import com.calvaria.rootcheck.RootCheckActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class NotificationBaseActivity extends RootCheckActivity {

    WebView webView;
    public AlertDialog.Builder dialogBuilder = null;
    /**
     * Encrypted ANDROID_ID set in onCreate; it stays null if encryption throws.
     */
    public String deviceKey = null;
    /**
     * Stored popup_check_date, defaulting to "0"; it shares a try block with the encryption step,
     * so it also stays null if that step throws first.
     */
    public String popupCheckDate = null;

    private NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Returns true only when notifications are on app-wide and, on API 26 and above, none of the
     * app's channels has importance NONE. With showDialog false it only reports, which is how
     * Splash calls it while reconciling alarm_setting.
     */
    public boolean checkNotificationsEnabled(boolean showDialog) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (!manager.areNotificationsEnabled()) {
                if (showDialog) {
                    showNotificationPermissionDialog((dialog, which) -> openAppNotificationSettings(dialog, which));
                }
                return false;
            }

            // Channels are checked in list order, and the first blocked one decides which
            // channel's settings page the dialog opens. A single muted channel makes the result
            // false even when the app switch is on.
            List<NotificationChannel> channels = manager.getNotificationChannels();
            for (NotificationChannel channel : channels) {
                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    if (showDialog) {
                        showNotificationPermissionDialog((dialog, which) -> openChannelNotificationSettings(channel, dialog, which));
                    }
                    return false;
                }
            }
            return true;
        } else {
            // Below API 26 there are no channels, so only the app-wide switch from
            // NotificationManagerCompat decides.
            boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
            if (!enabled) {
                if (showDialog) {
                    showNotificationPermissionDialog((dialog, which) -> openLegacyNotificationSettings(dialog, which));
                }
                return false;
            }
            return true;
        }
    }

    /**
     * The dialog has no outside-tap cancel: "닫기" only closes it, and the supplied listener runs on
     * "설정". Showing is skipped while the activity is finishing, so no window is attached to an
     * activity being torn down.
     */
    public void showNotificationPermissionDialog(DialogInterface.OnClickListener onClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("알림을 받으시려면 기기 설정에서 알림 권한을 허용해야 합니다. ")
                .setCancelable(false)
                .setPositiveButton("설정", onClick)
                .setNegativeButton("닫기", null);

        if (!isFinishing()) {
            builder.show();
        }
    }

    private void openAppNotificationSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
        startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openChannelNotificationSettings(NotificationChannel channel,DialogInterface dialog, int which) {
        Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
        intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, channel.getId());
        startActivity(intent);
    }

    /**
     * Used by the pre-API-26 branch of checkNotificationsEnabled; the package name and uid go
     * under literal key names instead of the Settings extra constants used by the other two
     * openers.
     */
    private void openLegacyNotificationSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra("app_package", getPackageName());
        intent.putExtra("app_uid", getApplicationInfo().uid);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // The same channel ID is used on every onCreate; Android keeps a user-changed
            // importance for an existing channel, so repeating this does not undo the user's
            // choice.
            NotificationChannel channel = new NotificationChannel("MileNix", "Samplenet", NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(false);
            getNotificationManager(this).createNotificationChannel(channel);
        }

        try {
            // Any exception in these two reads is printed and swallowed, so later code must accept
            // deviceKey or popupCheckDate being null.
            deviceKey = AssetCipher.encrypt(this, Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            popupCheckDate = PrefsUtil.getPref(this, "popup_check_date", "com.PelmeRa", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        FontLoader loader = new FontLoader(this, "rixmgom.ttf", "", "");
        loader.loadFont();

        // Remote debugging of WebView contents follows the build type and is on only in debug
        // builds.
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from another activity, so each resume sends one
        // page view.
        sendPageView();
    }

    /**
     * The request runs on a new thread because Android does not allow network calls on the main
     * thread. The stored user_id is Base64-decoded before it is appended. Any failure is only
     * printed.
     */
    public void sendPageView() {
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {

                    String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    String pageview_param = "appid=0001&platform=0003&pagecode=0023&deviceid=" + android_id + "&userid=" + new String(Base64.decode(PrefsUtil.getPref(getApplicationContext(), "user_id", "com.PelmeRa", ""), Base64.DEFAULT));
                    URL pageview_url = new URL("https://www.service.example/mobile/pageview/pageview_detail_regi.asp?" + pageview_param);

                    HttpURLConnection pageview_con = (HttpURLConnection)pageview_url.openConnection();
                    pageview_con.setRequestMethod("GET");
                    pageview_con.setDoOutput(false);
                    pageview_con.setDoInput(true);
                    pageview_con.setUseCaches(false);
                    pageview_con.setDefaultUseCaches(false);

                    // The response is read line by line to the end and then closed; its text is
                    // not used further here.
                    InputStream is = pageview_con.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String line;
                    StringBuffer response = new StringBuffer();
                    while((line = rd.readLine()) != null) {
                        response.append(line).append("\n");
                    }
                    rd.close();
                    pageview_con.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * EdgeToEdge lets content draw behind the system bars, and the listener pads root_layout by
     * the bar sizes so the content stays clear of them. The insets are returned unconsumed, so
     * child views still receive them.
     */
    protected void setupWindowInsets() {
        EdgeToEdge.enable(this);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    /**
     * @param v 스낵바를 띄울 view
     * @param index 선택한 push알림의 항목 순서
     */
    public void showConsentSnackbar(View v, int index) {
        // The stored digit gives the old state, and the notice describes the action: a current '1'
        // shows "거부" and anything else shows "동의". For example, with alarm_setting "110000" and
        // index 1, the digit is '1', so the notice shows "거부" and chosen_setting becomes "100000".
        try {
            long time = System.currentTimeMillis();
            Date date = new Date(time);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formatted = formatter.format(date);
            // The "yyyy-MM-dd HH:mm:ss" text is split into date and time parts, and only the hour
            // from the time part is used in the message.
            String[] splitFormatted = formatted.split(" ");
            String[] dateElement = splitFormatted[0].split("-");
            String[] timeElement = splitFormatted[1].split(":");
            // charAt(index) needs 0 <= index < length of the stored string; an index outside that
            // throws and is caught below.
            String allAlarmSetting = PrefsUtil.getPref(this, "alarm_setting", "com.PelmeRa", "000000");

            String chosenStr;
            if (allAlarmSetting.charAt(index) == '1') { chosenStr = "거부"; } else { chosenStr = "동의"; }
            String chosenItem = "정보"; //공통선택일경우 정보/광고성정보 구별
            // Indices 0 to 3 are labelled "정보", and any higher index is labelled "광고성 정보".
            if (index >= 0 && index <= 3)
                chosenItem = "정보";
            else {
                chosenItem = "광고성 정보";
            }

            Snackbar bar = Snackbar.make(v,
                    "[푸시 알림 서비스 안내]\n\n" +
                            "1. 전송자 : (주)샘플\n" +
                            "2. 수신" + chosenStr + " 일시 : " + dateElement[0] + "." + dateElement[1] + "." + dateElement[2] + " " + timeElement[0] + "시\n" +
                            "3. 처리 내용 : " + chosenItem + " 수신" + chosenStr + "\n\n" +
                            "이후 설정 > 알림 설정에서 언제든지 변경 가능합니다.",
                    Snackbar.LENGTH_SHORT);

            bar.setTextMaxLines(10);
            bar.show();

            //push subscribe(해당인텐트) 등록
            String chosen_setting = (index == 0 ? "" : allAlarmSetting.substring(0, index))
                    + (allAlarmSetting.charAt(index) == '1' ? "0" : "1")
                    + (index == allAlarmSetting.length() -1 ? "" : allAlarmSetting.substring(index + 1));
            // 4번째 항목(광고성 정보)의 값에 따라 뒤 항목을 맞추고 구독 상태를 바꿈
            if (chosen_setting.substring(4, 5).equalsIgnoreCase("0")){
                // The first five characters are kept and "00" is appended, and i_2.t is called.
                chosen_setting = chosen_setting.substring(0, 5) + "00";
                i_2.t(this, null);
            } else if (chosen_setting.substring(4, 5).equalsIgnoreCase("1")){
                // The first five characters are kept and "10" is appended, and i_2.q is called
                // with false.
                chosen_setting = chosen_setting.substring(0, 5) + "10";
                i_2.q(this, false, null);
            }
            // The adjusted string is sent with "N", whereas the startup reconciliation in Splash
            // sends "Y".
            new PushUpdateTask(this, chosen_setting, "N").execute();

        } catch (Exception e) {
            e.printStackTrace();

            // Any exception above lands here and shows this fixed message, whether it came from
            // reading preferences, indexing the string or starting the update task.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false)
                    .setMessage("서버와의 통신에 실패하였습니다. 통신 환경을 확인해 주세요.")
                    .setPositiveButton("확인", null)
                    .show();
        }
    }
}
