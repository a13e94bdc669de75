package com.galrotor.component.deviceinfo.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the OAID from the source a phone vendor gives apps: a content provider, a system class
 * or a bound service. Each read is synchronous; call it off the main thread.
 */
public abstract class OaidProvider {

    static final String TAG = "DeviceInfo";

    /**
     * How long a vendor service may take to connect.
     */
    private static final long BIND_TIMEOUT_MS = 3000;

    protected final Context context;

    protected OaidProvider(Context context) {
        this.context = context;
    }

    /**
     * @return the OAID, or null when the device has no such source or it gives none
     */
    public abstract String getOaid();

    /**
     * @return the column of the first row a content provider answers, null when there is none
     */
    protected String query(Uri uri, String[] selectionArgs, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, selectionArgs, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int index = cursor.getColumnIndex(column);
            return index < 0 ? null : cursor.getString(index);
        } catch (Exception e) {
            Log.w(TAG, "query " + uri + " failed: " + e);
            return null;
        }
    }

    /**
     * Binds the service the intent names and sends it one call: the interface token, then the
     * string arguments; the answer is a string.
     *
     * @return the answer, null when the service is not installed, does not connect in time or
     * the call fails
     */
    protected String transact(Intent intent, String descriptor, int code, String... args) {
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            return null;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // the connection is delivered on the main thread: waiting here would never see it
            Log.w(TAG, "OAID service can not be bound on the main thread");
            return null;
        }
        final BlockingQueue<IBinder> binders = new ArrayBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            IBinder binder = binders.poll(BIND_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (binder == null) {
                return null;
            }
            data.writeInterfaceToken(descriptor);
            for (String arg : args) {
                data.writeString(arg);
            }
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply.readString();
        } catch (Exception e) {
            Log.w(TAG, "OAID service " + intent + " failed: " + e);
            return null;
        } finally {
            data.recycle();
            reply.recycle();
            try {
                context.unbindService(connection);
            } catch (Exception ignored) {
                // never bound
            }
        }
    }
}
