/*
 * Singleton subclass of MtWeighApi that binds as a maintenance client and adds read, write and
 * maintenance-command calls. Each call returns -1 when no service binder is held, -2 after a
 * RemoteException has been printed, and otherwise the code the service returns.
 */
package com.mt.retail.weighapi;

import android.content.Context;
import android.os.RemoteException;

import com.mt.retail.platform.weigh.MtWeighResult;

/**
 * Calling this API to do maintenance to the weight module.
 */
public class MtMaintainWeighApi extends MtWeighApi {
    /**
     * Separate from the instance field in MtWeighApi, so this class and MtWeighApi.getInstance()
     * give two objects, each with its own connection and binder.
     */
    private static MtMaintainWeighApi mInstance = null;

    private MtMaintainWeighApi() {
    }

    /**
     * <p>
     * Single and thread safe. </p>
     */
    public static MtMaintainWeighApi getInstance() {
        if (null == mInstance) {
            synchronized (MtMaintainWeighApi.class) {
                if (null == mInstance) {
                    mInstance = new MtMaintainWeighApi();
                }
            }
        }
        return mInstance;
    }

    /**
     * Binds to the weigh service as a maintenance client.
     */
    public boolean connectToService(Context context, IMtWeighView callback) {
        // Binds with the maintenance client type and version in the intent extras; true only means
        // the bind request was accepted, and calls keep returning -1 until onServiceConnected
        // stores the binder.
        return connectToMaitainService(context, callback);
    }

    public int read(MtWeighResult data, int timeOut) {
        if (isNotConnectToService()) {
            return RET_JSON_VALUE_NO_CONNECTION;
        }

        try {
            return getMtWeighServiceBinder().read(data, timeOut);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return RET_JSON_VALUE_REMOTE_EXCEPTION;
    }

    public int write(String strData) {
        if (isNotConnectToService()) {
            return RET_JSON_VALUE_NO_CONNECTION;
        }

        try {
            return getMtWeighServiceBinder().write(strData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return RET_JSON_VALUE_REMOTE_EXCEPTION;
    }

    public int setMaintenanceCommand(int msgId) {
        // The shorter overloads pass 0 and null for the parameters they leave out.
        return setMaintenanceCommand(msgId, 0, null);
    }

    public int setMaintenanceCommand(int msgId, int intParam) {
        return setMaintenanceCommand(msgId, intParam, null);
    }

    public int setMaintenanceCommand(int msgId, int intParam, String strParam) {
        if (isNotConnectToService()) {
            return RET_JSON_VALUE_NO_CONNECTION;
        }

        try {
            return getMtWeighServiceBinder().setMaintenanceCommand(msgId, intParam, strParam);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return RET_JSON_VALUE_REMOTE_EXCEPTION;
    }
}
