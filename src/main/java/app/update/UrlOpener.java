/*
 * Opens a URL, such as the store link, through a view intent, and shows a short toast if that
 * fails.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class UrlOpener {
    private Context context;

    public UrlOpener(Context context) {
        this.context = context;
    }

    public void openUrl(String url, boolean forResult) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            // With forResult the context must be an Activity. Any other context throws on the
            // cast, which shows the toast.
            if (forResult) {
                ((Activity) this.context).startActivityForResult(intent, 0);
            } else {
                this.context.startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(this.context, "스토어 주소 오류", Toast.LENGTH_SHORT).show();
        }
    }
}
