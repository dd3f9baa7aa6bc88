// Stand-in for the Baidu location SDK's request settings.
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String coorType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Kept only: positions are reported in the coordinates Android's LocationManager gives. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between reports; 0 reports once. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
