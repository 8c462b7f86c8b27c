/*
 * Listens for location-provider and connectivity broadcasts. On each one, it checks whether both
 * GPS and network location are on and whether the device is online, then passes both results to
 * the activity's error overlay.
 */
package com.jalvadex.plak.co.za;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.jalvadex.ads.AppUtils;

public class ConnectivityReceiver extends BroadcastReceiver {
	private LocationManager locationManager;
	private Context context;
	private int target;
	
	public ConnectivityReceiver(Context c, int target) {
		context = c;
		locationManager = (LocationManager)
			   c.getSystemService(Context.LOCATION_SERVICE);
		this.target = target;
	}
	
	/**
	 * Any exception from a provider query leaves that provider counted as off, so a failure makes
	 * the result false.
	 */
	private boolean providersEnabled() {
		boolean gpsProvider = false, networkProvider = false;
		boolean enabled = false;
		
		try {
			gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) { }
		try {
			networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) { }
		
		// Both GPS and network providers must be on
		if (gpsProvider && networkProvider) {
			enabled = true;
		}
			
		return enabled;
	}
	
	@Override
	public void onReceive(Context c, Intent intent) {
		if (intent.getAction().matches("android.location.PROVIDERS_CHANGED") || 
				intent.getAction().matches("android.net.conn.CONNECTIVITY_CHANGE")) {
			boolean pe = providersEnabled();
			boolean connected = AppUtils.isConnected(c);
			// Only target 1 gets a callback, and the receiving context must then be a
			// PlakActivity.
			if (target == 1) {
				((PlakActivity)c).updateErrorOverlay(pe, connected);
			}
		}
	}
	
}
