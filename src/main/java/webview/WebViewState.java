package webview;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * Static, process-wide state shared across webview screens. It lasts only as long as the process.
 */
public abstract class WebViewState {

    /**
     * Every field here is non-final, so any code can reassign it, including the tab indexes.
     */
    public static String pageUrl = "",
                         lastUrl = "";

    public static Uri cameraUri;
    public static ValueCallback filePathCallback;
    public static String filePath = "";

    public static boolean launchedFromPush = false;
    public static boolean appReady = false;

    public static String [] allowedHosts = {
            "site01.example",
            "site02.example",
            "site03.example",
            "site04.example",
            "site05.example",
            "site06.example",
            "site07.example",
            "site08.example",
            "site09.example",
            "site10.example",
            "site11.example",
            "site12.example",
            "site13.example",
            "site14.example",
            "site15.example",
            "site16.example",
            "site17.example"
    };

    /**
     * Tab indexes 0 to 4, in the tab bar's order; TAB_NONE selects no tab.
     */
    public static int TAB_HOME = 0;
    public static int TAB_MYEXAM = 1;
    public static int TAB_RECEIPT = 2;
    public static int TAB_BOOK = 3;
    public static int TAB_PUSH = 4;

    public static int TAB_NONE = 100;

}
