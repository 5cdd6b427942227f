/*
 * Binder callback interface through which a remote service reports annotation results, errors and
 * progress info, and asks for the callback's version. VisionCallbackStub is the receiving side: an
 * app subclasses it, and onTransact unpacks each incoming transaction into the matching method.
 * VisionCallbackProxy is the sending side that asInterface returns for a binder from another
 * process. Each proxy method writes the interface token and its argument into a Parcel, transacts,
 * and rethrows any exception the stub reported. Codes 1 to 4 mean onResult, onInfo, onError and
 * getVersion on both sides, so renumbering one side requires the same change on the other.
 */
package com.huawei.hiai.vision.visionkit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.ErrorResult;
import com.huawei.hiai.vision.visionkit.internal.InfoResult;

public interface VisionCallback extends android.os.IInterface {
    void onResult(AnnotateResult result) throws RemoteException;

    String getVersion() throws RemoteException;

    void onError(ErrorResult result) throws RemoteException;

    void onInfo(InfoResult result) throws RemoteException;

    abstract class VisionCallbackStub extends Binder implements VisionCallback {
        public VisionCallbackStub() {
            // Registering under the descriptor lets queryLocalInterface hand this same object back
            // to callers in the same process.
            attachInterface(this, "com.huawei.hiai.vision.visionkit.IVisionCallback");
        }

        /**
         * Returns null for a null binder and the stub itself for a same-process binder, so calls
         * skip parceling. Any other binder is wrapped in a proxy.
         */
        public static VisionCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj
                    .queryLocalInterface("com.huawei.hiai.vision.visionkit.IVisionCallback");
            if (localInterface instanceof VisionCallback) {
                return (VisionCallback) localInterface;
            }
            return new VisionCallbackProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            AnnotateResult annotateResult;
            ErrorResult errorResult;
            InfoResult infoResult;
            switch (code) {
                case 1:
                    // Checks the token written by the proxy's writeInterfaceToken; a mismatch
                    // throws SecurityException before anything is read.
                    data.enforceInterface("com.huawei.hiai.vision.visionkit.IVisionCallback");
                    // The leading int flags whether an argument follows: 0 means null, and any
                    // other value means a parcelled object comes next, matching the proxy's 1 or
                    // 0.
                    if (0 != data.readInt()) {
                        annotateResult = AnnotateResult.CREATOR.createFromParcel(data);
                    } else {
                        annotateResult = null;
                    }
                    onResult(annotateResult);
                    // Writing the no-exception header lets the proxy's readException return
                    // normally.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.huawei.hiai.vision.visionkit.IVisionCallback");
                    if (0 != data.readInt()) {
                        infoResult = InfoResult.CREATOR.createFromParcel(data);
                    } else {
                        infoResult = null;
                    }
                    onInfo(infoResult);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.huawei.hiai.vision.visionkit.IVisionCallback");
                    if (0 != data.readInt()) {
                        errorResult = ErrorResult.CREATOR.createFromParcel(data);
                    } else {
                        errorResult = null;
                    }
                    onError(errorResult);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.huawei.hiai.vision.visionkit.IVisionCallback");
                    String version = getVersion();
                    reply.writeNoException();
                    // The version string goes after the no-exception header, in the same order the
                    // proxy reads it back.
                    reply.writeString(version);
                    return true;
                // Answers the standard interface query with the descriptor string.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.huawei.hiai.vision.visionkit.IVisionCallback");
                    return true;
                default:
                    // Unknown codes go to Binder's default handling rather than being treated as
                    // callbacks.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class VisionCallbackProxy implements VisionCallback {
            private IBinder remote;

            VisionCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(AnnotateResult result) throws RemoteException {
                // Both parcels come from Parcel's pool and are recycled in finally, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IVisionCallback");
                    if (null != result) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes the call synchronous, so this blocks until the stub's onResult
                    // returns.
                    remote.transact(1, data, reply, 0);
                    // Rethrows, in this process, any exception the receiving side wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IVisionCallback");
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    // Read only after readException, matching the order in which the stub writes
                    // its reply.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(ErrorResult result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IVisionCallback");
                    if (null != result) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onInfo(InfoResult result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IVisionCallback");
                    if (null != result) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Uses code 2, which the stub routes to onInfo; onError below the same pattern
                    // uses code 3.
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }
}
