/*
 * Base activity that gives the app's screens shared startup state and helpers. On create it
 * registers a notification channel on API 26 and up, keeps an encrypted device ID and the saved
 * popup time, and installs a font. Each resume checks for rooting and sends a page-view request in
 * the background. Status-bar tinting copies the window's pixels with PixelCopy on a HandlerThread
 * that is started on first use, then applies the sampled color on the UI thread. It reads
 * mainView, which must be assigned before any tinting thread runs.
 */
package com.PelmeRa;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.PelmeRa.etc.Value;
import com.PelmeRa.etc.incCurrentView;
import com.PelmeRa.thread.push;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jsoup.Jsoup;

import milenix.ybmlib.TTEncrypt;
import milenix.ybmlib.TTPref;
import milenix.ybmlib.YBMFont;
import milenix.ybmlib.YBMUtil;
import milenix.ybmlib.sdchecker.SDChecker;
import milenix.ybmlib.sdchecker.SDStoreChecker;

public class BaseActivity extends AppCompatActivity implements incCurrentView {

    public AlertDialog.Builder alert = null;
    public String device_id = null;
    public String PopChk_date = null;
    public Handler mHandler;
    public SDChecker detector;
    public SDStoreChecker mStroeCheck;
    /**
     * -1 means not yet measured; the PixelCopy callback fills it once from getStatusBarHeight and
     * reuses it after that.
     */
    int statusBarHeight = -1;

    /**
     * Its size sets the sampling bitmap, so it must be non-null when changeStatusBar runs, since
     * its width is read directly.
     */
    WebView mainView;
    /**
     * Looper thread that receives PixelCopy callbacks; changeStatusBar creates it on the first
     * call and reuses it afterwards.
     */
    HandlerThread ht;
    /**
     * Calls changeStatusBar in an endless loop with no pause and ignores interrupts, unlike the
     * thread returned by changeStatusBarColor.
     */
    public Thread colorChangeThread = new Thread() {
        public void run() {
            while (true) {
                changeStatusBar(mainView);
            }
        }
    };

    // Location values are read but not used
    public LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            location.getLongitude();
            location.getLatitude();
            location.getAltitude();
            location.getAccuracy();
            location.getProvider();
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Looks up the system notification service, used below to register the channel.
     */
    private static NotificationManager getManager(Context context) {
        return (NotificationManager)(context.getSystemService(context.NOTIFICATION_SERVICE));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT>=26)		//8.0 이상만
		{
			// The channel ID and the name are both "MileNix"; it has high importance, and
			// setShowBadge(false) turns launcher badges off for it.
			NotificationChannel channel = new NotificationChannel("MileNix","MileNix", NotificationManager.IMPORTANCE_HIGH);
			channel.setShowBadge(false);
			getManager(BaseActivity.this).createNotificationChannel(channel);
		}

        // If encryption or the preference read throws, the trace is printed, device_id or
        // PopChk_date may stay null, and creation carries on.
        try{
            device_id = TTEncrypt.Encrypt(this, Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            // Defaults to "0" when nothing is saved; calDateBeetween reads the same default as
            // "never shown".
            PopChk_date = TTPref.GetString(this,"popup_check_date","com.PelmeRa","0");
        }catch (Exception e){
            e.printStackTrace();
        }
        // Installs the bundled rixmgom.ttf font through YBMFont each time an activity is created.
        YBMFont font = new YBMFont(this, "rixmgom.ttf", "", "");
        font.newinstall();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On a rooted device a dialog appears that can't be cancelled and whose only button kills
        // the process; show() does not block, so sendPValue below still runs.
        if(YBMUtil.isRooting()){
            AlertDialog.Builder alert = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
            alert.setCancelable(false);
            alert.setTitle("운영체제 변조 검출");
            alert.setMessage("안전한 학습 및 고객님의 정보보호를 위해 순정상태 운영체제를 탑재한 단말기에 한해 서비스 이용이 가능합니다.");
            alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            alert.show();
        }

        sendPValue();
    }

