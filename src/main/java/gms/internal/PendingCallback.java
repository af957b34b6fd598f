/*
 * Base class for one-shot callbacks that a ServiceClient keeps in its pending list.
 * notifyListener() delivers the stored listener and then unregisters. Unregistering clears the
 * listener and removes this object from the list while holding that list's lock.
 */
package gms.internal;

import android.util.Log;

public abstract class PendingCallback {
    final ServiceClient client;
    private Object listener;
    private boolean notified;

    public PendingCallback(ServiceClient serviceClient, Object obj) {
        this.client = serviceClient;
        this.listener = obj;
        this.notified = false;
    }

    public final void notifyListener() {
        Object obj;
        synchronized (this) {
            obj = this.listener;
            // A repeated notify only logs a warning, and delivery still happens if the listener is
            // set.
            if (this.notified) {
                Log.w("GmsClient", "Callback proxy " + toString() + " being reused. This is not safe.");
            }
        }
        if (obj != null) {
            // This runs outside the lock, so deliver() does not hold this object's monitor.
            deliver(obj);
        }
        synchronized (this) {
            this.notified = true;
        }
        unregister();
    }

    protected abstract void cleanup();

    protected abstract void deliver(Object obj);

    public final void clearListener() {
        synchronized (this) {
            this.listener = null;
        }
    }

    public final void unregister() {
        clearListener();
        synchronized (ServiceClient.getPendingCallbacks(this.client)) {
            ServiceClient.getPendingCallbacks(this.client).remove(this);
        }
    }
}
