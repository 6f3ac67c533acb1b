/*
 * Exercises the app-facing clients MtWeighApi and MtMaintainWeighApi against StandInWeighService
 * bound through Robolectric. Each test registers a service binder, the real one or a failing one,
 * before connecting. It then idles the main looper so the connection is delivered, and checks the
 * answers and the callbacks the shared view records in heard. The expected errors are -1 when no
 * service is bound and -2 when the binder throws, wrapped as {"result":"code"} for calls that
 * answer JSON. The singletons persist between tests, so each test ends by disconnecting both.
 */
package com.mt.retail.weighapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.Parcel;

import com.mt.retail.platform.weigh.MtWeighResult;
import com.mt.retail.platform.weigh.StandInWeighService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MtWeighApiTest {
    /**
     * The JSON answer expected from a call when no service is bound.
     */
    private static final String NO_CONNECTION = "{\"result\":\"-1\"}";

    private final Application context = RuntimeEnvironment.getApplication();
    private final MtWeighApi weigh = MtWeighApi.getInstance();
    private final MtMaintainWeighApi maintain = MtMaintainWeighApi.getInstance();
    private final List<String> heard = new ArrayList<>();

    /** What an app's view does: it hears each callback; here it writes them down. */
    private final IMtWeighView view = new IMtWeighView() {
        public void onMtWeighServiceConnected() {
            heard.add("connected");
        }

        public void onMtWeighServiceDisconnected() {
            heard.add("disconnected");
        }

        public void onWeightChanged(String strWeightData) {
            heard.add("weight " + strWeightData);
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
    };

    /** The singletons outlive a test: each test leaves them unbound. */
    @After
    public void disconnect() {
        weigh.disconnectService(context);
        maintain.disconnectService(context);
    }

    private void connect(MtWeighApi api) {
        assertTrue(api.connectToService(context, view));
        // Delivers the queued onServiceConnected; the assertions after connect rely on the
        // connection having arrived.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String field(String json, String key) throws Exception {
        return new JSONObject(json).getString(key);
    }

    private String lastHeard(String kind) {
        // Fails with the last entry as its message when it is of another kind, else returns what
        // follows the kind; for "zero 0" and kind "zero" it returns "0".
        String last = heard.get(heard.size() - 1);
        assertTrue(last, last.startsWith(kind + " "));
        return last.substring(kind.length() + 1);
    }

    /** Each call of both clients answers the code, wrapped as {"result":"code"} where the call answers JSON. */
    private void assertEveryCallAnswers(int code) {
        // List.of evaluates every call before the loop, and each answer must equal the wrapped
        // code.
        for (String json : List.of(weigh.getWeight(), weigh.getBaseInfo(), weigh.setTare(), weigh.setPresetTare("1"))) {
            assertEquals("{\"result\":\"" + code + "\"}", json);
        }
        for (int answer : new int[] {weigh.setZero(), weigh.setZeroAsync(), weigh.setTareAsync(), weigh.setPresetTareAsync("1"),
                weigh.clearTare(), weigh.openCashDrawer(), maintain.read(new MtWeighResult(), 0), maintain.write("S"),
                maintain.setMaintenanceCommand(1)}) {
            assertEquals(code, answer);
        }
    }

    @Test
    public void weighClientForwardsCallsAndCallbacks() throws Exception {
        StandInWeighService service = StandInWeighService.register();
        connect(weigh);
        assertEquals(List.of("connected"), heard);

        service.setLoad("1.5");
        assertEquals("1.500", field(lastHeard("weight"), "net"));
        assertEquals("1.500", field(weigh.getWeight(), "net"));
        assertEquals("0", field(weigh.getBaseInfo(), "result"));

        assertEquals("1.500", field(weigh.setTare(), "tare"));
        assertEquals(0, weigh.setTareAsync());
        // The async tare calls back with the tare taken from load 1.500.
        assertEquals("1.500", field(lastHeard("tare"), "tare"));
        assertEquals("0.200", field(weigh.setPresetTare("0.2"), "tare"));
        assertEquals(0, weigh.setPresetTareAsync("0.3"));
        assertEquals("0.300", field(lastHeard("tare"), "tare"));
        // A zero preset is expected to answer just the result, with the tare back at 0.000.
        assertEquals("{\"result\":\"0\"}", weigh.setPresetTare(" 0.00 "));
        assertEquals("0.000", field(weigh.getWeight(), "tare"));

        // Zero becomes the load 1.5, so net is 1.5 - 1.5 - 0 = 0.000.
        assertEquals(0, weigh.setZero());
        assertEquals("0.000", field(weigh.getWeight(), "net"));
        service.setLoad("2");
        // With load 2 the net was 0.500; zeroing makes it 0.000 and calls back with code 0.
        assertEquals(0, weigh.setZeroAsync());
        assertEquals("0", lastHeard("zero"));
        assertEquals("0.000", field(weigh.getWeight(), "net"));

        assertEquals(0, weigh.openCashDrawer());
        assertEquals(1, service.getDrawerOpenings());

        weigh.disconnectService(context);
        assertTrue(weigh.isNotConnectToService());
        // After disconnecting, int calls answer -1 and JSON calls answer NO_CONNECTION.
        assertEquals(-1, weigh.openCashDrawer());
        assertEquals(NO_CONNECTION, weigh.getWeight());
        heard.clear();
        service.setLoad("3");
        // Once disconnected, the view hears no weight changes.
        assertEquals(List.of(), heard);
    }

    @Test
    public void maintenanceClientLoopsDataAndSetsCommands() throws Exception {
        StandInWeighService.register();
        connect(maintain);
        MtWeighResult result = new MtWeighResult();
        // Nothing is queued yet, so read answers ERR_NOTHING_TO_READ.
        assertEquals(StandInWeighService.ERR_NOTHING_TO_READ, maintain.read(result, 100));
        assertEquals(0, maintain.write("S"));
        assertEquals(0, maintain.read(result, 100));
        assertEquals("S", result.getMsg());

        assertEquals(0, maintain.setMaintenanceCommand(1));
        assertEquals(0, maintain.setMaintenanceCommand(2, 5));
        assertEquals(0, maintain.setMaintenanceCommand(3, 5, "on"));
        // The one-argument form stores "0", the two-argument form stores the int 5 and the
        // three-argument form stores "on". The settings JSON keeps their insertion order.
        assertEquals("{\"1\":\"0\",\"2\":\"5\",\"3\":\"on\"}", new JSONObject(lastHeard("base")).getString("settings"));
    }

    @Test
    public void callsBeforeConnectingAnswerNoConnection() {
        assertEveryCallAnswers(-1);
    }

    @Test
    public void failingServiceAnswersRemoteException() {
        // Every transaction on this binder throws DeadObjectException, a RemoteException, yet
        // connecting still reports connected.
        StandInWeighService.register(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws DeadObjectException {
                throw new DeadObjectException();
            }
        });
        connect(weigh);
        connect(maintain);
        assertEquals(List.of("connected", "connected"), heard);
        assertEveryCallAnswers(-2);
    }

    @Test
    public void lostServiceTellsTheViewAndDropsTheBinder() {
        StandInWeighService.register();
        connect(weigh);
        // Stands for the service process dying by calling the bound connection's
        // onServiceDisconnected directly.
        shadowOf(context).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        assertEquals(List.of("connected", "disconnected"), heard);
        assertTrue(weigh.isNotConnectToService());
        assertEquals(NO_CONNECTION, weigh.getWeight());
        weigh.disconnectService(context);
        // disconnectService still unbinds after the loss, leaving no bound connection.
        assertEquals(List.of(), shadowOf(context).getBoundServiceConnections());
    }
}
