// Stand-in for the Baidu map SDK's info window type (the app only declares a field of it).
package com.baidu.mapapi.map;

public class InfoWindow {
}
