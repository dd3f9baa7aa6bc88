// Stand-in for the TopSec SSL-VPN SDK's description of one resource behind the VPN (the app only counts them).
package com.topsec.sslvpn.datadef;

public class BaseResourceInfo {
}
