/*
 * Shows a horizontal, non-cancelable progress dialog and forwards its button clicks and key
 * presses to a DialogResult callback. At most one dialog is held at a time. ShowProgress closes
 * any previous one first, DrawProgress updates the current one, and CloseProgress dismisses it and
 * drops the reference so later updates are ignored.
 */
package milenix.ybmlib;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

public class TTDialog {
    private Context context;
    private ProgressDialog downloadDialog = null ;
    private DialogResult result;

    public TTDialog(Context context , DialogResult result) throws Exception {
        this.result = result;
        this.context = context;
        // No dialog exists yet, so this call does nothing.
        CloseProgress();
    }

    @SuppressLint("NewApi")
    public void ShowProgress(String title , int MaxProgress, @Nullable String negativeStr , @Nullable String positiveStr) throws Exception {
        CloseProgress();
        downloadDialog = new ProgressDialog(context);
        downloadDialog.setTitle(title);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setMax(MaxProgress);
        downloadDialog.setProgress(0);
        // Back presses and outside touches cannot close it, so the dialog leaves only through its
        // buttons or CloseProgress.
        downloadDialog.setCancelable(false);

        // A button is added only for a non-null, non-empty label, so null or "" for both labels
        // gives a dialog without buttons.
        if( (positiveStr != null &&  !positiveStr.equals(""))) {
            downloadDialog.setButton(DialogInterface.BUTTON_POSITIVE  ,positiveStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.clickPositive();
                }
            });
        }

        if( (negativeStr != null &&  !negativeStr.equals(""))) {
            downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE  ,negativeStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.clickNegative();
                }
            });
        }

        downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Every key event, both down and up, is forwarded; returning false leaves the
                // dialog's default key handling in place.
                result.keyEvent(keyCode);
                return false;
            }
        });

        downloadDialog.create();
        downloadDialog.show();
    }


    public void DrawProgress(int Progress) throws Exception {
        if(downloadDialog != null) {

            // Negative values are ignored, and zero or larger goes straight to the dialog.
            if(Progress > -1) {
                downloadDialog.setProgress(Progress);
            }
        }
    }

    public void CloseProgress() throws Exception {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            // Cleared so that a second CloseProgress or a later DrawProgress does nothing.
            downloadDialog = null;
        }
    }

    public interface DialogResult {
        void clickNegative();
        void clickPositive();
        void keyEvent(int keyCode);
    }
}
