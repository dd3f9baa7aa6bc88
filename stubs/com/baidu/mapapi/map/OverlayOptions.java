// Stand-in for the Baidu map SDK's base class of overlay descriptions passed to BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	OverlayOptions() {
	}

	abstract Overlay createOverlay();
}
