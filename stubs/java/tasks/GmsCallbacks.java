// Stand-in for the Play services Task (served only as an AAR): a finished result whose
// listeners are called on the main thread, as the library delivers them.
package tasks;

import android.os.Handler;
import android.os.Looper;

public class GmsCallbacks {
    private final boolean successful;
    private final Object result;

    public GmsCallbacks(boolean successful, Object result) {
        this.successful = successful;
        this.result = result;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Object getResult() {
        return result;
    }

    public GmsCallbacks addCompleteListener(CompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
