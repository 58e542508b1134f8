/*
 * Implements the binder stub-and-proxy pattern by hand for a one-method callback. The app side
 * extends Stub and implements onClick, and the Stub's binder crosses to the plugin. The plugin
 * wraps the binder with asInterface to get a Proxy, whose onClick packs the dialog id into a
 * Parcel and sends it back. onTransact on the Stub unpacks the id and calls the real onClick.
 */
package com.pelvolio.sdk.auto;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Button click callback of a dialog shown on the car plugin; it travels inside
 * AutoDialogBuildInfo as a binder and the plugin calls it back with the dialog id.
 */
public interface IAutoDialogOnClickListener extends IInterface {

    void onClick(int dialogId) throws RemoteException;

    abstract class Stub extends Binder implements IAutoDialogOnClickListener {
        /**
         * The descriptor must be the same string in both processes: the Proxy writes it as the
         * interface token, and onTransact checks it with enforceInterface.
         */
        private static final String DESCRIPTOR = "com.pelvolio.sdk.auto.IAutoDialogOnClickListener";
        static final int TRANSACTION_onClick = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAutoDialogOnClickListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process, queryLocalInterface returns the Stub itself, so calls skip
            // parcelling; only a binder from another process gets a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAutoDialogOnClickListener) {
                return (IAutoDialogOnClickListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onClick:
                    // enforceInterface rejects a call whose token differs from DESCRIPTOR before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    onClick(data.readInt());
                    // Writing no exception lets the Proxy's readException return normally.
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAutoDialogOnClickListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onClick(int dialogId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(dialogId);
                    // Flag 0 makes the call synchronous: transact waits until the other side's
                    // onTransact has run, and readException then rethrows any exception that side
                    // reported.
                    mRemote.transact(TRANSACTION_onClick, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool whether or not the call threw.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
