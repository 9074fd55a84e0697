/*
 * Callback that receives the new connectivity state and a numeric network type code.
 */
package com.solverex.http;

public interface NetworkStatusListener {

    /**
     * 网络状态已改变
     */
    void onNetworkStatusChanged(boolean connected, int networkType);

}
