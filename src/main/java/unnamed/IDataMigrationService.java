package unnamed;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The older app's data migration service, as DataMigrationActivity binds it: it hands over the
 * older app's data files as readable Uris. A binder interface written out by hand (the form an
 * AIDL file compiles to): Stub is the service side, asInterface gives callers a proxy.
 */
public interface IDataMigrationService extends IInterface {
    String DESCRIPTOR = "unnamed.IDataMigrationService";

    /** The older app's notes database. */
    Uri getNotesDatabase() throws RemoteException;

    /** The older app's sensor data database. */
    Uri getSensorDatabase() throws RemoteException;

    abstract class Stub extends Binder implements IDataMigrationService {
        static final int TRANSACTION_GET_NOTES_DATABASE = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_GET_SENSOR_DATABASE = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service itself when it runs in this process, else a proxy that calls it. */
        public static IDataMigrationService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDataMigrationService) {
                return (IDataMigrationService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_GET_NOTES_DATABASE:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeParcelable(getNotesDatabase(), 0);
                    return true;
                case TRANSACTION_GET_SENSOR_DATABASE:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeParcelable(getSensorDatabase(), 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements IDataMigrationService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Uri getNotesDatabase() throws RemoteException {
                return call(TRANSACTION_GET_NOTES_DATABASE);
            }

            @Override
            public Uri getSensorDatabase() throws RemoteException {
                return call(TRANSACTION_GET_SENSOR_DATABASE);
            }

            private Uri call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readParcelable(Uri.class.getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
