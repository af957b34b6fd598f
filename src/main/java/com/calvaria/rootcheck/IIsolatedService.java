/*
 * Declares a one-call Binder contract for asking another process whether the device looks rooted.
 * A service subclasses Stub and implements isRooted, and onTransact unpacks each incoming call
 * into that method. Callers pass the IBinder they get from binding to asInterface. It returns the
 * local object when caller and service share a process; otherwise it wraps the binder in Proxy,
 * which marshals the call. Both sides must use the same descriptor string and transaction code, or
 * the call falls through to the base onTransact.
 */
package com.calvaria.rootcheck;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIsolatedService extends IInterface {
    boolean isRooted() throws RemoteException;

    abstract class Stub extends Binder implements IIsolatedService {
        public Stub() {
            attachInterface(this, "com.calvaria.rootcheck.IIsolatedService");
        }

        public static IIsolatedService asInterface(IBinder obj) {
            if (obj == null) return null;
            // queryLocalInterface finds the object registered by attachInterface only when the
            // binder lives in this process, so callers in the same process skip parceling.
            IInterface iin = obj.queryLocalInterface("com.calvaria.rootcheck.IIsolatedService");
            if (iin != null && iin instanceof IIsolatedService) {
                return (IIsolatedService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result;
            // Only user-defined codes carry an interface token. System codes such as
            // INTERFACE_TRANSACTION are sent without one, so checking them would fail.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.calvaria.rootcheck.IIsolatedService");
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.calvaria.rootcheck.IIsolatedService");
                    return true;
                case TRANSACTION_isRooted:
                    _result = isRooted();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0, and Proxy reads any nonzero value as
                    // true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IIsolatedService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isRooted() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("com.calvaria.rootcheck.IIsolatedService");
                    remote.transact(Stub.TRANSACTION_isRooted, _data, _reply, 0);
                    // readException rethrows any exception the remote side wrote before the
                    // result, so the int is read only after a normal reply.
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        static final int TRANSACTION_isRooted = (IBinder.FIRST_CALL_TRANSACTION);
    }
}
