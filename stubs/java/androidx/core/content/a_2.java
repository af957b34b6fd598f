// Stand-in for androidx.core's ContextCompat (a_2): the self-permission check.
package androidx.core.content;

import android.content.Context;

public class a_2 {
    /** checkSelfPermission. */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
