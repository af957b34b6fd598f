// Stand-in for androidx.core's WindowInsetsControllerCompat (f0_2): light status bar icons via the window's insets controller.
package androidx.core.view;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public class f0_2 {
    private final WindowInsetsController controller;

    private f0_2(Window window) {
        controller = window.getInsetsController();
    }

    /** For a window and its decor view. */
    public static f0_2 a(Window window, View view) {
        return new f0_2(window);
    }

    /** Light status bar (dark icons) on or off. */
    public void b(boolean light) {
        int flag = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
        controller.setSystemBarsAppearance(light ? flag : 0, flag);
    }
}
