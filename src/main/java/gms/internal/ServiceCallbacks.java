/*
 * Binder interface exposing a wrapped remote account and an int session id.
 */
package gms.internal;

import android.os.IInterface;

import dynamic.ObjectWrapper;

public interface ServiceCallbacks extends IInterface {
    ObjectWrapper getRemoteAccount();

    int getSessionId();
}
