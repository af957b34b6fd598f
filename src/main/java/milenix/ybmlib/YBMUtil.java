/*
 * Static helpers for an Android app: unit conversion, XML text lookup, time and date text, ordinal
 * suffixes, store-page launching, network type and IP lookup, answer checks, and a blocking
 * page-view request. The helpers share the static downloadDialog field. The spinner
 * (showProgressDialog) and the horizontal download dialog (showDownloadProgress) both store their
 * dialog there, and closeProgressDialog or closeDownlaodDialog dismisses it. drawDownloadProgress
 * must run only between showDownloadProgress and a close. checkWiFi picks which branch
 * getIPAddress uses.
 */
package milenix.ybmlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Calendar;
import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class YBMUtil {
	
	public static float dp2px(Resources resources, float dp)
	{
		final float scale = resources.getDisplayMetrics().density;
		// The +0.5 lets a caller that casts to int round to nearest instead of truncating, e.g.
		// 5dp at density 1.75 gives 8.75+0.5 = 9.25, which casts to 9.
		return dp * scale + 0.5f;
	}
	
	public static float sp2px(Resources resources, float sp) 
	{
		// scaledDensity includes the user's font-size setting, and no rounding offset is added
		// here.
		final float scale = resources.getDisplayMetrics().scaledDensity;
		return sp * scale;
	}
	
	public static boolean isRooting() 
	{
		boolean blnResult = false;
		Process p = null;
		try 
		{
			// Returns true whenever an "su" process could be started at all; any exception, such
			// as the binary not being found, gives false. No command is sent, and the process is
			// destroyed at once.
			p = Runtime.getRuntime().exec("su");
			blnResult = true;
			p.destroy();
		} catch (final Exception e) 
		{
			blnResult = false;
		} 
		return blnResult;
	}
	
	
	/**
	 * XML 에서 해당 태그의 Text값 리턴
	 */
	public static String getChildElementContent(Element p_parentNode, String p_tagName)
	{
		try 
		{
    		// getElementsByTagName matches descendants at any depth, and the first one in document
    		// order wins.
    		NodeList node = p_parentNode.getElementsByTagName(p_tagName);
    		if(node.getLength() > 0)
    			return node.item(0).getTextContent();
    		else
    			return "";
		} 
		catch (Exception e) 
		{
			// Any failure, such as a null parent, yields the same empty string as a missing tag.
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * 초를 화면에 표시하기 위해 초를 분으로 환산함.
	 */
	public static String secondsToString(long pTime) 
	{

	    int second = (int) (pTime % 60);
	    int minuteSeconds = (int) ((pTime / 60)%60);
	    // Hours wrap at 24 and days are dropped: 90000 s gives 25 % 24 = 1 hour, 0 minutes, 0
	    // seconds, which prints as "60:00".
	    int hourSeconds = (int)((pTime / 3600)%24);

	    // Hours are folded into minutes, so 3725 s gives 1 h 2 m 5 s, which prints as "62:05".
	    int totalMinutes = (60 * hourSeconds + minuteSeconds);

	    String minSecond = ((second < 10)?"0":"") + second;
	    // Only values below 10 are padded, and minutes can run to three digits (up to 1439).
	    String strTotalMin = ((totalMinutes < 10) ? "0" : "") + totalMinutes;
        
        
	    StringBuilder sbTime = new StringBuilder();
	    
	    sbTime.append(strTotalMin).append(":").append(minSecond);
	    
        return new String(sbTime);
	}
	
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that initializes this class.
	 * Sending it any message closes the shared dialog on that thread, so worker threads can close
	 * it.
	 */
	public static Handler hcloseProgressDialog = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			closeProgressDialog();
		}
	};
	
	/**
	 * Holds only one dialog at a time, whether the spinner or the download bar, so opening one
	 * replaces the reference to the other.
	 */
	public static ProgressDialog downloadDialog = null;
	
	public static void showProgressDialog(Context context)
	{
		try
		{
			//먼저 기존 프랙그레스 다이얼로그를 닫는다.
			closeProgressDialog();
			
			// A dialog needs a window token, so context should be an Activity; a failure from show
			// is caught and printed.
			downloadDialog = new ProgressDialog(context);			
			downloadDialog.setMessage("로딩중입니다.");
			
			// Non-cancelable, so the back key does not close it; only closeProgressDialog does.
			downloadDialog.setCancelable(false);
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// requestWindowFeature must run before show, or the window feature cannot be applied.
			downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//title for dialog remove

			downloadDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void closeProgressDialog()
	{
		if(downloadDialog != null)
		{
			downloadDialog.dismiss();
			// Clearing the field makes repeated close calls no-ops.
			downloadDialog = null;
		}
	}
	
	
	//assets 의 파일을 외부 저장소의 앱 전용 폴더로 복사
	public static void installInitData(Context context, String strFileName)				
	{
		File outFile = null;
		AssetManager am = context.getResources().getAssets();
		
		InputStream is = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null; 
		BufferedOutputStream bos = null; 
		
		// Writes into the app-specific external files directory; an existing file with that name
		// is truncated and overwritten.
		outFile = new File(context.getExternalFilesDir(null) + "/" + strFileName);		
		int read = 0;
		byte[]  buffer = new byte[1024];
			
		try 
		{
			is = am.open(strFileName);
			bis = new BufferedInputStream(is);
		
			fos = new FileOutputStream(outFile); 
			bos = new BufferedOutputStream(fos);	        
			// Writes only the `read` bytes of each 1024-byte chunk, so the final partial chunk is
			// copied exactly.
			while ((read = bis.read(buffer, 0, 1024)) != -1)
	        {
	        	bos.write(buffer, 0, read);
	        }
			bos.flush();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			// Each close has its own try, so a stream that is still null after a failed open, or a
			// close that throws, does not stop the others.
			try{is.close();} catch (Exception e) {}
			try{bis.close();} catch (Exception e2) {}
			try{fos.close();} catch (Exception e2) {}
			try{bos.close();} catch (Exception e2) {}
		}
			
	}
	
	
	/**
	 * 선수과제 문제 번호 
	 */
	public static String getTestListNum(int num)
	{
		String q = "";
		
		// The %100 checks keep 11, 12 and 13 on "th": 21 gives "21st", 112 gives "112th", 0 gives
		// "0th".
		if(num%10==1 && num%100!=11)
			q=num+"st";
		else if(num%10==2 && num%100!=12)
			q=num+"nd";
		else if(num%10==3 && num%100!=13)
			q=num+"rd";
		else if(num==4)
			q=num+"th";
		else
			q=num+"th";
		
		return q;
	}
	
	
	/**
	 * yyyyMMdd
	 */
	public static String Date(String date)
	{
		// Expects at least eight digits (yyyyMMdd); shorter input throws
		// StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
		String p1 = date.substring(0,4);
		String p2 = date.substring(4,6);
		String p3 = date.substring(6,8);
		
		int i_day = 0;
		
		// The calendar starts at the current time and is lenient, so an out-of-range day rolls
		// into the next month for the weekday, while the returned text keeps the input digits.
		Calendar gc = Calendar.getInstance();
		gc.set(Calendar.YEAR, Integer.parseInt(p1));
		gc.set(Calendar.MONTH, Integer.parseInt(p2) - 1);
		gc.set(Calendar.DAY_OF_MONTH, Integer.parseInt(p3));
		
		i_day = gc.get(Calendar.DAY_OF_WEEK);
		
		String s_date = "";
		switch(i_day)
		{
		
		case Calendar.SUNDAY:
			s_date = "(일)";
			break;
		case Calendar.MONDAY:
			s_date = "(월)";
			break;			
		case Calendar.TUESDAY: 
			s_date = "(화)";
            break;
		case Calendar.WEDNESDAY:
			s_date = "(수)";
			break;
		case Calendar.THURSDAY:
			s_date = "(목)";
			break;
		case Calendar.FRIDAY:
			s_date = "(금)";
			break;
		case Calendar.SATURDAY:
			s_date = "(토)";
			break;
		}
		
		// Result is "yyyy.MM.dd" followed by a space and the parenthesised Korean weekday.
		return p1 + "."+ p2 + "." + p3 + " " + s_date;
	}
	
	
	/**
	 * google play 다운로드 페이지 표시
	 */
	public static void downloadGooglePlay(Context context)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed when context is not an Activity, e.g. an application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("market://details?id=milenix.ybmlib"));
		context.startActivity(intent);
	}
	/**
	 * T-Store 다운로드 화면 표시
	 */
	public static void downloadTstore(Context context, String strProductId)
	{			
		// Stays true unless the installed store app was launched, so any failure falls back to the
		// web page.
		boolean is_tstore_online = true;       
		try
		{
			final String LAUNCH_BUYER_PKG = "com.skt.skaf.A000Z00040";
			final String PRODUCTVIEW_PATH = "PRODUCT_VIEW/" + strProductId + "/0";
			final String LAUNCH_BUYER_ACT = "com.skt.skaf.A000Z00040.A000Z00040";
			final String LAUNCH_BUYER_ACTION = "COLLAB_ACTION";

			final String LAUNCH_MODE = "com.skt.skaf.COL.URI";
			final String COL_CALLER = "com.skt.skaf.COL.REQUESTER";
			final String COL_CALLER_ID = "A000Z00040";						
	
			PackageManager pm = context.getPackageManager();
			// Returns null when the package is not installed; otherwise the intent is redirected
			// to a specific activity and action, with the product path passed as bytes.
			Intent intent = pm.getLaunchIntentForPackage(LAUNCH_BUYER_PKG);
			if (intent != null)
			 {
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setClassName(LAUNCH_BUYER_PKG, LAUNCH_BUYER_ACT);            
				intent.setAction(LAUNCH_BUYER_ACTION);
				intent.putExtra(LAUNCH_MODE, PRODUCTVIEW_PATH.getBytes());
				intent.putExtra(COL_CALLER, COL_CALLER_ID);            
	
				context.startActivity(intent);				
				// Cleared only after startActivity returns, so a throw from it still leads to the
				// web fallback.
				is_tstore_online = false;
			 }
		}catch(Throwable e) {}
		
		//T store online
		if(is_tstore_online==true)
		{
			Uri uri = Uri.parse("https://www.tstore.co.kr/userpoc/game/viewProduct.omp?insDpCatNo=DP08001&insProdId="+strProductId);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	
	@SuppressLint("NewApi")
	public static String getIPAddress(Context context) throws Exception 
	{
		String strIP = "";
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 1 means Wi-Fi (read from WifiManager), 0 means mobile (scan interfaces), and -1 leaves
		// the result as an empty string.
		int result = checkWiFi(connManager);
		if(result == 0)
		{
			try 
			{
				Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces();
				
				while ( enumNetworkInterfaces.hasMoreElements() ) 
				{
				    NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();
				    
				    Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses();
				    
				    while ( enumInetAddress.hasMoreElements() ) 
				    {
				        InetAddress inetAddress = enumInetAddress.nextElement();
				        
				        // Every interface is scanned and the last non-loopback IPv4 address found
				        // wins, whichever interface it belongs to.
				        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
				        {
				            strIP = inetAddress.getHostAddress().toString();
				        }
				    }
				}
				
			} catch (Exception e) {
				TTLog.e("ActivityETSCbt getIPAddress", "test get ip error : " + e.toString());
			} 
		}
		else if(result == 1)
		{
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			String ipString = Formatter.formatIpAddress(ipAddress);
				                   
			// The int holds the first octet in its low byte: 0x0101A8C0 gives 192.168.1.1. The &
			// 0xff masks drop the sign bits that >> carries in.
			strIP = String.format("%d.%d.%d.%d", (ipAddress & 0xff),(ipAddress >> 8 & 0xff),(ipAddress >> 16 & 0xff),
			(ipAddress >> 24 & 0xff));
		}
		
				
		return strIP;
	}
	
	
	public static int checkWiFi(ConnectivityManager connManager) 
	{
		// Also stays -1 when the active network is another type, or when its state is neither
		// CONNECTED nor CONNECTING.
		int netType = -1;
		if (connManager.getActiveNetworkInfo() != null) 
		{
			int activeType = connManager.getActiveNetworkInfo().getType();
			boolean is3G = false;
			boolean isWiFi = false;

			switch (activeType) 
			{
			case ConnectivityManager.TYPE_MOBILE:
				// The state is read from getNetworkInfo for that type, separately from the
				// active-network object.
				NetworkInfo.State state3g = connManager.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE).getState();
				is3G = state3g.equals(NetworkInfo.State.CONNECTED)
						|| state3g.equals(NetworkInfo.State.CONNECTING);
				break;
			case ConnectivityManager.TYPE_WIFI:
				NetworkInfo.State stateWifi = connManager.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).getState();
				isWiFi = stateWifi.equals(NetworkInfo.State.CONNECTED)
						|| stateWifi.equals(NetworkInfo.State.CONNECTING);
				break;
			}

			if (isWiFi) 
			{
				netType = 1; // wifi first check
			} 
			else if (is3G) 
			{
				netType = 0; // 3g second check
			}
		}

		return netType;
	}
	
	
	/**
	* 다운로드 프로그램 처리
	* isDownLoad 다운로드 여부
	* downloadDialog 다운로드 Dialog
	*/
	public static boolean isDownLoad = false;
	
		
	@SuppressLint("NewApi")
	public static void showDownloadProgress(Context context, int maxCount, int totalVersion)
	{
		downloadDialog = new ProgressDialog(context);		
		downloadDialog.setTitle("문항 구성중입니다.\n잠시만 기다려 주세요.");
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Progress units run from 0 to maxCount.
		downloadDialog.setMax(maxCount);
		downloadDialog.setProgress(0);
		downloadDialog.setCancelable(false);	
		// Pressing the button also dismisses the dialog, through the usual AlertDialog button
		// handling.
		downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "취소", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which){isDownLoad = false;}
		});

		downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
		{
		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) 
		    {
		    	if (keyCode == KeyEvent.KEYCODE_BACK)
		    		isDownLoad = false;
		        // Returning false passes the key on, but the dialog is non-cancelable, so it stays
		        // open after the back key.
		        return false;
		    }
		});
		
		downloadDialog.create();
		downloadDialog.show();
	}

	public static void drawDownloadProgress(int unit) {
		// Negative units are ignored. downloadDialog must be non-null, so call this only between
		// showDownloadProgress and closeDownlaodDialog.
		if( unit > -1)
			downloadDialog.setProgress(unit);
	}

	public static void closeDownlaodDialog(){
		if(downloadDialog != null){
			downloadDialog.dismiss();
			downloadDialog = null;
		}
	}

	/**
	* 주관식 답안 validation
	* @return 비어 있지 않고 "n" 이 아니면 true
	*/
	public static boolean IsValidAnswerData(String strAnswer)
	{
		boolean isValid = true;
		
		// The checks trim and ignore case, so " N " is invalid while "no" is valid.
		if( strAnswer == null || strAnswer.trim().equals("") == true || strAnswer.trim().toLowerCase().equals("n") == true )
			isValid = false;
		
		return isValid;
	}
	
	
	//화면의 사이즈 
	public static int DeviceWidth = 0;
		
	public static int getDeviceWidth(Activity activity)
	{		
		// Measured once and cached, so later calls ignore their activity and report the first
		// width even after a rotation.
		if (DeviceWidth == 0)
		{
			//현재 단말의 display 크기 구하기
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);			
			DeviceWidth = metrics.widthPixels;
		}

		return DeviceWidth;
	}
	
	

	/**
	 * Written by the worker thread and read after join; join makes the write visible to the
	 * caller.
	 */
	static boolean flag = false;
	/**
	 * PV 수집하기 (요청이 끝날 때까지 기다린다)
	 */	
	public static synchronized boolean PushPV(final String seqno)
	{
		// Reset first so that a failed request returns false.
		flag = false;
		
		Thread thread = new Thread(new Runnable() 
		{			
			@Override
			public void run() 
			{
				try
				{
					// parseInt throws for a non-numeric seqno; the outer catch handles it and the
					// method returns false.
					String strURL = "https://www.pageview.example/mobile/pageview/pageview_insert.asp?appid=0001&pagecode=0003&detailcode="+Integer.parseInt(seqno)+"&platform=0003";
					
					try
					{
						URL url = new URL(strURL);
						HttpURLConnection con = (HttpURLConnection) url.openConnection();
						con.setRequestMethod("GET");
						con.setDoOutput(false);
						con.setDoInput(true);
						con.setUseCaches(false);
						con.setDefaultUseCaches(false);
						// Reading the header opens the connection. The body is read in full and
						// dropped, and flag turns true only after the reader reaches its end.
						String header = con.getHeaderField("Set-Cookie");//서버측에서 response Head 값 받음
						InputStream is = con.getInputStream();
						
						StringBuilder sb = new StringBuilder();
						BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
						String line = null;
						while ((line = reader.readLine()) != null)
						{
							sb.append(line + "\n");
						}
						reader.close();
						con.disconnect();
						flag = true;
					}catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (ProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}catch (Exception e) {
					e.printStackTrace();
				}							
			}
		});
		thread.start();
		try
		{
			// The caller blocks until the request ends. synchronized keeps concurrent calls from
			// resetting one another's flag.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// If the join is interrupted, this returns whatever flag holds at that moment, which may
		// be false while the request is still running.
		return flag;
	}

}
