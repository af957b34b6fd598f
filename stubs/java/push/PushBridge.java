// Stand-in for the push SDK's JavaScript bridge (served only as an AAR), added to web views as
// "FlareLaneBridge". The app's code calls none of its methods and no served page does, so it
// offers nothing beyond the constructor the app calls.
package push;

import android.content.Context;
import android.webkit.WebView;

public class PushBridge {
    public PushBridge(Context context, WebView webView) {
    }
}
