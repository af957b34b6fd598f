/*
 * Registers two callbacks with i_2 at startup and keeps the WebViewState flags in step with them.
 * One builds an intent for Home or Splash carrying push extras. The other sets appReady and calls
 * d() on the o_2 it receives.
 */
package com.PelmeRa;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.flarelane.i_2;
import com.flarelane.n_2;
import com.flarelane.o_2;

import java.util.List;

import webview.WebViewState;

public class BrandAppApplication extends Application {

    /**
     * Looks through this app's tasks for one whose base activity is Home.
     */
    private boolean isHomeTaskRunning() {
        List<ActivityManager.AppTask> tasks = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getAppTasks();

        for (int i = 0; i < tasks.size(); i++) {
            ComponentName baseActivity = tasks.get(i).getTaskInfo().baseActivity;

            if (baseActivity != null && baseActivity.getClassName().equals(Home.class.getName())) {
                return true;
            }
        }

        return false;
    }

    private void launchFromPush(n_2 push) {
        WebViewState.launchedFromPush = true;

        // Home is chosen when appReady is set or a Home-based task exists, otherwise Splash.
        // NEW_TASK is needed to start an activity from an Application context.
        Intent intent = WebViewState.appReady ? new Intent(BrandAppApplication.this, Home.class) : (isHomeTaskRunning() ? new Intent(BrandAppApplication.this, Home.class) : new Intent(BrandAppApplication.this, Splash.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("flarelane", true);
        intent.putExtra("is_push", true);
        intent.putExtra("title", "3");
        intent.putExtra("message", push.h);
        intent.putExtra("desc", push.f);
        intent.putExtra("url", push.i);
        intent.putExtra("imgUrl", push.j);
        startActivity(intent);
    }

    private static void markReady(o_2 readyEvent) {
        WebViewState.appReady = true;
        readyEvent.d();
    }

    private void registerCallbacks() {
        i_2.m(this::launchFromPush);
        i_2.n(readyEvent -> markReady(readyEvent));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerCallbacks();
    }
}
