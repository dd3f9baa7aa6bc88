// Stand-in for the Baidu map SDK's icon factory; needs no Context, as the app calls it from a constructor.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
