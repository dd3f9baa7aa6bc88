// Stand-in for the Baidu map SDK's change of map state, applied by BaiduMap.setMapStatus / animateMapStatus.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

	private final MapStatus change;

	MapStatusUpdate(MapStatus change) {
		this.change = change;
	}

	MapStatus applyTo(MapStatus current) {
		return new MapStatus(change.target != null ? change.target : current.target,
				Float.isNaN(change.zoom) ? current.zoom : change.zoom);
	}
}
