// Stand-in for androidx.core's Insets.
package androidx.core.graphics;

public class Insets {
    public final int left, top, right, bottom;

    /**
     * Public here; androidx builds Insets only through Insets.of().
     */
    public Insets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
