/*
 * An ItemizedOverlay whose items live in a plain list. The overlay reads them back through size
 * and createItem.
 */
package com.zalmetia.mobile.general;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The overlay that holds the hotel's marker on the map.
 */
public class MapViewAnnotation extends ItemizedOverlay<OverlayItem>
{
	private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();
	
	public MapViewAnnotation(Drawable marker, MapView mapView)
	{
		super(marker);
	}
	
	public void addOverlay(OverlayItem overlay)
	{
		overlays.add(overlay);
		// populate makes the overlay read size and createItem again. Without it, an added item
		// would not be drawn or hit-tested.
		populate();
	}
	
	@Override
	protected OverlayItem createItem(int i)
	{
		return overlays.get(i);
	}
	
	@Override
	public int size()
	{
		return overlays.size();
	}
}
