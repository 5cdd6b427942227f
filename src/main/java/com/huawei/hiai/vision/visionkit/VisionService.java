/*
 * Defines a Binder interface for the vision service and routes each call through a local stub or a
 * remote proxy. Stub.asInterface picks the path: the stub itself when the binder belongs to this
 * process, otherwise a VisionServiceProxy. Each proxy method writes the interface token and its
 * arguments into a Parcel and sends them with the matching transaction code. The stub's onTransact
 * reads them back in the same order, calls the real method and writes an exception marker followed
 * by the value. Proxy and stub must agree on codes, argument order and the int flag written before
 * each parcelable, or the reads go out of step.
 */
package com.huawei.hiai.vision.visionkit;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

/**
 * Binder interface of the vision service; transaction codes are 1 version, 2 status, 3 feature
 * support and 4 annotate.
 */
public interface VisionService extends android.os.IInterface {
    String getVersion() throws RemoteException;

    /**
     * The engine type is sent as the only int after the interface token, and the service's status
     * code comes back as one int.
     */
    int getStatus(int engineType) throws RemoteException;

    boolean isFeatureSupported(int engineType) throws RemoteException;

    /**
     * Bitmap and feature may each be null; they cross as a flag 0 with no body, and a null result
     * comes back the same way.
     */
    AnnotateResult annotateBitmapWithCallback(Bitmap bitmap, Feature feature, VisionCallback callback)
            throws RemoteException;

    /**
     * The service implements this stub. Like VisionCallback's, it attaches itself as the local
     * interface, so asInterface hands a caller in the same process the stub itself and any other
     * caller a proxy whose calls cross a Binder transaction.
     */
    abstract class Stub extends Binder implements VisionService {
        /**
         * The proxy writes this token first in every call and each stub case enforces it, so both
         * sides must hold the same string; a mismatch makes enforceInterface throw before any
         * argument is read.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.vision.visionkit.IVisionService";

        public Stub() {
            // Registering the stub as the local interface under DESCRIPTOR is what lets
            // queryLocalInterface find it in asInterface below.
            attachInterface(this, DESCRIPTOR);
        }

        public static VisionService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns an object only for a binder in this process that
            // attached an interface under this descriptor; a plain or remote binder yields null.
            IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (localInterface instanceof VisionService) {
                return (VisionService) localInterface;
            }
            // Any binder without a local VisionService is wrapped, so every call on the result
            // goes through transact and this class's onTransact.
            return new VisionServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Case numbers are the codes the proxy passes to transact; a code matched by no case
            // falls to the Binder default.
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    String version = getVersion();
                    // The no-exception marker must come before the value, because the proxy calls
                    // readException before it reads the result.
                    reply.writeNoException();
                    reply.writeString(version);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    int status = getStatus(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    boolean supported = isFeatureSupported(data.readInt());
                    reply.writeNoException();
                    // A boolean crosses as an int, 1 or 0; the proxy turns any non-zero value back
                    // into true.
                    reply.writeInt(supported ? 1 : 0);
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    // Each parcelable is preceded by an int flag, where 0 means a null object.
                    Bitmap bitmap = (0 != data.readInt()) ? Bitmap.CREATOR.createFromParcel(data) : null;
                    Feature feature = (0 != data.readInt()) ? Feature.CREATOR.createFromParcel(data) : null;
                    // The callback crosses as a binder, so a caller in another process gets a
                    // proxy to it.
                    VisionCallback callback = VisionCallback.VisionCallbackStub.asInterface(data.readStrongBinder());
                    AnnotateResult result = annotateBitmapWithCallback(bitmap, feature, callback);
                    reply.writeNoException();
                    // The result carries the same null flag as the arguments: 1 then its fields,
                    // or a lone 0 that the proxy maps back to null.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                // The framework's interface query is answered with the descriptor alone, without
                // an interface token check.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class VisionServiceProxy implements VisionService {
            /**
             * Every call goes out through this binder; the proxy keeps no other state.
             */
            private IBinder remote;

            VisionServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make a two-way call, so transact returns only once the stub has
                    // filled the reply.
                    remote.transact(1, data, reply, 0);
                    // Rethrows an exception the service side recorded in the reply; otherwise it
                    // just skips the marker so the value can be read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getStatus(int engineType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(engineType);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isFeatureSupported(int engineType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(engineType);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    return 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public AnnotateResult annotateBitmapWithCallback(Bitmap bitmap, Feature feature,
                    VisionCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The write order must match case 4 exactly: bitmap, then feature, then
                    // callback, each parcelable behind its 1 or 0 flag.
                    if (null != bitmap) {
                        data.writeInt(1);
                        bitmap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (null != feature) {
                        data.writeInt(1);
                        feature.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // With no callback a null binder is written, so the slot still exists for the
                    // stub to read.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    return (0 != reply.readInt()) ? AnnotateResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
