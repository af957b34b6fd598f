/*
 * Keeps one shared stack of WebViews that are shown in a single container layout. add puts a view
 * on top of the list and attaches it to the layout, and remove detaches it and destroys it. The
 * last entry is the window on top. getInstance creates the instance only on its first call, so the
 * layout passed on later calls is ignored until destoryInstance clears the static reference.
 */
package com.PelmeRa.Util;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;

public class ManageWebview {
    private static ManageWebview instance = null;
    private ArrayList<WebView> webViewArrayList = new ArrayList<>();
    private ViewGroup base_layout;

    private  ManageWebview(ViewGroup base_layout){
        this.base_layout = base_layout;
    }

    public static ManageWebview getInstance(ViewGroup base_layout) {
        // The layout argument is used only when no instance exists yet. Later callers get the
        // existing manager even if they pass a different ViewGroup.
        if(instance == null) instance = new ManageWebview(base_layout);
        return instance;
    }

    public void destoryInstance(){
        instance = null;
    }

    public int size() { return webViewArrayList.size(); }

    public WebView getLastView(){ return webViewArrayList.get(lastIndex()); }

    /**
     * Returns 0 for an empty list as well as for a list of one, so getLastView on an empty list
     * still throws IndexOutOfBoundsException.
     */
    public int lastIndex(){ return size() == 0 ? 0 : size() - 1;}

    public void add(WebView webView) {
        webViewArrayList.add(webView);
        base_layout.addView(webView);
    }

    public WebView getWebView(int position) { return webViewArrayList.get(position); }

    public ArrayList<WebView> getWebViewArrayList() { return webViewArrayList; }

    /**
     * Order matters here: the view is hidden and detached from the layout before destroy()
     * releases its resources.
     */
    public void remove(WebView removeWebView) {
        webViewArrayList.remove(removeWebView);
        removeWebView.setVisibility(View.GONE);
        base_layout.removeView(removeWebView);
        removeWebView.destroy();
    }

    public void clearWebView() {
        // The loop stops while i > 0, so the entry at index 0 is never removed. With views [A, B,
        // C], C is removed and then B, and only A remains.
        for (int i = lastIndex(); i > 0; i--) {
            this.remove(webViewArrayList.get(i));
        }
    }

}
