/*
 * Carries the draw service's calls across a binder: Stub.asInterface hands the client either the
 * service object itself, when it lives in the same process, or a Proxy. Each Proxy method writes
 * the interface token and its arguments into a Parcel and makes a blocking transact.
 * Stub.onTransact on the service side checks the token, reads the arguments in the same order,
 * calls the matching method, and writes a no-exception header and then the result. Nullable Rect,
 * Bitmap and ParcelFileDescriptor values travel as an int flag (1 present, 0 null) followed by the
 * object.
 */
package com.minovex.color.fill;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Binder interface of the draw service, the separate process that renders the PDF origin of a
 * picture (bound by PdfRegionClient). Written out by hand the way the AIDL tool would generate it
 * from:
 * <pre>
 * interface IDrawService {
 *     boolean loadPdf(String path, int scale);
 *     int getPageWidth();
 *     int getPageHeight();
 *     Bitmap renderRegion(in Rect region, int sampleSize);
 *     ParcelFileDescriptor renderRegionToFile(in Rect region, int sampleSize);
 *     Bitmap renderBitmap(int width, int height);
 * }
 * </pre>
 */
public interface IDrawService extends IInterface {

    /**
     * Opens the PDF at path to be rendered at scale; true on success.
     */
    boolean loadPdf(String path, int scale) throws RemoteException;

    /**
     * Page width in points of the loaded PDF.
     */
    int getPageWidth() throws RemoteException;

    /**
     * Page height of the loaded PDF, the counterpart of getPageWidth.
     */
    int getPageHeight() throws RemoteException;

    /**
     * The part region of the scaled page, subsampled by sampleSize; null on failure.
     */
    Bitmap renderRegion(Rect region, int sampleSize) throws RemoteException;

    /**
     * Same as renderRegion, written as an encoded image to a file, for regions too large for a
     * binder transaction.
     */
    ParcelFileDescriptor renderRegionToFile(Rect region, int sampleSize) throws RemoteException;

    /**
     * The whole page rendered at width x height.
     */
    Bitmap renderBitmap(int width, int height) throws RemoteException;

    /**
     * Service side: the draw service extends this and implements the interface methods, which
     * onTransact calls.
     */
    abstract class Stub extends Binder implements IDrawService {
        /**
         * Token the Proxy writes first in every request and enforceInterface checks; both
         * processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.minovex.color.fill.IDrawService";

        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION; they form the wire protocol, so
         * the client and the service must agree on every number.
         */
        static final int TRANSACTION_loadPdf = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getPageWidth = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getPageHeight = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_renderRegion = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_renderRegionToFile = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_renderBitmap = IBinder.FIRST_CALL_TRANSACTION + 5;

        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
         * find it when caller and service share a process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the service runs in this process, otherwise a proxy.
         */
        public static IDrawService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from the same process returns the Stub itself here, so calls become direct
            // method calls with no parcelling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDrawService) {
                return (IDrawService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the platform's interface query with the descriptor, so a caller can
                // learn which interface the binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_loadPdf: {
                    // enforceInterface throws SecurityException when the request's token is not
                    // DESCRIPTOR, so a call meant for another interface is never decoded as this
                    // one.
                    data.enforceInterface(DESCRIPTOR);
                    String path = data.readString();
                    int scale = data.readInt();
                    boolean result = loadPdf(path, scale);
                    // The no-exception header must come before the result, because the Proxy's
                    // readException consumes it before reading the value.
                    reply.writeNoException();
                    // A boolean goes over the wire as an int: 1 for true, 0 for false, and the
                    // Proxy turns any non-zero value back into true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getPageWidth: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getPageWidth();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getPageHeight: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getPageHeight();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_renderRegion: {
                    data.enforceInterface(DESCRIPTOR);
                    Rect region = readRect(data);
                    int sampleSize = data.readInt();
                    Bitmap result = renderRegion(region, sampleSize);
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }
                case TRANSACTION_renderRegionToFile: {
                    data.enforceInterface(DESCRIPTOR);
                    Rect region = readRect(data);
                    int sampleSize = data.readInt();
                    ParcelFileDescriptor result = renderRegionToFile(region, sampleSize);
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }
                case TRANSACTION_renderBitmap: {
                    data.enforceInterface(DESCRIPTOR);
                    int width = data.readInt();
                    int height = data.readInt();
                    Bitmap result = renderBitmap(width, height);
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static Rect readRect(Parcel data) {
            // Reads the presence flag first; 0 means the caller passed a null Rect and nothing
            // else was written for it.
            return data.readInt() != 0 ? Rect.CREATOR.createFromParcel(data) : null;
        }

        private static void writeParcelable(Parcel reply, android.os.Parcelable value) {
            if (value != null) {
                reply.writeInt(1);
                // With PARCELABLE_WRITE_RETURN_VALUE a ParcelFileDescriptor closes its descriptor
                // in this process after writing it, so the service does not leak one per
                // renderRegionToFile call.
                value.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
        }

        /**
         * Client side: turns each interface call into a transact on the remote binder.
         */
        private static class Proxy implements IDrawService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean loadPdf(String path, int scale) throws RemoteException {
                // Parcels come from a pool and are recycled in finally, so they go back even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    data.writeInt(scale);
                    // Flags 0 make the call synchronous: the thread blocks until the service has
                    // written the reply.
                    remote.transact(TRANSACTION_loadPdf, data, reply, 0);
                    // Rethrows on this side an exception the service reported in the reply header;
                    // otherwise it moves past the header to the result.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPageWidth() throws RemoteException {
                return readIntCall(TRANSACTION_getPageWidth);
            }

            @Override
            public int getPageHeight() throws RemoteException {
                return readIntCall(TRANSACTION_getPageHeight);
            }

            /**
             * Shared by the two getters that send no arguments and read back one int.
             */
            private int readIntCall(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bitmap renderRegion(Rect region, int sampleSize) throws RemoteException {
                Parcel reply = regionCall(TRANSACTION_renderRegion, region, sampleSize);
                try {
                    // The reply is recycled only after the Bitmap has been read out of it.
                    return reply.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public ParcelFileDescriptor renderRegionToFile(Rect region, int sampleSize) throws RemoteException {
                Parcel reply = regionCall(TRANSACTION_renderRegionToFile, region, sampleSize);
                try {
                    return reply.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Returns the reply positioned after the exception header; the caller recycles it.
             */
            private Parcel regionCall(int code, Rect region, int sampleSize) throws RemoteException {
                // Unlike the other calls this hands the reply back unrecycled, leaving
                // renderRegion and renderRegionToFile to read the result and recycle it.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the same flag-then-object layout that readRect expects on the service
                    // side.
                    if (region != null) {
                        data.writeInt(1);
                        region.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(sampleSize);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure no caller will get the reply, so it is recycled here before the
                    // exception propagates; data is always recycled by the finally.
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public Bitmap renderBitmap(int width, int height) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Width comes before height, the order in which onTransact reads them.
                    data.writeInt(width);
                    data.writeInt(height);
                    remote.transact(TRANSACTION_renderBitmap, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
