/*
 * BroadcastReceiver for C2DM-style intents: a REGISTRATION action saves the received id, and a
 * RECEIVE action builds a notification that opens Splash with the push fields as extras. The
 * numeric title extra serves as notification id, as PendingIntent request code and as index into
 * the alarm_setting preference (default "000000"), whose character there must be '1' before
 * anything is posted. Titles 3 to 5 carry message, desc, seqno and url, and are suppressed when
 * seqno equals the last stored one; other titles use only title and msg. Any exception, such as a
 * non-numeric title, is printed and the broadcast is dropped.
 */
package com.PelmeRa.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.PelmeRa.R;
import com.PelmeRa.Splash;
import com.PelmeRa.etc.Value;
import com.PelmeRa.etc.incCurrentView;
import com.PelmeRa.thread.push;

import java.net.URLDecoder;

import milenix.ybmlib.TTLog;
import milenix.ybmlib.TTPref;

public class YBMReceiver extends BroadcastReceiver implements incCurrentView {
	public static String registration_id;
	public static int registration_count = 0;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		TTLog.i("FCM Receive", "onReceive");
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION"))
		{
			//FCM REGISTER
			handleRegistration(context, intent);
		}
		else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
		{
			String title = "";
			String msg = "";

			try {
				// parseInt runs on the raw, still URL-encoded title; a missing or non-numeric
				// title throws into the outer catch, so nothing is shown. For example, title "4"
				// takes this branch and "1" takes the else branch.
				if(Integer.parseInt(intent.getStringExtra("title")) == 3 || Integer.parseInt(intent.getStringExtra("title")) == 4 || Integer.parseInt(intent.getStringExtra("title")) == 5) {
					TTLog.i("FCM Receive", intent.getStringExtra("title"));
					// Decoding leaves plain digits unchanged, so title stays parseable for the ids
					// and index used below.
					title = URLDecoder.decode(intent.getStringExtra("title"), "UTF-8");

					// Missing extras become empty strings first, because URLDecoder.decode throws
					// on a null input.
					if(intent.getStringExtra("message") == null)
					{
						msg = "";
					}else{
						msg = intent.getStringExtra("message");
					}
					String message = URLDecoder.decode(msg, "UTF-8");

					if(intent.getStringExtra("desc") == null)
					{
						msg = "";
					}else{
						msg = intent.getStringExtra("desc");
					}
					String desc = URLDecoder.decode(msg, "UTF-8");

					if(intent.getStringExtra("seqno") == null)
					{
						msg = "";
					}else{
						msg = intent.getStringExtra("seqno");
					}
					String seqno = URLDecoder.decode(msg, "UTF-8");

					// 이미 받은 seqno이면 중복 알림으로 처리
					Boolean isDupli = false;
					// Only the most recent seqno is kept, and it is saved even if alarm_setting
					// later blocks display. For example, seqnos 7, 8, 7 are all shown, because the
					// second 7 is compared only with 8.
					String push_seqno = TTPref.GetString(context, "push_seqno", "com.PelmeRa", "");
					if(push_seqno.equals(seqno))
					{
						isDupli = true;
					}
					else
					{
						TTPref.SaveString(context, "push_seqno", "com.PelmeRa", seqno);
					}

					//웹링크 url 경로 받아오기
					String url;
					try {
						msg = intent.getStringExtra("url");
						// When the url extra is missing, msg is null and this call throws
						// NullPointerException, which the catch below turns into an empty url; for
						// any non-null msg it is false.
						if (msg.equals(null)) {
							msg = "";
						} else {
							msg = intent.getStringExtra("url");
						}
						url = URLDecoder.decode(msg, "UTF-8");
						//웹링크 url 경로 형식에 http가 있는지 확인하고 보완
						if (url != null)
						{
							if (!url.startsWith("http://") && !url.startsWith("https://"))
							{
								url = "http://" + url;
							}
						}
					}catch(Exception e)
					{
						url = "";
					}

					intent.getExtras().clear();
					Intent newintent = new Intent(context, Splash.class);
					// These extras are what Splash receives; is_push marks this path, while the
					// else branch sets is_web_link instead.
					newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					newintent.putExtra("EXTRA_ISAUTO_LOG", true);
					newintent.putExtra("is_push", true);
					newintent.putExtra("title", title);
					newintent.putExtra("message", message);
					newintent.putExtra("desc", desc);
					newintent.putExtra("url", url);
					newintent.putExtra("seqno", seqno);

					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

					// api 26 이상
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

						// Using title as the request code with FLAG_UPDATE_CURRENT keeps one
						// pending intent per title number, and a newer push with that number
						// replaces its extras.
						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "MileNix")
								.setAutoCancel(true)
								.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
								.setContentIntent(PendingIntent.getActivity(context, Integer.parseInt(title), newintent, PendingIntent.FLAG_UPDATE_CURRENT))        // 알림 클릭 시 이동할 링크 , 클릭 후 자동으로 알림창이 없어짐
								.setContentText("ExampleApp 알림")
								.setContentTitle(message)            // 푸시 메시지 본문
								.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon192)) // 앱 아이콘 표시되는 부분
								.setColor(Color.BLACK)
								.setLights(Color.BLACK, 1000, 300)
								.setDefaults(Notification.DEFAULT_VIBRATE)
								.setSmallIcon(R.drawable.icon192);        //여기서 꼭 smallIcon 입력하여야 함.

