/*
 * Stand-in for the scale's weigh service, which runs on the device as another app and is not
 * rebuilt here. It keeps a small scale in memory (the load on the platter, zero, tare, settings and
 * a looped-back maintenance channel), computes every answer from that state, and is bound through
 * Robolectric, which plays Android in the tests and the example. Not part of the library jar.
 */
package com.mt.retail.platform.weigh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.mt.retail.weighapi.MtWeighApi;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class StandInWeighService extends Service {
    /** The bind intent that MtWeighApi sends. */
    private static final String ACTION = "com.mt.retail.weighservice";
    private static final String PACKAGE = "com.mt.retail.platform.weigh";

    public static final int OK = 0;
    public static final int ERR_NOTHING_ON_PLATTER = 1;
    public static final int ERR_BAD_TARE = 2;
    public static final int ERR_NOTHING_TO_READ = 3;

    private static final String UNIT = "kg";

    private BigDecimal load = BigDecimal.ZERO;
    private BigDecimal zero = BigDecimal.ZERO;
    private BigDecimal tare = BigDecimal.ZERO;
    private int drawerOpenings;
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Queue<String> written = new LinkedList<>();
    private final Map<IBinder, IMtWeighServiceListener> listeners = new LinkedHashMap<>();

    /** Creates the service and registers its binder. */
    public static StandInWeighService register() {
        StandInWeighService service = Robolectric.setupService(StandInWeighService.class);
        register(service.onBind(null));
        return service;
    }

    /**
     * Registers a binder for the intent that connectToService sends: Android's part of binding,
     * which Robolectric leaves to the code it runs.
     */
    public static void register(IBinder binder) {
        Intent intent = new Intent(ACTION).setPackage(PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(PACKAGE, StandInWeighService.class.getName()), binder);
    }

    /** Puts a load in kilograms on the platter, as the scale's sensor would report it. */
    public void setLoad(String kilograms) throws RemoteException {
        load = new BigDecimal(kilograms);
        String weight = weightJson(OK);
        tellListeners(listener -> listener.onWeightChanged(weight));
    }

    /** A call made on each registered listener. */
    private interface ListenerCall {
        void on(IMtWeighServiceListener listener) throws RemoteException;
    }

    private void tellListeners(ListenerCall call) throws RemoteException {
        for (IMtWeighServiceListener listener : new ArrayList<>(listeners.values())) {
            call.on(listener);
        }
    }

    public int getDrawerOpenings() {
        return drawerOpenings;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private String weightJson(int result) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put(MtWeighApi.RET_JSON_KEY_STATUS, String.valueOf(result));
        json.put("net", decimals(load.subtract(zero).subtract(tare)));
        json.put("tare", decimals(tare));
        json.put("unit", UNIT);
        return new JSONObject(json).toString();
    }

    private String baseInfoJson() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put(MtWeighApi.RET_JSON_KEY_STATUS, String.valueOf(OK));
        json.put("unit", UNIT);
        json.put("settings", new JSONObject(settings));
        return new JSONObject(json).toString();
    }

    private static String decimals(BigDecimal value) {
        return value.setScale(3, RoundingMode.HALF_UP).toPlainString();
    }

    /** Tare becomes the present load less zero; nothing on the platter is refused. */
    private int tareFromLoad() {
        BigDecimal gross = load.subtract(zero);
        if (gross.signum() <= 0) {
            return ERR_NOTHING_ON_PLATTER;
        }
        tare = gross;
        return OK;
    }

    /** Tare becomes the value given; a value that is no number, or is negative, is refused. */
    private int presetTare(String value) {
        BigDecimal preset;
        try {
            preset = new BigDecimal(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return ERR_BAD_TARE;
        }
        if (preset.signum() < 0) {
            return ERR_BAD_TARE;
        }
        tare = preset;
        return OK;
    }

    private int tareFinished(int result) throws RemoteException {
        String weight = weightJson(result);
        tellListeners(listener -> listener.onSetTareFinished(weight));
        return result;
    }

    private final IMtWeighService.Stub binder = new IMtWeighService.Stub() {
        @Override
        public void registerCallback(IMtWeighServiceListener listener) {
            listeners.put(listener.asBinder(), listener);
        }

        @Override
        public void unregisterCallback(IMtWeighServiceListener listener) {
            listeners.remove(listener.asBinder());
        }

        @Override
        public String getBaseInfo() {
            return baseInfoJson();
        }

        @Override
        public String getWeight() {
            return weightJson(OK);
        }

        @Override
        public int setZero() {
            zero = load;
            return OK;
        }

        @Override
        public int setZeroAsync() throws RemoteException {
            int result = setZero();
            tellListeners(listener -> listener.onZeroFinished(result));
            return result;
        }

        @Override
        public String setPresetTare(String strTareValue) {
            return weightJson(presetTare(strTareValue));
        }

        @Override
        public int setPresetTareAsync(String strTareValue) throws RemoteException {
            return tareFinished(presetTare(strTareValue));
        }

        @Override
        public String setTare() {
            return weightJson(tareFromLoad());
        }

        @Override
        public int setTareAsync() throws RemoteException {
            return tareFinished(tareFromLoad());
        }

        @Override
        public int clearTare() {
            tare = BigDecimal.ZERO;
            return OK;
        }

        @Override
        public int openCashDrawer() {
            drawerOpenings++;
            return OK;
        }

        @Override
        public int read(MtWeighResult data, int timeOut) {
            boolean nothingWritten = written.isEmpty();
            data.setReturnCode(nothingWritten ? ERR_NOTHING_TO_READ : OK);
            data.setMsg(nothingWritten ? null : written.poll());
            return data.getReturnCode();
        }

        @Override
        public int write(String strData) {
            written.add(strData);
            return OK;
        }

        @Override
        public int setMaintenanceCommand(int msgId, int intParam, String strParam) throws RemoteException {
            settings.put(String.valueOf(msgId), strParam != null ? strParam : String.valueOf(intParam));
            String baseInfo = baseInfoJson();
            tellListeners(listener -> listener.onBaseInfoChanged(baseInfo));
            return OK;
        }
    };
}
