// Stand-in for Baidu's location SDK LocationClient: while started, reports the device's last known
// location from Android's LocationManager (the newest of the enabled providers' fixes, GPS only
// when the option asks for it) to the registered listeners on the main thread, every scan span.
// The address comes from Android's Geocoder when the option asks for one. Nothing is reported
// while no fix is known.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final String TAG = "LocationClient";

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private HandlerThread thread;
	private Handler worker;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			Location fix = lastKnownLocation();
			if (fix != null) {
				final BDLocation location = new BDLocation(fix, option.needAddress ? address(fix) : null);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
							l.onReceiveLocation(location);
						}
					}
				});
			}
			if (option.scanSpan >= 1000) {
				worker.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public synchronized void start() {
		if (thread == null) {
			thread = new HandlerThread(TAG);
			thread.start();
			worker = new Handler(thread.getLooper());
			worker.post(locate);
		}
	}

	public synchronized void stop() {
		if (thread != null) {
			worker.removeCallbacks(locate);
			thread.quit();
			thread = null;
		}
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
					continue;
				}
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			Log.e(TAG, "no location permission", e);
		}
		return best;
	}

	private String address(Location fix) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
				return found.get(0).getAddressLine(0);
			}
		} catch (IOException e) {
			Log.e(TAG, "no address for the location", e);
		}
		return null;
	}
}
