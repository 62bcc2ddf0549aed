/*
 * Reads the advertising ID from Google Play services by binding to its service and making one raw
 * binder call, blocking the caller throughout. getInfo checks the thread and that
 * com.android.vending is installed, then binds. It waits up to ten seconds for the binder from
 * onServiceConnected, sends the request, and wraps the reply string in Info. Once the bind has
 * succeeded, the service is unbound in every outcome.
 */
package com.cyvilix.comics.now.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Google 广告 ID：绑定 Google Play 服务的广告 ID 服务读取。需要装有 Google Play，不能在主线程调用。
 */
public class AdIdHelper {

	public static class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	public static Info getInfo(Context context) throws Exception {
		// Service connection callbacks arrive on the main thread, so a wait for one on that thread
		// could never end with a binder.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Cannot be called from the main thread");
		}
		// getPackageInfo throws NameNotFoundException when the package is missing, which ends the
		// call before any binding.
		context.getPackageManager().getPackageInfo("com.android.vending", 0);

		// Capacity one: the connection hands over a single binder, and poll below waits for it.
		final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<IBinder>(1);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				queue.offer(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IOException("Google Play connection failed");
		}
		try {
			IBinder binder = queue.poll(10, TimeUnit.SECONDS);
			if (binder == null) {
				throw new IOException("Google Play connection timed out");
			}
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				// The interface token must match the service's descriptor or the call is rejected;
				// readException then rethrows any error the service wrote into the reply.
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				binder.transact(1, data, reply, 0);
				reply.readException();
				return new Info(reply.readString());
			} finally {
				reply.recycle();
				data.recycle();
			}
		} finally {
			context.unbindService(connection);
		}
	}
}
