package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * describe : 定位服务（LocationService）的 Binder 接口：读取定位结果、开始/停止定位、判断是否在范围内。
 * Written the way the aidl tool lays out an interface: Stub is what the service implements and
 * returns from onBind; clients turn the IBinder they get into the interface with
 * Stub.asInterface (the local object in the same process, a Proxy across processes).
 */
public interface LocationCallback extends IInterface {

    /** Stops location updates. */
    void stopTracking() throws RemoteException;

    /** The last fix as JSON: {"lat": .., "lng": .., "address": ".."}. */
    String getLocationJson() throws RemoteException;

    /** Starts location updates (building the location client first if there is none). */
    void toggleTracking() throws RemoteException;

    void onReset() throws RemoteException;

    /** Whether the last fix lies within radius metres of the given point. */
    boolean isNearby(double latitude, double longitude, float radius) throws RemoteException;

    abstract class Stub extends Binder implements LocationCallback {
        private static final String DESCRIPTOR = "unnamed.LocationCallback";
        static final int TRANSACTION_stopTracking = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getLocationJson = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_toggleTracking = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onReset = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isNearby = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static LocationCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof LocationCallback) return (LocationCallback) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_stopTracking:
                    data.enforceInterface(DESCRIPTOR);
                    stopTracking();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getLocationJson:
                    data.enforceInterface(DESCRIPTOR);
                    String json = getLocationJson();
                    reply.writeNoException();
                    reply.writeString(json);
                    return true;
                case TRANSACTION_toggleTracking:
                    data.enforceInterface(DESCRIPTOR);
                    toggleTracking();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onReset:
                    data.enforceInterface(DESCRIPTOR);
                    onReset();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isNearby:
                    data.enforceInterface(DESCRIPTOR);
                    boolean nearby = isNearby(data.readDouble(), data.readDouble(), data.readFloat());
                    reply.writeNoException();
                    reply.writeInt(nearby ? 1 : 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements LocationCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            // Sends one call with the interface token plus args and returns the reply, which the
            // caller reads and recycles.
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void stopTracking() throws RemoteException {
                call(TRANSACTION_stopTracking, request()).recycle();
            }

            @Override
            public String getLocationJson() throws RemoteException {
                Parcel reply = call(TRANSACTION_getLocationJson, request());
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void toggleTracking() throws RemoteException {
                call(TRANSACTION_toggleTracking, request()).recycle();
            }

            @Override
            public void onReset() throws RemoteException {
                call(TRANSACTION_onReset, request()).recycle();
            }

            @Override
            public boolean isNearby(double latitude, double longitude, float radius) throws RemoteException {
                Parcel data = request();
                data.writeDouble(latitude);
                data.writeDouble(longitude);
                data.writeFloat(radius);
                Parcel reply = call(TRANSACTION_isNearby, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
