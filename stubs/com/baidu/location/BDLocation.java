// Stand-in for Baidu's location SDK BDLocation: a position (as Android's LocationManager gives it)
// and its address when one is known.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	BDLocation(Location location, String addrStr) {
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
