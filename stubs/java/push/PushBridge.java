// Stand-in for the push SDK's JavaScript bridge (served only as an AAR), added to web views as
// "FlareLaneBridge". The app's code calls none of its methods and no served page does, so it
// only holds the context and web view it was made for.
package push;

import android.content.Context;
import android.webkit.WebView;

public class PushBridge {
    private final Context context;
    private final WebView webView;

    public PushBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }
}