    // 페이지뷰 전송
    public void sendPValue(){
        // Network calls can't run on the main thread, so the request runs on a new thread; any
        // failure is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String param = "appid=0001&platform=0003&pagecode=0023&deviceid=";
                    // Sent here as the raw ANDROID_ID, not the encrypted device_id kept from
                    // onCreate.
                    String deviceid = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                    String UserID = TTPref.GetString(getApplicationContext(), "user_id", "com.PelmeRa", "");
                    // The stored user ID is Base64 and is decoded with flags 0 (DEFAULT).
                    String userId = new String(Base64.decode(UserID, 0));

                    // Example: device ID d1 and user kim give a query that ends in
                    // deviceid=d1&userid=kim.
                    param += deviceid+"&userid="+userId;

                    Log.d("pageview","https://www.pageview.example/mobile/pageview/pageview_detail_regi.asp?"+param);
                    URL url = new URL("https://www.pageview.example/mobile/pageview/pageview_detail_regi.asp?"+param);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoOutput(false);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setDefaultUseCaches(false);

                    // getInputStream sends the GET and throws on a connection failure or an HTTP
                    // error status, which goes to the catch below.
                    InputStream responesStream = conn.getInputStream();
                    StringBuilder response = new StringBuilder();
                    String line;
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(responesStream, "UTF-8"));
                    while ((line = br.readLine()) != null) {
                        response.append(line + "\n");
                    }
                    br.close();
                    conn.disconnect();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Returns a thread, not yet started, that samples every 50 ms; an interrupt during sleep
     * raises InterruptedException, and the catch breaks the loop.
     */
    public Thread changeStatusBarColor() {
        return new Thread() {
            public void run() {
                while (!interrupted()) {
                        changeStatusBar(mainView);
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };
    }

    public void changeStatusBar(WebView webView) {
        // A view of zero size, before layout, can't back a bitmap, because createBitmap rejects
        // zero dimensions.
        if( webView.getWidth()==0||webView.getHeight()==0 ) {
            return;
        }
        // The bitmap takes the web view's size, but PixelCopy copies the whole window into it and
        // scales it if the sizes differ.
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        if (ht == null) {
            ht = new HandlerThread("PixelCopy");
            ht.start();
        }

        // The Window form of PixelCopy needs API 26, so on older versions nothing happens.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                PixelCopy.request(this.getWindow(), bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int copyResult) {

                        if (copyResult == PixelCopy.SUCCESS) {
                            if (statusBarHeight == -1) {
                                statusBarHeight = getStatusBarHeight();
                            }

                            // Reads the leftmost pixel of the first row below the status bar, so
                            // the bar takes the color of the content just under it; for example,
                            // with a 72-pixel bar, pixel (0, 72) is read.
                            final int color = bitmap.getPixel(0, statusBarHeight);

                            // Value.mStatusColor is static, so all activities share the last color
                            // applied; the window changes only when the sample differs from it.
                            if( color != Value.mStatusColor ) {
                                // Window changes must run on the UI thread, while this callback
                                // runs on the PixelCopy HandlerThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Window window = getWindow();
                                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                        // Light status-bar mode draws dark icons; this call
                                        // replaces any other system UI flags on the decor view.
                                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                                        window.setStatusBarColor(color);
                                        Value.mStatusColor = color;
                                    }
                                });
                            }

                        }
                    }
                }, new Handler(ht.getLooper()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The top of the window's visible display frame gives the status bar's height in pixels.
     */
    private int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

//수신여부 및 갱신여부 처리
    public void showMessage (int pos){
        try{
           // The current time is formatted, then split into date and time parts; only the year,
           // month, day and hour reach the toast.
           long now = System.currentTimeMillis();
           Date date = new Date(now);
           SimpleDateFormat sdfnow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
           String nowTime = sdfnow.format(date);
           String array[] = nowTime.split(" ");
           String array2[] = array[0].split("-");
           String array3[] = array[1].split(":");

            // Alarmcode holds one '0' or '1' flag per position, six by default; pos picks the flag
            // to flip, and a pos outside the string throws and shows the failure dialog.
            String Alarmcode = TTPref.GetString(this, "alarm_setting", "com.PelmeRa" ,"000000");
            boolean status = (Alarmcode.charAt(pos)=='1')?true:false;

            String statusStr = "";
            if(status==false){
                // Rebuilds the string with the flag at pos set; for example, "000000" with pos 2
                // becomes "00" + "1" + "000" = "001000".
                Alarmcode = (pos==0?"":Alarmcode.substring(0, pos))+"1"+(pos==Alarmcode.length()-1?"":Alarmcode.substring(pos+1));
                statusStr = "동의";
            }else{
                Alarmcode = (pos==0?"":Alarmcode.substring(0, pos))+"0"+(pos==Alarmcode.length()-1?"":Alarmcode.substring(pos+1));
                statusStr = "거부";
            }
            String adtxt = "";
            // Positions 0 to 3 are described as general information, higher ones as advertising
            // information.
            if(pos>=0&&pos<=3){
                adtxt = "정보";
            }else{
                adtxt = "광고성 정보";
            }
            Toast.makeText(this, "[(주)예시넷 알림 서비스 안내]\n\n"
                            +"1. 전송자 : (주)예시넷\n"
                            +"2. 수신"+statusStr+" 일시 : "+array2[0]+"."+array2[1]+"."+array2[2]+" "+array3[0]+"시\n"
                            +"3. 처리 내용 : "+adtxt+" 수신"+statusStr+"\n\n"
                            +"이후 설정 > 알림 설정에서 언제든지 변경 가능합니다."
                    , Toast.LENGTH_SHORT).show();
            // Putcode keeps the first five flags and appends two characters chosen by flag 4: "0"
            // adds "00" and "1" adds "10"; for example, "001010" becomes "0010110".
            String Putcode = Alarmcode;
            if(Alarmcode.substring(4,5).equalsIgnoreCase("0")) {
                Putcode = Alarmcode.substring(0, 5) + "00";
            }else if(Alarmcode.substring(4,5).equalsIgnoreCase("1")){
                Putcode = Alarmcode.substring(0, 5) + "10";
            }

            // This method does not write Alarmcode back to preferences; it only hands Putcode to
            // the push task.
            push pushThread = new push(this,Putcode);
            pushThread.execute();
        }catch(Exception e){
            e.printStackTrace();
            // Any exception in the steps above, a bad pos included, shows this network-failure
            // dialog, which the user can dismiss.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setCancelable(false);
            alert.setMessage("서버와의 통신에 실패하였습니다. 통신 환경을 확인해 주세요.");
            alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }
    }
    /**
     * Scrapes the version text from the app's store page into the shared Value.latestVersion and
     * returns it.
     */
    public class VersionChecker extends AsyncTask<String , String , String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                com.PelmeRa.etc.Value.latestVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=com.PelmeRa&hl=kr")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
                        .first()
                        .ownText();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // After an IOException the trace is printed, and whatever Value.latestVersion already
            // held is returned.
            return com.PelmeRa.etc.Value.latestVersion;
        }

        @Override
        public void onPostExecute(String latestVersion) {
            super.onPostExecute(latestVersion);
        }
    }

    public Boolean calDateBeetween(){
        long now = System.currentTimeMillis();
        // The stored value must be a decimal millisecond time; parseLong throws on anything else.
        long PopTime = Long.parseLong(TTPref.GetString(this,"popup_check_date","com.PelmeRa","0"));

        if(PopTime==0)
        return true;

        // True when the saved time is more than one minute from now in either direction; for
        // example, saved 1,000,000 and now 1,030,000 differ by 30000, so the method returns false.
        if(Math.abs(now - PopTime)>60000){
            return true;
        }

        return false;
    }
}
