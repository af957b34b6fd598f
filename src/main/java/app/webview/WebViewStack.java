/*
 * Keeps an ordered stack of WebViews shown in one container, held as a process-wide singleton,
 * with an enabled flag and a display mode for each page. The root view from the first
 * getInstance() call sits at index 0, and destroyAll() leaves it in place. push() adds pages on
 * top. pop() removes a page, then restores the host's navigation visibility and page mode from
 * whichever entry is then on top.
 */
package app.webview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;

import webview.WebViewState;

public class WebViewStack {

    // 單例
    private static WebViewStack instance;

    /**
     * Only the first call's container and view are used. Later calls return the same stack until
     * reset() clears the instance.
     */
    public static WebViewStack getInstance(ViewGroup container, WebView view) {
        if (instance == null)
            instance = new WebViewStack(container, view);
        return instance;
    }

    /**
     * Unlike push(), this does not add the root view to the container.
     */
    private WebViewStack(ViewGroup container, WebView webview) {
        this.container = container;
        views.add(new WebViewEntry(webview));   //第一個必定是rootwebview
    }


    public void push(WebView view) {
        views.add(new WebViewEntry(view));
        container.addView(view);
    }

    public WebView top() {
        return views.get(getTopIndex()).view;
    }

    /**
     * @param view
     * @return 該webview的enabled狀態
     */
    public boolean isEnabled(WebView view) {
        // Lookup is by view identity through WebViewEntry.equals. A view that is not on the stack
        // gives indexOf -1, and get() then throws IndexOutOfBoundsException.
        return views.get(views.indexOf(new WebViewEntry(view))).enabled;
    }

    public WebView getView(int index) {
        return views.get(index).view;
    }

    public ArrayList getViews() {
        return views;
    }

    public int size() {
        return views.size();
    }

    //destroy全部，除了rootview
    public void destroyAll(BrandWebController.ViewHost activity) {
        // pop() always takes the current top. With three entries, index 2 and then 1 are popped,
        // and the root at 0 stays.
        for (int index = getTopIndex(); index > 0; index--) {
            pop(activity, views.get(index).view);
        }
    }

    //清除單例
    public void reset() {
        instance = null;
    }

    public int getTopIndex() {
        return size() == 0 ? 0 : size() - 1;
    }

    //返回前一頁
    public void pop(BrandWebController.ViewHost activity, WebView view) {
        // The entry is removed first so that getTopIndex() below points at the page beneath, whose
        // flags the host then shows.
        views.remove(new WebViewEntry(view));
        view.setVisibility(View.GONE);
        container.removeView(view);
        view.destroy();
        activity.setNavVisible(views.get(getTopIndex()).enabled);
        activity.showPage(views.get(getTopIndex()).mode);
        top().requestLayout();  //顯示前頁
    }

    /**
     * 設定最上層頁面的mode
     */
    public void setMode(int mode) {
        views.get(views.indexOf(new WebViewEntry(top()))).mode = mode;
    }

    /**
     * 設定該web頁面的enabled狀態
     */
    public void setEnabled(WebView view, boolean enabled) {
        views.get(views.indexOf(new WebViewEntry(view))).enabled = enabled;
    }


    private final ArrayList<WebViewEntry> views = new ArrayList<>();
    private final ViewGroup container;

    public static class WebViewEntry {
        private final WebView view;
        private boolean enabled = true;
        private int mode = WebViewState.TAB_NONE;

        public WebViewEntry(WebView view) {
            this.view = view;
        }

        @Override
        public boolean equals(Object obj) {
            WebViewEntry out = (WebViewEntry) obj;
            // Entries match only when they wrap the very same WebView object, which indexOf and
            // remove rely on.
            return out != null && this.view == out.view;
        }
    }
}
