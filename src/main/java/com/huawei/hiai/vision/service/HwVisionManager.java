/*
 * Process-wide singleton that binds to the vision service in the com.huawei.hiai package. It holds
 * the resulting VisionService proxy and the version that service reports. init stores an
 * application context and a listener, then either reports an existing connection at once or starts
 * a bind. The ServiceConnection later fills in service and version and notifies the listener.
 * getService and getVersion only read those fields, so they return null and 0 until the connection
 * callback has run.
 */
package com.huawei.hiai.vision.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hiai.vision.base.VisionListener;
import com.huawei.hiai.vision.visionkit.VisionService;
import com.huawei.hiai.vision.visionkit.util.Logger;

public class HwVisionManager {

    private Context context = null;
    private VisionService service;
    private int version = 0;
    /**
     * volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile HwVisionManager instance;

    /**
     * Static and overwritten by each init call, so only the most recent listener receives later
     * connection events.
     */
    private static VisionListener listener = null;

    private HwVisionManager() {
    }

    public final static HwVisionManager getInstance() {
        if (instance == null) {
            synchronized (HwVisionManager.class) {
                if (instance == null) {
                    instance = new HwVisionManager();
                }
            }
        }
        return instance;
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder boundService) {
            Logger.info("HwVisionManager", "Vision service connected!");
            service = VisionService.Stub.asInterface(boundService);

            try {
                // The version string must be a plain decimal integer: "3" sets 3, while an empty
                // string or "3.1" leaves the previous value (initially 0).
                String serviceVersion = service.getVersion();
                if (!TextUtils.isEmpty(serviceVersion)) {
                    version = Integer.parseInt(serviceVersion);
                    Logger.verbose("HwVisionManager", "onServiceConnected version " +version);
                }
            } catch (NumberFormatException e) {
                Logger.error("HwVisionManager", "onServiceConnected NumberFormatException error." + e.getMessage());
            } catch (RemoteException e) {
                Logger.error("HwVisionManager", "Link to death error." + e.getMessage());
            }

            // The listener is notified even when reading the version failed, so callers may see a
            // connection while getVersion still reports 0.
            notifyConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the handle makes the next VisionBase.connectService return 521 until the
            // service reconnects.
            service = null;
            notifyDisconnected();

            Logger.info("HwVisionManager", "service disconnected" +name);
        }
    };

    private void notifyConnected() {
        if (listener != null) {
            listener.onConnected();
        }
    }

    private void notifyDisconnected() {
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    private synchronized void bindService() {
        Intent intent = new Intent();
        ComponentName comp =
            new ComponentName("com.huawei.hiai",
                              "com.huawei.hiai.vision.hwvisionservice.server.HwVisionService");
        intent.setComponent(comp);
        intent.setPackage(context.getPackageName());
        Logger.info("HwVisionManager", "to call bindService com.huawei.hiai");

        boolean isBind = context.bindService(intent,
                                             connection, Context.BIND_AUTO_CREATE);
        Logger.info("HwVisionManager", "connectBinderService bindService: " + isBind);
        // When the bind is refused, no connection callback will arrive, so the listener hears of
        // the disconnect here instead.
        if (!isBind) {
            notifyDisconnected();
        }
    }

    public synchronized void init(Context context, VisionListener listener) {
        // Keeps an application context even when given an Activity or Service context; the bind
        // below uses this stored context.
        this.context = (context instanceof Application) ? context
                                                        : context.getApplicationContext();
        HwVisionManager.listener = listener;

        // A repeated init with a live connection does not bind again; it only tells the new
        // listener that the service is connected.
        if (service != null) {
            notifyConnected();
        } else {
            bindService();
        }
    }

    public VisionService getService() {
        return service;
    }

    public int getVersion() {
        return version;
    }
}
