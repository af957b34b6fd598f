// Stand-in for androidx.core's WindowInsetsCompat over android.view.WindowInsets, and its Type.
package androidx.core.view;

import android.view.WindowInsets;

public class WindowInsetsCompat {
    final WindowInsets insets;

    WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    /**
     * Needs API 30 here; androidx also answers on older releases.
     */
    public androidx.core.graphics.Insets getInsets(int type) {
        android.graphics.Insets i = insets.getInsets(type);
        return new androidx.core.graphics.Insets(i.left, i.top, i.right, i.bottom);
    }

    public static class Type {
        public static int systemBars() {
            return WindowInsets.Type.systemBars();
        }
    }
}
