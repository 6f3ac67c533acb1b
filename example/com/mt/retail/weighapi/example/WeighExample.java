/*
 * The library's example: what an app does with MtWeighApi and MtMaintainWeighApi, here against
 * the stand-in weigh service (stubs/) under Robolectric, which plays Android.
 * Run it with: mvn -q test -Dtest=WeighExample
 */
package com.mt.retail.weighapi.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mt.retail.platform.weigh.MtWeighResult;
import com.mt.retail.platform.weigh.StandInWeighService;
import com.mt.retail.weighapi.IMtWeighView;
import com.mt.retail.weighapi.MtMaintainWeighApi;
import com.mt.retail.weighapi.MtWeighApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs as a Robolectric test so that the Context, main Looper and service binding used below
 * exist; it prints each answer and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class WeighExample {
    /** An app's view: it prints each callback of the weigh service. */
    private static IMtWeighView printingView(String client) {
        return new IMtWeighView() {
            public void onMtWeighServiceConnected() {
                print(client + " view", "connected");
            }

            public void onMtWeighServiceDisconnected() {
                print(client + " view", "disconnected");
            }

            public void onWeightChanged(String strWeightData) {
                print(client + " view onWeightChanged", strWeightData);
            }

            public void onBaseInfoChanged(String strBaseInfo) {
                print(client + " view onBaseInfoChanged", strBaseInfo);
            }

            public void onSetTareFinished(String strWeightData) {
                print(client + " view onSetTareFinished", strWeightData);
            }

            public void onZeroFinished(int iReturnCode) {
                print(client + " view onZeroFinished", iReturnCode);
            }
        };
    }

    private static void print(String what, Object answer) {
        System.out.println(what + ": " + answer);
    }

    /** Lets the main thread deliver onServiceConnected, as it would in an app. */
    private static void connected() {
        // Runs the tasks queued on the main looper, which delivers the service connection before
        // the calls that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // Registers the service's binder for the bind intent, so the binding that connectToService
        // starts finds it.
        StandInWeighService scale = StandInWeighService.register();
        Context context = RuntimeEnvironment.getApplication();

        MtWeighApi weigh = MtWeighApi.getInstance();
        weigh.connectToService(context, printingView("weigh"));
        connected();
        print("getApiInfo", weigh.getApiInfo());
        // setLoad also calls back, so the view's onWeightChanged line prints before getWeight's
        // answer.
        scale.setLoad("1.250");
        print("getWeight", weigh.getWeight());
        scale.setLoad("0.800");
        print("getWeight", weigh.getWeight());
        // Tare becomes load less zero, 0.800 - 0, so the answer shows tare 0.800 and net 0.000.
        print("setTare", weigh.setTare());
        // Tare becomes 0.150, so net is 0.800 - 0.150 = 0.650.
        print("setPresetTare(\"0.150\")", weigh.setPresetTare("0.150"));
        // MtWeighApiTest expects a zero preset to answer only {"result":"0"} and to leave the tare
        // at 0.000.
        print("setPresetTare(\"0.00\")", weigh.setPresetTare("0.00"));
        // Zero becomes the load 0.800 and the view hears onZeroFinished 0, so the next getWeight
        // shows net 0.000.
        print("setZeroAsync", weigh.setZeroAsync());
        print("getWeight", weigh.getWeight());
        print("openCashDrawer", weigh.openCashDrawer());

        MtMaintainWeighApi maintain = MtMaintainWeighApi.getInstance();
        maintain.connectToService(context, printingView("maintain"));
        connected();
        // The service queues what is written, and read hands it back: code 0 with data "VERSION?".
        print("write(\"VERSION?\")", maintain.write("VERSION?"));
        MtWeighResult result = new MtWeighResult();
        print("read", maintain.read(result, 1000) + ", data " + result.getMsg());
        // As in MtWeighApiTest, the service stores setting "12" as "3" and the maintain view hears
        // onBaseInfoChanged.
        print("setMaintenanceCommand(12, 3)", maintain.setMaintenanceCommand(12, 3));

        maintain.disconnectService(context);
        weigh.disconnectService(context);
        // Once unbound, getWeight answers {"result":"-1"}.
        print("getWeight after disconnectService", weigh.getWeight());
    }
}
