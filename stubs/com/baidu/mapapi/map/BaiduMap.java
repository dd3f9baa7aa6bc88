// Stand-in for the Baidu map SDK's map model: keeps the map state, the my-location point and the overlays added
// to it (read back with getOverlays etc.); a tap on a marker goes to the marker click listener.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status = new MapStatus(null, 12.0f);
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private OnMarkerClickListener markerClickListener;

	BaiduMap() {
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
	}

	/** No animation: the map is at the new state at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public MyLocationData getMyLocationData() {
		return myLocationData;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		return overlay;
	}

	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(overlays);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** A tap on a marker of this map; true when the listener handled it. */
	public boolean performMarkerClick(Marker marker) {
		return overlays.contains(marker) && markerClickListener != null
				&& markerClickListener.onMarkerClick(marker);
	}
}