						// alarm_setting holds one '0' or '1' flag per title number, and an index
						// past its length throws into the outer catch. For example, with "000110",
						// title 3 reads '1' and is shown, while title 5 reads '0' and is
						// suppressed.
						String alarm_setting = TTPref.GetString(context, "alarm_setting", "com.PelmeRa", "000000");
						if (alarm_setting.charAt(Integer.parseInt(title)) == '1' && isDupli == false) {
							TTLog.i("FCM Receive if", "" + alarm_setting.charAt(Integer.parseInt(title)));
							TTLog.i("FCM Receive message", message);
							TTLog.i("FCM Receive desc", desc);
							TTLog.i("FCM Receive url", url);
							// The flag is set only on the branch that actually posts the
							// notification.
							Value.ispush = true;
							// Using title as the notification id means a later push with the same
							// title number replaces this one.
							notificationManager.notify(Integer.parseInt(title), mBuilder.build());
						}
					} else { // api 26 미만

						// 알람 생성
						@SuppressWarnings("deprecation")
						Notification.Builder builder = new Notification.Builder(context)
								.setAutoCancel(true)
								.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
								.setContentIntent(PendingIntent.getActivity(context, Integer.parseInt(title), newintent, PendingIntent.FLAG_UPDATE_CURRENT))        // 알림 클릭 시 이동할 링크 , 클릭 후 자동으로 알림창이 없어짐
								.setContentText("ExampleApp 알림")
								.setContentTitle(message)            // 푸시 메시지 본문
								.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon192)) // 앱 아이콘 표시되는 부분
								.setLights(Color.BLACK, 1000, 300)
								.setDefaults(Notification.DEFAULT_VIBRATE)
								.setSmallIcon(R.drawable.icon192);        //여기서 꼭 smallIcon 입력하여야 함.

						// The pre-O path applies the same alarm_setting and duplicate checks;
						// Notification.Builder here takes no channel id.
						String alarm_setting = TTPref.GetString(context, "alarm_setting", "com.PelmeRa", "000000");
						if (alarm_setting.charAt(Integer.parseInt(title)) == '1' && isDupli == false) {
							Value.ispush = true;
							notificationManager.notify(Integer.parseInt(title), builder.build());
						}
					}
				} else {
					// On this path msg must be present, because decoding a null extra throws into
					// the outer catch; seqno is not checked, so repeated pushes are shown again.
					title = URLDecoder.decode(intent.getStringExtra("title"), "UTF-8");
					String message = URLDecoder.decode(intent.getStringExtra("msg"), "UTF-8");

					intent.getExtras().clear();
					Intent newintent = new Intent(context, Splash.class);
					newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					newintent.putExtra("EXTRA_ISAUTO_LOG", true);
					newintent.putExtra("is_web_link", true);
					// Only the title reaches Splash on this path, flagged with is_web_link.
					newintent.putExtra("title", title);

					// api 26 이상
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "MileNix")
								.setAutoCancel(true)
								.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
								.setContentIntent(PendingIntent.getActivity(context, Integer.parseInt(title), newintent, PendingIntent.FLAG_UPDATE_CURRENT))        // 알림 클릭 시 이동할 링크 , 클릭 후 자동으로 알림창이 없어짐
								.setContentText("ExampleApp 알림")
								.setContentTitle(message)            // 푸시 메시지 본문
								.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon192)) // 앱 아이콘 표시되는 부분
								.setColor(Color.BLACK)
								.setLights(Color.BLACK, 1000, 300)
								.setDefaults(Notification.DEFAULT_VIBRATE)
								.setSmallIcon(R.drawable.icon192);        //여기서 꼭 smallIcon 입력하여야 함.

						NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

						String alarm_setting = TTPref.GetString(context, "alarm_setting", "com.PelmeRa", "000000");
						// This applies the same per-title alarm flag check as above, without the
						// duplicate check.
						if (alarm_setting.charAt(Integer.parseInt(title)) == '1') {
							notificationManager.notify(Integer.parseInt(title), mBuilder.build());
						}
					} else { // api 26 미만

						// 알람 생성
						@SuppressWarnings("deprecation")
						Notification.Builder builder = new Notification.Builder(context)
								.setAutoCancel(true)
								.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
								.setContentIntent(PendingIntent.getActivity(context, Integer.parseInt(title), newintent, PendingIntent.FLAG_UPDATE_CURRENT))        // 알림 클릭 시 이동할 링크 , 클릭 후 자동으로 알림창이 없어짐
								.setContentText("ExampleApp 알림")
								.setContentTitle(message)            // 푸시 메시지 본문
								.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon192)) // 앱 아이콘 표시되는 부분
								.setLights(Color.BLACK, 1000, 300)
								.setDefaults(Notification.DEFAULT_VIBRATE)
								.setSmallIcon(R.drawable.icon192);        //여기서 꼭 smallIcon 입력하여야 함.

						NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

						String alarm_setting = TTPref.GetString(context, "alarm_setting", "com.PelmeRa", "000000");
						if (alarm_setting.charAt(Integer.parseInt(title)) == '1') {
							notificationManager.notify(Integer.parseInt(title), builder.build());
						}
					}
				}
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * A missing registration_id only shows a toast asking the user to restart the app; otherwise
	 * the id is saved under the preference key "id" and registration_count is reset to 0.
	 */
	private void handleRegistration(Context context, Intent intent) {

		registration_id = intent.getStringExtra("registration_id");

		if (registration_id == null) {
			Toast.makeText(context, "푸시 서버 등록에 실패 하였습니다.앱 종료 후 다시 실행 해 주세요.", Toast.LENGTH_SHORT).show();
		} else {
			registration_count = 0;

			TTPref.SaveString(context, "id", "com.PelmeRa", registration_id);

			String alarm_setting = TTPref.GetString(context, "alarm_setting", "com.PelmeRa", "000000");
			// Because GetString is given "000000" as its default, the push task starts only when
			// an empty string was stored explicitly; String.equals(null) is always false.
			if(alarm_setting.equals("") || alarm_setting.equals(null))
			{
				new push(context, alarm_setting).execute();
			}
		}
	}
}
