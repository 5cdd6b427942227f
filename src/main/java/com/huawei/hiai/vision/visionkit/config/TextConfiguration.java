package com.huawei.hiai.vision.visionkit.config;

/**
 * Same configuration, with NN as the default engine type.
 */
public class TextConfiguration extends TextConfiguration2 {

    public TextConfiguration() {
        engineType = ENGINE_TYPE_NN;
    }

}
