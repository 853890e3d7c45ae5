// Stand-in for the Google Maps add-on's Overlay: something put on a MapView.
package com.google.android.maps;

/**
 * Empty, unlike the add-on's drawing and tap hooks.
 */
public abstract class Overlay {
}
