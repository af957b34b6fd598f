package com.PelmeRa;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/** What a page does when it follows a link or opens a window, and waiting for the app's background work. */
public final class Page {
    static boolean follow(WebView view, String url) {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(Page.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url)
                        : m.getName().equals("isForMainFrame") ? Boolean.TRUE : null);
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request);
    }

    /** window.open from the page: its chrome client is asked for a new window, which is returned (null if refused). */
    static WebView openWindow(WebView page) {
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://portal.example/popup"));
        WebView.WebViewTransport transport = page.new WebViewTransport();
        if (!shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport))) return null;
        return transport.getWebView();
    }

    /** Runs the main looper (and its clock) while background threads work, until the value shows, up to 8 s. */
    public static <T> T await(Supplier<T> value) {
        for (int i = 0; i < 160; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T v = value.get();
            if (v != null) return v;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
