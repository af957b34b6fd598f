// Stand-in for androidx.core's WindowInsetsCompat (t0_2) over android.view.WindowInsets; m_2 is its Type.
package androidx.core.view;

import android.graphics.Insets;
import android.view.WindowInsets;

public class t0_2 {
    final WindowInsets insets;

    t0_2(WindowInsets insets) {
        this.insets = insets;
    }

    /** getInsets(type). */
    public androidx.core.graphics.b_2 f(int type) {
        Insets i = insets.getInsets(type);
        return new androidx.core.graphics.b_2(i.left, i.top, i.right, i.bottom);
    }

    public static class m_2 {
        /** systemBars(). */
        public static int d() {
            return WindowInsets.Type.systemBars();
        }
    }
}
