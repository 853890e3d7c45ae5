/*
 * loadLocation picks the best enabled provider and registers this object for updates, which are
 * delivered on the main looper. The first onLocationChanged removes the registration, stores the
 * coordinates as strings and notifies the callback. A callback must be set before loadLocation,
 * because both the failure path and the first fix call it. unloadLocation cancels a pending
 * request. Once a fix or a failure has cleared locationManager, it does nothing.
 */
package com.zalmetia.mobile.general;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Asks Android for one location fix and tells its callback of the fix, or of the failure to get one.
 */
public class LocationController implements LocationListener
{
	/**
	 * Both fields stay empty strings until the first fix arrives. After that they hold
	 * String.valueOf of the degrees.
	 */
	public String latitude = "";
	public String longitude = "";
	
	private LocationCallback locationCallback;
	private LocationManager locationManager;
	
	public void setLocationCallback(LocationCallback aCallback)
	{
		locationCallback = aCallback;
	}
	
	/**
	 * With no enabled provider, or no permission to use one, the callback hears of the failure. The
	 * passive provider, which is always enabled, gets no fix of its own.
	 */
	public void loadLocation(Context context)
	{
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Passing true limits the choice to enabled providers, so null means none is enabled.
		String provider = locationManager.getBestProvider(new Criteria(), true);
		
		try {
			// Throwing here routes "no usable provider" through the same catch as a denied
			// permission, so both cases end the same way.
			if (provider == null || provider.equals(LocationManager.PASSIVE_PROVIDER))
				throw new SecurityException("No location provider is enabled");
			// A minimum time and distance of zero ask for the earliest possible update.
			locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
		} catch (SecurityException e) {
			// Clearing the manager makes a later unloadLocation do nothing, since nothing was
			// registered.
			locationManager = null;
			locationCallback.didErrorOnLocating();
		}
	}
	
	public void unloadLocation()
	{
		if (locationManager != null)
			locationManager.removeUpdates(this);
	}
	
	/**
	 * Only the first fix counts; the updates stop with it.
	 */
	@Override
	public void onLocationChanged(Location location)
	{
		unloadLocation();
		// Nulling after the removal means a second unloadLocation, such as one from the screen
		// closing, does not remove the listener again.
		locationManager = null;
		
		latitude = String.valueOf(location.getLatitude());
		longitude = String.valueOf(location.getLongitude());
		locationCallback.didLocationUpdating();
	}
}
