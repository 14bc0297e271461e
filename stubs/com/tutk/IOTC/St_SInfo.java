package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC session info (see IOTCAPIs): only the connection mode (0 P2P, 1 Relay,
 * 2 LAN) and the remote NAT type are read.
 */
public class St_SInfo {
	public byte Mode;
	public byte NatType;
}
