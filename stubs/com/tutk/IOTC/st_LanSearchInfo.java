package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC LAN search result (see IOTCAPIs): a device that answered, by UID,
 * address and port.
 */
public class st_LanSearchInfo {
	public byte[] UID;
	public byte[] IP;
	public int port;
}
