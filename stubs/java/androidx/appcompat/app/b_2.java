// Stand-in for androidx.appcompat's AlertDialog (b_2) and its Builder (a_2), built on android.app.AlertDialog.
package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class b_2 extends AlertDialog {
    b_2(Context context) {
        super(context);
    }

    public static class a_2 {
        private final b_2 dialog;

        public a_2(Context context) {
            dialog = new b_2(context);
        }

        /** Message. */
        public a_2 g(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        /** Cancelable. */
        public a_2 d(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        /** Positive button. */
        public a_2 l(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        /** Negative button. */
        public a_2 i(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        /** Positive button, text from a string resource. */
        public a_2 k(int textId, DialogInterface.OnClickListener listener) {
            return l(dialog.getContext().getText(textId), listener);
        }

        /** Negative button, text from a string resource. */
        public a_2 h(int textId, DialogInterface.OnClickListener listener) {
            return i(dialog.getContext().getText(textId), listener);
        }

        /** Create. */
        public b_2 a() {
            return dialog;
        }

        /** Create and show. */
        public b_2 o() {
            dialog.show();
            return dialog;
        }
    }
}
