/*
 * Callbacks a client implements to hear about connection changes and the scale events forwarded
 * from the service.
 */
package com.mt.retail.weighapi;

public interface IMtWeighView {
    void onMtWeighServiceConnected();
    void onMtWeighServiceDisconnected();

    void onWeightChanged(String strWeightData);
    void onBaseInfoChanged(String strBaseInfo);
    void onSetTareFinished(String strWeightData);
    void onZeroFinished(int iReturnCode);
}
