// Stand-in for the Google Maps add-on's MapController: keeps the centre and zoom it is given.
package com.google.android.maps;

public class MapController {
    GeoPoint center;
    int zoom;

    public void animateTo(GeoPoint point) {
        // Sets the centre at once, unlike the add-on, which animates.
        center = point;
    }

    public int setZoom(int zoomLevel) {
        zoom = zoomLevel;
        return zoom;
    }
}
