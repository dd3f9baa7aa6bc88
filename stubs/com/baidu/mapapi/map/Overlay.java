// Stand-in for the Baidu map SDK's base class of things drawn on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {

	Overlay() {
	}
}
