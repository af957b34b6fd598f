package com.PelmeRa;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.lang.reflect.Proxy;

import static org.robolectric.Shadows.shadowOf;

/** What a page does when it follows a link: its page client is asked first. */
final class Page {
    static boolean follow(WebView view, String url) {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(Page.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url)
                        : m.getName().equals("isForMainFrame") ? Boolean.TRUE : null);
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request);
    }
}
