/*
 * Callback with one method for a successful URL load and one for a failed load.
 */
package com.zalmetia.mobile.general;

public interface URLCallback
{
	public void didURLLoadSucceed();
	
	public void didURLLoadError();
}
