// Stand-in for androidx.core's Insets (b_2): a = left, b = top, c = right, d = bottom.
package androidx.core.graphics;

public class b_2 {
    public final int a, b, c, d;

    public b_2(int left, int top, int right, int bottom) {
        a = left;
        b = top;
        c = right;
        d = bottom;
    }
}
