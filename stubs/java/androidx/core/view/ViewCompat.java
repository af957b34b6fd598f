// Stand-in for androidx.core's ViewCompat: the window insets listener, with insets wrapped as WindowInsetsCompat.
package androidx.core.view;

import android.view.View;
import java.util.function.BiFunction;

public class ViewCompat {
    public static void setOnApplyWindowInsetsListener(View view, BiFunction<View, WindowInsetsCompat, WindowInsetsCompat> listener) {
        view.setOnApplyWindowInsetsListener((v, insets) -> listener.apply(v, new WindowInsetsCompat(insets)).insets);
    }
}
