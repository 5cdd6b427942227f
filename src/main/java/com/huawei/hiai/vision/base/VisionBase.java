/*
 * Shared base for vision detectors, built around one process-wide service manager and a
 * per-detector service handle. The static init binds that manager; a subclass then calls prepare
 * from a worker thread before using the protected visionService. prepare calls connectService,
 * which copies the manager's current service handle. It then asks the service whether the
 * subclass's engine type is usable, choosing the query by the service's reported version.
 * checkInputFrame sorts input into invalid, bitmap or path, and buildErrorResult wraps any code as
 * a JSON object with a resultCode field.
 */
package com.huawei.hiai.vision.base;

import android.content.Context;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hiai.common.AIRuntimeException;
import com.huawei.hiai.vision.service.HwVisionManager;
import com.huawei.hiai.vision.visionkit.VisionService;
import com.huawei.hiai.vision.visionkit.util.Logger;
import com.huawei.hiai.vision.visionkit.util.VisionFrame;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VisionBase {
    /**
     * Static and shared by every detector; it stays null until init has run, so init must come
     * before prepare or connectService.
     */
    private static HwVisionManager manager = null;
    protected VisionService visionService = null;
    private Context context = null;

    protected VisionBase(Context context) {
        this.context = context;
    }

    public static void init(Context context, VisionListener listener) {
        // A null context is rejected with code 201 before the manager is created or bound.
        if (context == null) {
            throw new AIRuntimeException(201);
        }

        manager = HwVisionManager.getInstance();
        manager.init(context, listener);
    }

    private boolean isOffMainThread() {
        return Thread.currentThread() != Looper.getMainLooper().getThread() ;
    }

    // 201: invalid input, 210: bitmap input, 211: path input
    public int checkInputFrame(VisionFrame frame) {
        int detectType = 201;

        // A non-empty path takes priority: a frame carrying both a path and a bitmap is classified
        // 211, not 210.
        if (frame == null || (TextUtils.isEmpty(frame.getPath()) && frame.getBitmap() == null)) {
            Logger.error("VisionBase", "Input frame or bitmap is null");
            detectType = 201;
        } else {
            if (!TextUtils.isEmpty(frame.getPath())) {
                detectType = 211;
            } else {
                detectType = 210;
            }
        }

        return detectType;
    }

    public JSONObject buildErrorResult(int errorCode) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("resultCode", errorCode);
        } catch (JSONException e) {
            Logger.error("VisionBase", "setResultErrorCode " + e.getMessage());
        }
        return obj;
    }

    public abstract int getEngineType();

    public void checkWorkThread() {
        // connectService calls this, so prepare and everything built on it also refuse to run on
        // the main thread.
        if (!isOffMainThread())
            throw new AIRuntimeException("detect shoud do in work thread");
    }

    public int prepare() {
        int status = 0;
        int engineType = getEngineType();

        Logger.info("VisionBase",
                                         "prepare() engine type:" + engineType + "thread" + android.os.Process.myTid());
        // A missing service ends here with 521, and no engine query is sent.
        if (521 == connectService()) {
            status = 521;
        } else {
            boolean featureSupported = false;
            // Stays 0 until the manager has parsed a version from the connected service, so a
            // fresh connection is treated as the older API.
            int supportVersion = manager.getVersion();
            try {
                // services from version 2 on report the engine status directly
                boolean isNewApi = (2 <= supportVersion);
                int engineStatus;
                if (isNewApi) {
                    engineStatus = visionService.getStatus(engineType);
                } else {
                    featureSupported = visionService.isFeatureSupported(engineType);
                    engineStatus = -1;
                }

                // On the newer API, only 0, 601 and -2 pass through; any other status collapses to
                // -1 (for example 5 becomes -1). On the older API only a yes/no is known, giving 0
                // or -1.
                if (isNewApi) {
                    if (engineStatus == 0) {
                        status = 0;
                    } else if (engineStatus == 601) {
                        status = 601;
                    } else if (engineStatus == -2) {
                        status = -2;
                    } else {
                        status = -1;
                    }
                } else {
                    if (featureSupported) {
                        status = 0;
                    } else {
                        status = -1;
                    }
                }
            } catch (RemoteException e) {
                Logger.error("VisionBase", "Start engine error: " + e.getMessage());
                // A failed remote call is reported as the generic -1, the same as an unsupported
                // engine.
                status = -1;
            }
        }
        return status;
    }

    public int connectService() {
        checkWorkThread();

        int ret = 0;
        // Re-read on every call, so a service that has since disconnected (the manager sets it to
        // null) shows up as 521.
        visionService = manager.getService();
        if (null == visionService) {
            ret = 521;
            Logger.error("VisionBase", "Bind service Failed.");
        }
        return ret;
    }

}
