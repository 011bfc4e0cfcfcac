package com.bp.sdkplatform.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

/**
 * 广告 id（Google Play 服务）：binds to Play services' advertising-id service and reads the id
 * from its binder. Throws when the Play Store or Play services are missing or do not answer; the
 * caller then falls back to UUIDFactory. Call it off the main thread.
 */
public class AdvertisingIdClient {

	private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	public static final class AdInfo {
		private final String id;

		AdInfo(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		context.getPackageManager().getPackageInfo("com.android.vending", 0);

		final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				binders.offer(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IllegalStateException("Google Play services not available");
		}
		try {
			IBinder binder = binders.poll(10, TimeUnit.SECONDS);
			if (binder == null) {
				throw new IllegalStateException("Google Play services did not answer");
			}
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				binder.transact(1, data, reply, 0);
				reply.readException();
				String id = reply.readString();
				data.setDataSize(0);
				reply.setDataSize(0);
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeInt(1);
				binder.transact(2, data, reply, 0);
				reply.readException();
				// A user who limits ad tracking gives no id.
				return new AdInfo(reply.readInt() != 0 ? null : id);
			} finally {
				data.recycle();
				reply.recycle();
			}
		} finally {
			context.unbindService(connection);
		}
	}
}
