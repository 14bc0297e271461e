/*
 * The callback PushServer gives each UdpReceiver to receive raw datagram bytes and their length.
 */
package com.dh.m2m;

public interface ReceiveCallback {
	void receive_cb( byte[] buf,int len);
}
