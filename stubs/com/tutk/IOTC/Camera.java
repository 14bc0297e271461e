package com.tutk.IOTC;

/**
 * Stand-in for the TUTK camera helper (see IOTCAPIs); only its LAN search is used.
 */
public class Camera {

	public static st_LanSearchInfo[] SearchLAN() {
		int[] count = new int[1];
		return IOTCAPIs.IOTC_Lan_Search(count, 2000);
	}
}
