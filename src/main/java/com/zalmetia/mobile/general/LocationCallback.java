/*
 * Callback with one method for a location update and one for a locating error.
 */
package com.zalmetia.mobile.general;

public interface LocationCallback
{
	public void didLocationUpdating();
	
	public void didErrorOnLocating();
}
