/*
 * Initializes the xUtils library once at process start, before x.image() is used, for example by
 * ImgAdapter.
 */
package com.valsato.glassifier.application;

import android.app.Application;

import org.xutils.x;

public class GlassApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
