/*
 * Robolectric tests for push handling. FCMService turns incoming data extras into notifications
 * whose tap opens Splash. An opened push then travels through Splash, AccessActivity and Home to
 * the dialog_Push pop-up, whose buttons open a link, return a result or close. Clicks passed to
 * i_2.click start Splash or Home. setUp stores a six-digit flag string and marks the first run as
 * done; tearDown destroys Home and resets the WebViewState flags that the i_2 test changes.
 */
package com.PelmeRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.PelmeRa.dialog.dialog_Push;
import com.PelmeRa.firebase.FCMService;
import com.flarelane.i_2;
import com.flarelane.n_2;
import com.flarelane.o_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppTask;

import java.util.Collections;
import java.util.List;

import webview.WebViewState;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PushTest {
    /**
     * Image URL for the pop-ups that are expected to show an image.
     */
    private static final String IMG = "https://img.service.example/push/popup.png";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private ActivityController<Home> homeController;

    @Before
    public void setUp() {
        // The tests below show types 1, 3 and 4 notifying under this setting, and type 5 not.
        app.getSharedPreferences("com.PelmeRa", Context.MODE_PRIVATE).edit().putString("alarm_setting", "010110").commit();
        // Marks the first run as done, so AccessActivity routes straight to Home.
        app.getSharedPreferences("start", Context.MODE_PRIVATE).edit().putBoolean("first_run_v33", false).commit();
    }

    @After
    public void tearDown() {
        if (homeController != null) homeController.destroy();
        // These statics would otherwise carry into the next test.
        WebViewState.appReady = false;
        WebViewState.launchedFromPush = false;
    }

    @Test
    public void pushServiceNotifiesSplashOncePerSeqnoWhenTheTypeIsOn() {
        receive("title", "3", "message", "New%20exam", "desc", "Open+now", "url", "www.site01.example%2Fevent%2F1", "seqno", "77");
        Notification n = onlyNotification();
        assertEquals("MileNix", n.getChannelId());
        assertEquals(R.drawable.push, n.getSmallIcon().getResId());
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Splash.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("is_push", false));
        assertEquals("New exam", opened.getStringExtra("message"));
        assertEquals("Open now", opened.getStringExtra("desc"));
        assertEquals("http://www.site01.example/event/1", opened.getStringExtra("url"));
        assertEquals("77", opened.getStringExtra("seqno"));

        nm.cancelAll();
        receive("title", "3", "message", "again", "seqno", "77");     // repeated seqno
        receive("title", "5", "message", "off", "seqno", "78");       // flag 5 off
        // Neither the repeated seqno 77 nor the disabled type 5 may post a notification.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void eachShownNoticeOpensItsOwnPush() {
        receive("title", "4", "message", "first", "seqno", "902");
        receive("title", "3", "message", "second", "seqno", "904");
        // Each notification is posted with its type number as its id, so each keeps its own
        // content intent.
        assertEquals("902", shadowOf(shadowOf(nm).getNotification(4).contentIntent).getSavedIntent().getStringExtra("seqno"));
        assertEquals("904", shadowOf(shadowOf(nm).getNotification(3).contentIntent).getSavedIntent().getStringExtra("seqno"));
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void otherTypesLinkToSplashAndForeignDataIsIgnored() {
        // Type 1 opens Splash as a web link carrying its title.
        receive("title", "1", "msg", "Score%20out");
        Intent opened = shadowOf(onlyNotification().contentIntent).getSavedIntent();
        assertEquals(Splash.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("is_web_link", false));
        assertEquals("1", opened.getStringExtra("title"));

        nm.cancelAll();
        receive("title", "abc", "msg", "x");                          // non-numeric title
        receive("title", "1", "msg", "x", "isFlareLane", "true");     // push-SDK data
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // A new token is stored under push_token in the app's preferences.
        Robolectric.buildService(FCMService.class).create().get().onNewToken("tok-1");
        assertEquals("tok-1", app.getSharedPreferences("com.PelmeRa", Context.MODE_PRIVATE).getString("push_token", null));
    }

    @Test
    public void openedPushRunsToThePopupWhoseEventUrlHomeLoads() {
        receive("title", "4", "message", "Event", "desc", "Join", "url", "https://site01.example/event/7", "seqno", "90");
        // The notification's saved intent launches Splash, as a tap would.
        Activity splash = Robolectric.buildActivity(Splash.class, shadowOf(onlyNotification().contentIntent).getSavedIntent()).setup().get();
        Intent toAccess = Page.await(() -> shadowOf(splash).getNextStartedActivity()); // after the version check's background thread
        assertEquals(AccessActivity.class.getName(), toAccess.getComponent().getClassName());
        // With the first run done, AccessActivity starts Home at once.
        Intent toHome = shadowOf(Robolectric.buildActivity(AccessActivity.class, toAccess).setup().get()).getNextStartedActivity();
        assertEquals(Home.class.getName(), toHome.getComponent().getClassName());

        homeController = Robolectric.buildActivity(Home.class, toHome).setup();
        Home home = homeController.get();
        // Home opens the pop-up for a result when it is created.
        Intent toPopup = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(dialog_Push.class.getName(), toPopup.getComponent().getClassName());

        dialog_Push popup = Robolectric.buildActivity(dialog_Push.class, toPopup).setup().get();
        assertEquals("Event", ((TextView) popup.findViewById(R.id.push_title)).getText().toString());
        assertEquals("Join", ((TextView) popup.findViewById(R.id.push_content)).getText().toString());
        // With no imgUrl, the image view stays hidden.
        assertEquals(View.GONE, popup.findViewById(R.id.iv).getVisibility());
        popup.findViewById(R.id.btn_apply).performClick();
        assertTrue(popup.isFinishing());
        // Apply finishes this pop-up with result code 3, and the result intent goes to Home next.
        assertEquals(3, shadowOf(popup).getResultCode());

        // Handing the pop-up's result back to Home must load the push's url in the main page.
        shadowOf(home).receiveResult(toPopup, 3, shadowOf(popup).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = home.findViewById(R.id.quizHost);
        assertEquals("https://site01.example/event/7", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void popupImageCloseAndApplyOpenUrls() {
        // The flag extra together with an image makes the image view visible, and apply opens the
        // url with a VIEW intent.
        dialog_Push flare = popup("3", "https://site01.example/notice", IMG, true);
        assertEquals(View.VISIBLE, flare.findViewById(R.id.iv).getVisibility());
        flare.findViewById(R.id.btn_apply).performClick();
        assertView(flare, "https://site01.example/notice");

        dialog_Push other = popup("4", "https://site01.example/notice", null, false);
        assertEquals(View.GONE, other.findViewById(R.id.iv).getVisibility());
        other.findViewById(R.id.btn_apply).performClick();
        assertView(other, "https://site01.example/notice");

        // btn_close finishes the pop-up.
        dialog_Push close = popup("4", "https://site01.example/notice", null, false);
        close.findViewById(R.id.btn_close).performClick();
        assertTrue(close.isFinishing());
        // With no url, the second close button is shown and also finishes the pop-up.
        dialog_Push close2 = popup("4", null, null, false);
        assertEquals(View.VISIBLE, close2.findViewById(R.id.btn_close2).getVisibility());
        close2.findViewById(R.id.btn_close2).performClick();
        assertTrue(close2.isFinishing());
    }

    @Test
    public void pushSdkClickOpensSplashThenHomeOnceReady() {
        // Title, body, link and image reappear as extras on the Splash intent, with title fixed at
        // 3.
        n_2 push = new n_2("Hi", "Body", "https://site01.example/p", IMG);
        i_2.click(push);
        Intent toSplash = shadowOf(app).getNextStartedActivity();
        assertEquals(Splash.class.getName(), toSplash.getComponent().getClassName());
        assertTrue(toSplash.getBooleanExtra("flarelane", false));
        assertTrue(toSplash.getBooleanExtra("is_push", false));
        assertEquals("3", toSplash.getStringExtra("title"));
        assertEquals("Hi", toSplash.getStringExtra("message"));
        assertEquals("Body", toSplash.getStringExtra("desc"));
        assertEquals("https://site01.example/p", toSplash.getStringExtra("url"));
        assertEquals(IMG, toSplash.getStringExtra("imgUrl"));

        // After foreground, appReady is set and one notification is shown, so the next click goes
        // straight to Home.
        i_2.foreground(new o_2(app, push));
        assertTrue(WebViewState.appReady);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        i_2.click(push);
        assertEquals(Home.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With appReady cleared, a recent task whose base activity is Home also sends the click to
        // Home.
        WebViewState.appReady = false;
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.baseActivity = new ComponentName(app, Home.class);
        shadowOf(task).setTaskInfo(info);
        List<ActivityManager.AppTask> tasks = Collections.singletonList(task);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(tasks);
        i_2.click(push);
        assertEquals(Home.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * pairs holds keys and values in turn, so an odd count would throw on the missing value.
     */
    private void receive(String... pairs) {
        Intent intent = new Intent(app, FCMService.class);
        for (int i = 0; i < pairs.length; i += 2) {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        // Creates the service and gives it one start command with no flags and start id 1.
        Robolectric.buildService(FCMService.class, intent).create().startCommand(0, 1);
    }

    private Notification onlyNotification() {
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /**
     * Message and desc are fixed; url and imgUrl may be null, and the flag extra is added only
     * when asked for.
     */
    private dialog_Push popup(String title, String url, String imgUrl, boolean flarelane) {
        Intent intent = new Intent(app, dialog_Push.class).putExtra("title", title).putExtra("message", "m")
                .putExtra("desc", "d").putExtra("url", url).putExtra("imgUrl", imgUrl);
        if (flarelane) {
            intent.putExtra("flarelane", true);
        }
        return Robolectric.buildActivity(dialog_Push.class, intent).setup().get();
    }

    private static void assertView(dialog_Push popup, String url) {
        // Apply must start a VIEW intent on the url and finish the pop-up.
        Intent view = shadowOf(popup).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        assertTrue(popup.isFinishing());
    }
}
