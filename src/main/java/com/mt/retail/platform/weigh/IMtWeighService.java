/*
 * Defines the binder protocol between a client and the weigh service: the interface lists the
 * calls, Stub decodes them on the service side and Proxy encodes them on the client side.
 * asInterface decides which one a client holds: the object itself when the binder is local,
 * otherwise a Proxy. Each call travels as a parcel holding the interface token, then the arguments
 * in a fixed order, under a transaction code from 1 to 15. The reply holds an exception marker,
 * then the result, and for read the MtWeighResult after it. Proxy and onTransact must agree on
 * every code and order, or values are misread.
 */
package com.mt.retail.platform.weigh;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls a client makes on the weigh service; unlike the listener's, each call waits for the
 * service's reply, and an exception thrown by the service comes back to the caller.
 */
public interface IMtWeighService extends IInterface {
    public void registerCallback(IMtWeighServiceListener listener) throws RemoteException;

    public void unregisterCallback(IMtWeighServiceListener listener) throws RemoteException;

    public String getBaseInfo() throws RemoteException;

    public String getWeight() throws RemoteException;

    public int setZero() throws RemoteException;

    public int setZeroAsync() throws RemoteException;

    public String setPresetTare(String strTareValue) throws RemoteException;

    public int setPresetTareAsync(String strTareValue) throws RemoteException;

    public String setTare() throws RemoteException;

    public int setTareAsync() throws RemoteException;

    public int clearTare() throws RemoteException;

    public int openCashDrawer() throws RemoteException;

    /**
     * The service fills data in place; it comes back in the reply and refills the caller's object.
     */
    public int read(MtWeighResult data, int timeOut) throws RemoteException;

    public int write(String strData) throws RemoteException;

    public int setMaintenanceCommand(int msgId, int intParam, String strParam) throws RemoteException;

