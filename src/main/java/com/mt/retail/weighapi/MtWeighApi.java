package com.mt.retail.weighapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mt.retail.platform.weigh.IMtWeighService;
import com.mt.retail.platform.weigh.IMtWeighServiceListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MtWeighApi {
    private static final String TAG = "MtWeighApi";

    /**
     * Key for the status value written by generateJsonResult; the value is stored as a string, for
     * example "-1".
     */
    public static final String RET_JSON_KEY_STATUS = "result";
    /**
     * Negative codes produced locally, not by the service: -1 when no binder is held, -2 when a
     * remote call throws.
     */
    public static final int RET_JSON_VALUE_NO_CONNECTION = -1;
    public static final int RET_JSON_VALUE_REMOTE_EXCEPTION = -2;

    private static final String CLIENT_TYPE_TAG = "MtClientType";
    private static final String CLIENT_API_VERSION_TAG = "MtClientApiVersion";
    private static final int CLIENT_TYPE_WEIGH = 1;
    private static final int CLIENT_TYPE_MAINTAIN = 2;
    private static final String CLIENT_API_VERSION_VALUE = "1.0.0";

    private static final String MAINTAIN_API_VERSION_VALUE = "1.0.0";

    // Weigh service constants
    private static final String WEIGH_SERVICE_PACKAGE = "com.mt.retail.platform.weigh";
    private static final String WEIGH_SERVICE_ACTION = "com.mt.retail.weighservice";

    /**
     * One connection object per instance, so unbindService must be given this same object that
     * bindService used.
     */
    private MtWeighConnect mServiceConnection = new MtWeighConnect();
    private IMtWeighView mIMtWeighView;

    private IMtWeighService mMtWeighServiceBinder;
    private IMtWeighServiceListener mIMtWeighServiceListener;
    /** Set once bindService has accepted a request, until disconnectService unbinds it. */
    private boolean mServiceBound;

    /**
     * Double-checked singleton; the field is not volatile.
     */
    private static MtWeighApi mInstance = null;

    /**
     * Package-private so MtMaintainWeighApi can subclass it while other callers go through
     * getInstance.
     */
    MtWeighApi() {
    }

    public static MtWeighApi getInstance() {
        if (null == mInstance) {
            synchronized (MtWeighApi.class) {
                if (null == mInstance) {
                    mInstance = new MtWeighApi();
                }
            }
        }
        return mInstance;
    }

    /**
     * Registers a service listener forwarding to the view, or unregisters it when the callback is null.
     */
    private void setDataChangedListener(IMtWeighView connectCallback) throws RemoteException {
        if (isNotConnectToService()) {
            return;
        }

        if (null == connectCallback) {
            mMtWeighServiceBinder.unregisterCallback(mIMtWeighServiceListener);
        } else {
            // Each connect creates a new listener; the forwarding methods read mIMtWeighView at
            // call time, so a view set later is used, and they assume it is non-null.
            mIMtWeighServiceListener = new IMtWeighServiceListener.Stub() {

                public void onWeightChanged(String strWeightData) {
                    mIMtWeighView.onWeightChanged(strWeightData);
                }

                public void onBaseInfoChanged(String strBaseInfo) {
                    mIMtWeighView.onBaseInfoChanged(strBaseInfo);
                }

                @Override
                public void onSetTareFinished(String strWeightData) {
                    mIMtWeighView.onSetTareFinished(strWeightData);
                }

                @Override
                public void onZeroFinished(int ret) {
                    mIMtWeighView.onZeroFinished(ret);
                }
            };

            mMtWeighServiceBinder.registerCallback(mIMtWeighServiceListener);
        }
    }

    /**
     * For weigh API connect to the weigh service.
     *
     * @param context      Application context
     * @param iMtWeighView Call back interface
     * @return Whether the bind request succeeded.
     */
    public boolean connectToService(Context context, IMtWeighView iMtWeighView) {

        // Stored before binding because onServiceConnected reads it to register the listener and
        // notify the view.
        mIMtWeighView = iMtWeighView;

        Intent intentService = new Intent();
        intentService.setAction(WEIGH_SERVICE_ACTION);
        intentService.setPackage(WEIGH_SERVICE_PACKAGE);

        // The service receives client type 1 here; the maintenance path sends 2.
        intentService.putExtra(CLIENT_TYPE_TAG, CLIENT_TYPE_WEIGH);
        intentService.putExtra(CLIENT_API_VERSION_TAG, CLIENT_API_VERSION_VALUE);

        // The application context is used so the binding is not tied to the caller's lifetime;
        // true only means the bind request was accepted, not that the service is connected yet.
        boolean ret = context.getApplicationContext().bindService(intentService, mServiceConnection, Context.BIND_AUTO_CREATE);
        mServiceBound |= ret;

        return ret;
    }

    /**
     * For maintain API connect to the weigh service.
     *
     * @param context      Application context
     * @param iMtWeighView Call back interface
     * @return Whether the bind request succeeded.
     */
    boolean connectToMaitainService(Context context, IMtWeighView iMtWeighView) {

        mIMtWeighView = iMtWeighView;

        Intent intentService = new Intent();
        intentService.setAction(WEIGH_SERVICE_ACTION);
        intentService.setPackage(WEIGH_SERVICE_PACKAGE);

        intentService.putExtra(CLIENT_TYPE_TAG, CLIENT_TYPE_MAINTAIN);
        intentService.putExtra(CLIENT_API_VERSION_TAG, MAINTAIN_API_VERSION_VALUE);

        boolean ret = context.getApplicationContext().bindService(intentService, mServiceConnection, Context.BIND_AUTO_CREATE);
        mServiceBound |= ret;

        return ret;
    }

    /**
     * Disconnect weigh service.
     *
     * @param context Application context
     */
    public void disconnectService(Context context) {
        // Acts while a bind request stands, even before the connection or after the service died,
        // so calling it twice or before connectToService does nothing.
        if (mServiceBound) {
            if (null != mMtWeighServiceBinder && null != mIMtWeighServiceListener) {
                try {
                    // The listener is unregistered before unbinding, while the binder can still be
                    // used.
                    mMtWeighServiceBinder.unregisterCallback(mIMtWeighServiceListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            context.getApplicationContext().unbindService(mServiceConnection);
            mServiceBound = false;

            // Cleared by hand because onServiceDisconnected is not delivered after an explicit
            // unbind.
            mMtWeighServiceBinder = null;
        }
    }

    public boolean isNotConnectToService() {
        return mMtWeighServiceBinder == null;
    }

    /**
     * Tracks the connection state of the weigh service.
     */
    private class MtWeighConnect implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            Log.d(TAG, "Established connect to Weigh Service Successfully");

            // Setting the binder first is needed: setDataChangedListener returns early while it is
            // null.
            mMtWeighServiceBinder = IMtWeighService.Stub.asInterface(iBinder);
            if (null != mIMtWeighView) {
                try {
                    setDataChangedListener(mIMtWeighView);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // The view is notified even when registering the listener threw.
                mIMtWeighView.onMtWeighServiceConnected();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "Disconnect from Weigh Service!");
            // The view still needs a new connect to get a new listener; only the binder reference
            // is dropped here.
            mMtWeighServiceBinder = null;
            if (null != mIMtWeighView) {
                mIMtWeighView.onMtWeighServiceDisconnected();
            }
        }
    }

    /**
     * To get API version.
     */
    public String getApiInfo() {
        // Reports the client API version constant, not a value read from the service.
        return "Weight_API_Ver: " + CLIENT_API_VERSION_VALUE;
    }

    /**
     * To get base information.
     *
     * @return Return base information as a json string.
     */
    public String getBaseInfo() {
        if (isNotConnectToService()) {
            // JSON-returning methods wrap the local error codes, for example {"result":"-1"} when
            // unbound.
            return generateJsonResult(RET_JSON_VALUE_NO_CONNECTION);
        }

        try {
            return mMtWeighServiceBinder.getBaseInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return generateJsonResult(RET_JSON_VALUE_REMOTE_EXCEPTION);
    }

    /**
     * @return Return weight result as a json string.
     */
    public String getWeight() {
        if (isNotConnectToService()) {
            return generateJsonResult(RET_JSON_VALUE_NO_CONNECTION);
        }

        try {
            return mMtWeighServiceBinder.getWeight();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return generateJsonResult(RET_JSON_VALUE_REMOTE_EXCEPTION);
    }

    /**
     * To execute weight zero function.
     *
     * @return Return code of the scale.
     */
    public int setZero() {
        if (isNotConnectToService()) {
            return RET_JSON_VALUE_NO_CONNECTION;
        }

        try {
            return mMtWeighServiceBinder.setZero();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return RET_JSON_VALUE_REMOTE_EXCEPTION;
    }

    /**
     * To execute weight zero function not to return the weigh data.
     *
     * @return Return code of the scale.
     */
    public int setZeroAsync() {
        if (isNotConnectToService()) {
            return RET_JSON_VALUE_NO_CONNECTION;
        }

        try {
            return mMtWeighServiceBinder.setZeroAsync();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return RET_JSON_VALUE_REMOTE_EXCEPTION;
    }

    /**
     * To execute set Tare with a preset value.
     *
     * @param strTareValue -> "0" means to clear tare value.
     * @return Return preset tare and the weigh result.
     */
    public String setPresetTare(String strTareValue) {
        if (isNotConnectToService()) {
            return generateJsonResult(RET_JSON_VALUE_NO_CONNECTION);
        }

        // Zero written with 0 to 3 decimals clears the tare instead of presetting it; a null
        // argument throws here, and forms like "00" still go to the service.
        if ("0".equals(strTareValue.trim())
                || "0.0".equals(strTareValue.trim())
                || "0.00".equals(strTareValue.trim())
                || "0.000".equals(strTareValue.trim())) {
            // The int from clearTare is wrapped into the same JSON shape as the other local
            // results.
            return generateJsonResult(clearTare());
        }

        try {
            return mMtWeighServiceBinder.setPresetTare(strTareValue);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return generateJsonResult(RET_JSON_VALUE_REMOTE_EXCEPTION);
    }

    /**
     * To execute set Tare with a preset value not to return the weigh data.
     *
     * @return Return code of the scale.
     */
    public int setPresetTareAsync(String strTareValue) {
        if (isNotConnectToService()) {
            return RET_JSON_VALUE_NO_CONNECTION;
        }

        try {
            return mMtWeighServiceBinder.setPresetTareAsync(strTareValue);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return RET_JSON_VALUE_REMOTE_EXCEPTION;
    }

    /**
     * To set tare value by weigh result.
     *
     * @return Return preset tare and the weigh result.
     */
    public String setTare() {
        if (isNotConnectToService()) {
            return generateJsonResult(RET_JSON_VALUE_NO_CONNECTION);
        }

        try {
            return mMtWeighServiceBinder.setTare();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return generateJsonResult(RET_JSON_VALUE_REMOTE_EXCEPTION);
    }

    /**
     * To set tare value by weigh result not to return the weigh data.
     *
     * @return Return code of the scale.
     */
    public int setTareAsync() {
        if (isNotConnectToService()) {
            return RET_JSON_VALUE_NO_CONNECTION;
        }

        try {
            return mMtWeighServiceBinder.setTareAsync();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return RET_JSON_VALUE_REMOTE_EXCEPTION;
    }

    /**
     * To clear Tare value.
     *
     * @return Return code of the scale.
     */
    public int clearTare() {
        if (isNotConnectToService()) {
            return RET_JSON_VALUE_NO_CONNECTION;
        }

        try {
            return mMtWeighServiceBinder.clearTare();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return RET_JSON_VALUE_REMOTE_EXCEPTION;
    }

    /**
     * To open the cash drawer.
     *
     * @return Return code of the scale.
     */
    public int openCashDrawer() {
        if (isNotConnectToService()) {
            return RET_JSON_VALUE_NO_CONNECTION;
        }

        try {
            return mMtWeighServiceBinder.openCashDrawer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return RET_JSON_VALUE_REMOTE_EXCEPTION;
    }

    /**
     * Wraps a return code into a json string under the status key.
     */
    private String generateJsonResult(int iReturnCode) {
        // A JSONException is only printed, so the result may be "{}" without the status key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(RET_JSON_KEY_STATUS, String.valueOf(iReturnCode));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Package-private so the maintenance subclass can reach the binder; null while unbound.
     */
    IMtWeighService getMtWeighServiceBinder() {
        return mMtWeighServiceBinder;
    }
}
