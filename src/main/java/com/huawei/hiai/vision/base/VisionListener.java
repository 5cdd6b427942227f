package com.huawei.hiai.vision.base;

/**
 * Common ai service connect state listener
 */
public interface VisionListener
{
    /**
     * Vision service connected
     */
    void onConnected();

    /**
     * Vision service is disconnected
     */
    void onDisconnected();
}
