/*
 * Firebase messaging service that turns incoming messages carrying a notification payload into
 * local notifications. When the data field menu_kind is "1" or "2", the notification uses the
 * payload title as content text and the body as content title, with an empty content intent. All
 * other messages go through sendNotification, which opens Splash on tap, briefly wakes the screen
 * and configures a fuller channel. Both paths post with id 0, so each new notification replaces
 * the previous one. onNewToken delegates to sendRegistrationToServer, which calls startService
 * with an intent for Splash.
 */
package com.PelmeRa.firebase;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.PelmeRa.R;
import com.PelmeRa.Splash;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String CHANNEL_NAME = "P_" + "ExampleApp";
	private static final String CHANNEL_DESC = "ExampleApp" + "_DESC";

	@SuppressLint("WrongThread")
	@Override
	public void onMessageReceived(RemoteMessage message) {
		// Data-only messages, which have no notification payload, are dropped here before
		// menu_kind is looked at.
		if (message.getNotification() == null) return;
		// get returns null for a missing key, and the constant-first equals keeps that from
		// throwing; an absent menu_kind takes the else branch.
		if ("1".equals(message.getData().get("menu_kind")) || "2".equals(message.getData().get("menu_kind"))) {

			NotificationCompat.Builder mBuilder = null;

			String CHANNEL_ID = getString(R.string.default_notification_channel_id);      // 알림채널이름

			mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
					.setAutoCancel(true)
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), 0))        // 알림 클릭 시 이동할 링크 , 클릭 후 자동으로 알림창이 없어짐
					.setContentText(message.getNotification().getTitle())            // 푸시 메시지 타이틀
					.setContentTitle(message.getNotification().getBody())            // 푸시 메시지 본문
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon192)) // 앱 아이콘 표시되는 부분
					.setColor(Color.BLACK)
					.setLights(Color.BLACK, 1000, 300)
					.setDefaults(Notification.DEFAULT_VIBRATE)
					.setSmallIcon(R.drawable.icon192);        //여기서 꼭 smallIcon 입력하여야 함.

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Notification channels exist only from API 26 (O); creating a channel with an
			// existing id again does not fail, so this runs on every message.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(mChannel);
			}

			// The fixed id 0 makes this notification replace whatever either path posted last.
			notificationManager.notify(0, mBuilder.build());
		} else {
			sendNotification(message, ((String) message.getNotification().getTitle()), message.getNotification().getBody());
		}
	}

	private void sendNotification(RemoteMessage message, String title, String messageBody) {
		Intent intent = new Intent(this, Splash.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ONE_SHOT lets this pending intent be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

		String channelId = getString(R.string.default_notification_channel_id);
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent)
				.setContentText(messageBody)
				.setContentTitle(title)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon192)) // 큰 아이콘 이미지
				.setColor(Color.BLACK)
				.setLights(Color.BLACK, 1000, 300)
				.setDefaults(Notification.DEFAULT_VIBRATE)
				.setSmallIcon(R.drawable.icon192); // 작은 아이콘 이미지


		NotificationManager notificationManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on, and the 5000 ms timeout
		// in acquire releases the lock, since no release call follows.
		PowerManager.WakeLock wakeLock = pm.newWakeLock( PowerManager.FULL_WAKE_LOCK |PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
		wakeLock.acquire(5000);

		// Lights, vibration and badge settings apply only when a channel with this id is first
		// created; if onMessageReceived created it earlier, the channel keeps its default
		// behaviour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId,
					CHANNEL_NAME,
					NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription(CHANNEL_DESC);
			channel.setShowBadge(true);
			channel.canShowBadge();
			channel.enableLights(true);
			channel.setLightColor(Color.BLACK);
			channel.enableVibration(true);
			// The pattern alternates off and on times in ms: wait 100, vibrate 200, wait 300,
			// vibrate 400, wait 500.
			channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
			notificationManager.createNotificationChannel(channel);
		}

		notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
	}


	@Override
	public void onNewToken(final String token) {
		sendRegistrationToServer(token);
	}

	private void sendRegistrationToServer(final String token) {
		Intent intent = new Intent(this, Splash.class);
		startService(intent);
	}
}