    /**
     * Receiving side: decodes incoming transactions and dispatches them to the abstract service
     * methods.
     */
    abstract class Stub extends Binder implements IMtWeighService {
        /**
         * Written as the interface token by each Proxy request, checked by enforceInterface and
         * used as the key for queryLocalInterface, so changing it on one side alone breaks every
         * call.
         */
        private static final String DESCRIPTOR = "com.mt.retail.platform.weigh.IMtWeighService";
        /**
         * The wire identifiers. onTransact's range check assumes they run without gaps from
         * registerCallback (lowest) to setMaintenanceCommand (highest), so a new code must stay
         * inside that range or the check must widen.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_unregisterCallback = 2;
        static final int TRANSACTION_getBaseInfo = 3;
        static final int TRANSACTION_getWeight = 4;
        static final int TRANSACTION_setZero = 5;
        static final int TRANSACTION_setZeroAsync = 6;
        static final int TRANSACTION_setPresetTare = 7;
        static final int TRANSACTION_setPresetTareAsync = 8;
        static final int TRANSACTION_setTare = 9;
        static final int TRANSACTION_setTareAsync = 10;
        static final int TRANSACTION_clearTare = 11;
        static final int TRANSACTION_openCashDrawer = 12;
        static final int TRANSACTION_read = 13;
        static final int TRANSACTION_write = 14;
        static final int TRANSACTION_setMaintenanceCommand = 15;

        public Stub() {
            // Records this object under DESCRIPTOR, so queryLocalInterface on this binder returns
            // it and asInterface can hand out the Stub itself in-process, with no parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMtWeighService asInterface(IBinder obj) {
            // A null binder gives a null service, which callers must check for.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder that has no interface attached, such as the relay Binder in
            // IMtWeighServiceTest, answers null to queryLocalInterface, so it is wrapped in a
            // Proxy and every call is parceled.
            return iin instanceof IMtWeighService ? (IMtWeighService) iin : new IMtWeighService.Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Checks the interface token the Proxy wrote, reads the arguments in the order it wrote
         * them, and writes the reply: no exception, then the result.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Binder's descriptor query is answered with the bare string and no exception marker.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_registerCallback || code > TRANSACTION_setMaintenanceCommand) {
                // Unknown codes go to Binder's handling before any token is read.
                return super.onTransact(code, data, reply, flags);
            }
            // Reads past the token that Proxy.request wrote, so the argument reads below line up,
            // and throws SecurityException when the token names another interface.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_registerCallback:
                    // The received binder is wrapped through the listener's asInterface, which
                    // gives the local listener or a listener Proxy; a null binder arrives as a
                    // null listener.
                    this.registerCallback(IMtWeighServiceListener.Stub.asInterface(data.readStrongBinder()));
                    // Void calls still write the no-exception marker, because Proxy.call runs
                    // readException on every reply.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallback:
                    this.unregisterCallback(IMtWeighServiceListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getBaseInfo:
                    return replyString(reply, this.getBaseInfo());
                case TRANSACTION_getWeight:
                    return replyString(reply, this.getWeight());
                case TRANSACTION_setZero:
                    return replyInt(reply, this.setZero());
                case TRANSACTION_setZeroAsync:
                    return replyInt(reply, this.setZeroAsync());
                case TRANSACTION_setPresetTare:
                    return replyString(reply, this.setPresetTare(data.readString()));
                case TRANSACTION_setPresetTareAsync:
                    return replyInt(reply, this.setPresetTareAsync(data.readString()));
                case TRANSACTION_setTare:
                    return replyString(reply, this.setTare());
                case TRANSACTION_setTareAsync:
                    return replyInt(reply, this.setTareAsync());
                case TRANSACTION_clearTare:
                    return replyInt(reply, this.clearTare());
                case TRANSACTION_openCashDrawer:
                    return replyInt(reply, this.openCashDrawer());
                case TRANSACTION_read:
                    // The caller's object is never sent. A fresh one is filled here and written
                    // after the int return code, in the order Proxy.read reads them back.
                    MtWeighResult result = new MtWeighResult();
                    replyInt(reply, this.read(result, data.readInt()));
                    result.writeToParcel(reply, 0);
                    return true;
                case TRANSACTION_write:
                    return replyInt(reply, this.write(data.readString()));
                case TRANSACTION_setMaintenanceCommand:
                    // Reads follow Proxy's write order, which is msgId, intParam, then strParam.
                    int msgId = data.readInt();
                    int intParam = data.readInt();
                    return replyInt(reply, this.setMaintenanceCommand(msgId, intParam, data.readString()));
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Writes the marker first and the value second, matching callInt, which reads the int only
         * after readException; returning true marks the transaction as handled.
         */
        private static boolean replyInt(Parcel reply, int result) {
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static boolean replyString(Parcel reply, String result) {
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }

        /**
         * Sending side used when the service lives in another process.
         */
        private static class Proxy implements IMtWeighService {
            /**
             * The remote side's binder; asBinder returns it, so passing a Proxy on to another call
             * sends the original binder, not this wrapper.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * A parcel that starts with the interface token; the arguments are written after it.
             */
            private static Parcel request() {
                // The pooled parcel is recycled by call(), so each request must go to call exactly
                // once and must not be touched afterwards.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Sends the call, waits for the reply and rethrows an exception the service wrote; the
             * caller reads the result and recycles the reply.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make this a two-way call: transact returns only once the Stub has
                    // written the reply.
                    this.mRemote.transact(code, data, reply, 0);
                    // Throws the exception the Stub wrote, or returns past the no-exception marker
                    // so the result can be read next.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the caller never receives the reply, so it is recycled here; on
                    // success its ownership passes to the caller.
                    reply.recycle();
                    throw e;
                } finally {
                    // The request is always recycled, whether or not the call succeeded, once
                    // transact is done with it.
                    data.recycle();
                }
            }

            private int callInt(int code, Parcel data) throws RemoteException {
                Parcel reply = call(code, data);
                try {
                    // The finally block recycles the reply even when readInt throws.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            private String callString(int code, Parcel data) throws RemoteException {
                Parcel reply = call(code, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            public void registerCallback(IMtWeighServiceListener listener) throws RemoteException {
                Parcel data = request();
                // A null listener is sent as a null binder. Otherwise its binder is sent, and
                // StandInWeighService keys listeners by that binder, so unregistering the same
                // listener finds the same entry.
                data.writeStrongBinder(listener == null ? null : listener.asBinder());
                // A void call has no result to read, so the reply is recycled at once.
                call(TRANSACTION_registerCallback, data).recycle();
            }

            public void unregisterCallback(IMtWeighServiceListener listener) throws RemoteException {
                Parcel data = request();
                data.writeStrongBinder(listener == null ? null : listener.asBinder());
                call(TRANSACTION_unregisterCallback, data).recycle();
            }

            public String getBaseInfo() throws RemoteException {
                return callString(TRANSACTION_getBaseInfo, request());
            }

            public String getWeight() throws RemoteException {
                return callString(TRANSACTION_getWeight, request());
            }

            public int setZero() throws RemoteException {
                return callInt(TRANSACTION_setZero, request());
            }

            public int setZeroAsync() throws RemoteException {
                return callInt(TRANSACTION_setZeroAsync, request());
            }

            public String setPresetTare(String strTareValue) throws RemoteException {
                Parcel data = request();
                data.writeString(strTareValue);
                return callString(TRANSACTION_setPresetTare, data);
            }

            public int setPresetTareAsync(String strTareValue) throws RemoteException {
                Parcel data = request();
                data.writeString(strTareValue);
                return callInt(TRANSACTION_setPresetTareAsync, data);
            }

            public String setTare() throws RemoteException {
                return callString(TRANSACTION_setTare, request());
            }

            public int setTareAsync() throws RemoteException {
                return callInt(TRANSACTION_setTareAsync, request());
            }

            public int clearTare() throws RemoteException {
                return callInt(TRANSACTION_clearTare, request());
            }

            public int openCashDrawer() throws RemoteException {
                return callInt(TRANSACTION_openCashDrawer, request());
            }

            public int read(MtWeighResult result, int timeOut) throws RemoteException {
                Parcel data = request();
                // Only the timeout is sent. What the caller's MtWeighResult holds on entry never
                // reaches the service.
                data.writeInt(timeOut);
                Parcel reply = call(TRANSACTION_read, data);
                try {
                    int ret = reply.readInt();
                    // Overwrites the caller's object from the reply. This is how the service's
                    // in-place fill comes back across processes, and it must follow the int that
                    // onTransact wrote first.
                    result.readFromParcel(reply);
                    return ret;
                } finally {
                    reply.recycle();
                }
            }

            public int write(String strData) throws RemoteException {
                Parcel data = request();
                data.writeString(strData);
                return callInt(TRANSACTION_write, data);
            }

            public int setMaintenanceCommand(int msgId, int intParam, String strParam) throws RemoteException {
                Parcel data = request();
                // Write order must match the reads in onTransact: msgId, intParam, strParam.
                data.writeInt(msgId);
                data.writeInt(intParam);
                data.writeString(strParam);
                return callInt(TRANSACTION_setMaintenanceCommand, data);
            }
        }
    }
}
