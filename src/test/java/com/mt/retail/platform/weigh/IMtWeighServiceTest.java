/*
 * Checks that calls and callbacks survive being parceled. Both the service and a listener are
 * reached through relay binders, so each call runs through a Proxy, Binder.transact and the Stub's
 * onTransact rather than a direct method call. The test drives StandInWeighService, checks fields
 * and return codes, then checks the exact callbacks the listener heard and that none arrive after
 * unregistering.
 */
package com.mt.retail.platform.weigh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IMtWeighServiceTest {
    /** A binder that is not the target itself, so asInterface hands back a Proxy that parcels each call. */
    private static IBinder relay(IBinder target) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Runs the target's onTransact on the same parcels, so the reply the target writes
                // is the one the Proxy reads.
                return target.transact(code, data, reply, flags);
            }
        };
    }

    private static String field(String json, String key) throws Exception {
        return new JSONObject(json).getString(key);
    }

    @Test
    public void callsThroughProxiesReachTheStubsAndAnswersComeBack() throws Exception {
        StandInWeighService service = Robolectric.setupService(StandInWeighService.class);
        // onBind returns the service's Stub; wrapping it in relay stops asInterface from returning
        // the Stub itself.
        IMtWeighService proxy = IMtWeighService.Stub.asInterface(relay(service.onBind(null)));
        List<String> heard = new ArrayList<>();
        IMtWeighServiceListener listener = IMtWeighServiceListener.Stub.asInterface(relay(new IMtWeighServiceListener.Stub() {
            public void onWeightChanged(String weightData) {
                heard.add("weight " + weightData);
            }

            public void onBaseInfoChanged(String strBaseInfo) {
                heard.add("base " + strBaseInfo);
            }

            public void onSetTareFinished(String strWeightData) {
                heard.add("tare " + strWeightData);
            }

            public void onZeroFinished(int iReturnCode) {
                heard.add("zero " + iReturnCode);
            }
        }));
        // Proof that both directions really go through Proxies.
        assertFalse(proxy instanceof IMtWeighService.Stub);
        assertFalse(listener instanceof IMtWeighServiceListener.Stub);

        proxy.registerCallback(listener);
        // The registered listener hears the new weight, the first entry expected in heard.
        service.setLoad("2.5");
        assertEquals("2.500", field(proxy.getWeight(), "net"));
        // Load 2.5 less zero 0 gives tare 2.500; answers are formatted to three decimals, so "0.3"
        // comes back as 0.300.
        assertEquals("2.500", field(proxy.setTare(), "tare"));
        assertEquals("0.300", field(proxy.setPresetTare("0.3"), "tare"));
        // "-1" is negative, so the tare is refused, yet tareFinished still calls back with result
        // 2 and net 2.500 - 0.300 = 2.200, the second entry.
        assertEquals(StandInWeighService.ERR_BAD_TARE, proxy.setPresetTareAsync("-1"));
        // Tare becomes 2.500 and net 0.000, the third entry.
        assertEquals(0, proxy.setTareAsync());
        assertEquals(0, proxy.clearTare());
        assertEquals(0, proxy.setZero());
        assertEquals(0, proxy.setZeroAsync());
        assertEquals(0, proxy.openCashDrawer());
        assertEquals(1, service.getDrawerOpenings());
        // With a null string the service stores intParam, so setting "7" reads "3".
        assertEquals(0, proxy.setMaintenanceCommand(7, 3, null));
        assertEquals("3", new JSONObject(proxy.getBaseInfo()).getJSONObject("settings").getString("7"));

        MtWeighResult result = new MtWeighResult();
        // Nothing has been written yet, so read answers ERR_NOTHING_TO_READ.
        assertEquals(StandInWeighService.ERR_NOTHING_TO_READ, proxy.read(result, 100));
        assertEquals(0, proxy.write("ping"));
        assertEquals(0, proxy.read(result, 100));
        assertEquals(0, result.getReturnCode());
        assertEquals("ping", result.getMsg());

        assertEquals(List.of(
                "weight {\"result\":\"0\",\"net\":\"2.500\",\"tare\":\"0.000\",\"unit\":\"kg\"}",
                "tare {\"result\":\"2\",\"net\":\"2.200\",\"tare\":\"0.300\",\"unit\":\"kg\"}",
                "tare {\"result\":\"0\",\"net\":\"0.000\",\"tare\":\"2.500\",\"unit\":\"kg\"}",
                "zero 0",
                "base {\"result\":\"0\",\"unit\":\"kg\",\"settings\":{\"7\":\"3\"}}"), heard);

        proxy.unregisterCallback(listener);
        service.setLoad("1");
        // Unregistering removed the listener, so the load change adds nothing and the five earlier
        // entries stay the whole list.
        assertEquals(5, heard.size());
    }
}
