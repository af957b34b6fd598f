// Stand-in for androidx.core's ViewCompat (T_2): the window insets listener, with insets wrapped as t0_2.
package androidx.core.view;

import android.view.View;
import java.util.function.BiFunction;

public class T_2 {
    /** setOnApplyWindowInsetsListener. */
    public static void A0(View view, BiFunction<View, t0_2, t0_2> listener) {
        view.setOnApplyWindowInsetsListener((v, insets) -> listener.apply(v, new t0_2(insets)).insets);
    }
}
