/*
 * Defines a binder callback contract through which a weigh service pushes weight, base-info, tare
 * and zero results to a client process. On the sending side, Stub.asInterface returns the local
 * object when one is registered in this process, or wraps the remote binder in Proxy. Proxy writes
 * the interface token and one argument into a Parcel and sends it one-way under a numeric
 * transaction code. On the receiving side, Stub.onTransact checks that token, reads the argument
 * back and calls the matching method on the subclass. Default supplies no-op methods, and
 * setDefaultImpl registers one process-wide fallback that Proxy calls when a transaction is not
 * delivered.
 */
package com.mt.retail.platform.weigh;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMtWeighServiceListener extends IInterface {
    public void onWeightChanged(String weightData) throws RemoteException;

    public void onBaseInfoChanged(String strBaseInfo) throws RemoteException;

    public void onSetTareFinished(String strWeightData) throws RemoteException;

    public void onZeroFinished(int iReturnCode) throws RemoteException;

    /**
     * Every method does nothing, and asBinder returns null, so this object has no binder to hand
     * across processes.
     */
    class Default implements IMtWeighServiceListener {
        @Override
        public void onWeightChanged(String weightData) throws RemoteException {
        }

        @Override
        public void onBaseInfoChanged(String strBaseInfo) throws RemoteException {
        }

        @Override
        public void onSetTareFinished(String strWeightData) throws RemoteException {
        }

        @Override
        public void onZeroFinished(int iReturnCode) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements IMtWeighServiceListener {
        /**
         * Proxy writes this string as the interface token on every call and onTransact checks it,
         * so both sides must use the same value.
         */
        private static final String DESCRIPTOR = "com.mt.retail.platform.weigh.IMtWeighServiceListener";
        /**
         * Proxy sends these codes and onTransact switches on them, so renumbering one side alone
         * would route a call to the wrong method.
         */
        static final int TRANSACTION_onWeightChanged = 1;
        static final int TRANSACTION_onBaseInfoChanged = 2;
        static final int TRANSACTION_onSetTareFinished = 3;
        static final int TRANSACTION_onZeroFinished = 4;

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface find this
            // object, so callers in the same process skip Parcel marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMtWeighServiceListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // A non-null local interface means the binder lives in this process and is
                // returned as is; otherwise a new Proxy forwards each call through transact.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof IMtWeighServiceListener ? (IMtWeighServiceListener) iin : new IMtWeighServiceListener.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String strData;
            switch (code) {
                case TRANSACTION_onWeightChanged:
                    // enforceInterface throws if the sender wrote a different token, so a Parcel
                    // meant for another interface never reaches the method.
                    data.enforceInterface(DESCRIPTOR);
                    strData = data.readString();
                    this.onWeightChanged(strData);
                    // Returns true with nothing written to reply, which fits the one-way calls
                    // from Proxy that pass a null reply.
                    return true;
                case TRANSACTION_onBaseInfoChanged:
                    data.enforceInterface(DESCRIPTOR);
                    strData = data.readString();
                    this.onBaseInfoChanged(strData);
                    return true;
                case TRANSACTION_onSetTareFinished:
                    data.enforceInterface(DESCRIPTOR);
                    strData = data.readString();
                    this.onSetTareFinished(strData);
                    return true;
                case TRANSACTION_onZeroFinished:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads must mirror the writes in Proxy: one int for this code, one String for
                    // each of the other three.
                    int _arg0 = data.readInt();
                    this.onZeroFinished(_arg0);
                    return true;
                // Answers the framework's descriptor query by writing the interface name into the
                // reply.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes not listed here are handled by Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMtWeighServiceListener {
            private IBinder mRemote;
            /**
             * Fallback shared by all Proxy instances, set at most once through setDefaultImpl.
             */
            public static IMtWeighServiceListener sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onWeightChanged(String weightData) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(weightData);
                    // FLAG_ONEWAY makes the transaction one-way: it returns without waiting and no
                    // result or remote exception comes back.
                    boolean _status = this.mRemote.transact(TRANSACTION_onWeightChanged, data, null, IBinder.FLAG_ONEWAY);
                    // transact returns false when the call was not handled remotely; then the
                    // default implementation receives it if one is set, otherwise the call is
                    // dropped with no error.
                    if (!_status && IMtWeighServiceListener.Stub.getDefaultImpl() != null) {
                        IMtWeighServiceListener.Stub.getDefaultImpl().onWeightChanged(weightData);
                        return;
                    }
                } finally {
                    // Returns the pooled Parcel on every path, including the early return and a
                    // thrown RemoteException.
                    data.recycle();
                }

            }

            public void onBaseInfoChanged(String strBaseInfo) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(strBaseInfo);
                    boolean _status = this.mRemote.transact(TRANSACTION_onBaseInfoChanged, data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && IMtWeighServiceListener.Stub.getDefaultImpl() != null) {
                        IMtWeighServiceListener.Stub.getDefaultImpl().onBaseInfoChanged(strBaseInfo);
                        return;
                    }
                } finally {
                    data.recycle();
                }

            }

            public void onSetTareFinished(String strWeightData) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(strWeightData);
                    boolean _status = this.mRemote.transact(TRANSACTION_onSetTareFinished, data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && IMtWeighServiceListener.Stub.getDefaultImpl() != null) {
                        IMtWeighServiceListener.Stub.getDefaultImpl().onSetTareFinished(strWeightData);
                        return;
                    }
                } finally {
                    data.recycle();
                }

            }

            public void onZeroFinished(int iReturnCode) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(iReturnCode);
                    boolean _status = this.mRemote.transact(TRANSACTION_onZeroFinished, data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && IMtWeighServiceListener.Stub.getDefaultImpl() != null) {
                        IMtWeighServiceListener.Stub.getDefaultImpl().onZeroFinished(iReturnCode);
                        return;
                    }
                } finally {
                    data.recycle();
                }

            }
        }

        /**
         * Once a fallback is stored, any further call throws, even with null; before that, null is
         * refused by returning false and a non-null impl is stored.
         */
        public static boolean setDefaultImpl(IMtWeighServiceListener impl) {
            if (IMtWeighServiceListener.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                IMtWeighServiceListener.Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IMtWeighServiceListener getDefaultImpl() {
            return IMtWeighServiceListener.Stub.Proxy.sDefaultImpl;
        }
    }
}
