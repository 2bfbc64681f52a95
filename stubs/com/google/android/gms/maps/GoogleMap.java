/*
 * Stand-in for Google Play services' map, which no registry here serves: it keeps the markers
 * added and the last camera update, and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	public CameraUpdate camera;
	public int mapType;

	public void setMapType(int type) {
		mapType = type;
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void animateCamera(CameraUpdate update) {
		camera = update;
	}
}
