/*
 * Receives one parsed message or, from PushServer, a timeout report with len 0.
 */
package com.dh.m2m;

public interface M2mRcvCb{
	void receive_cb(long suid, byte cmd, byte[] buf,int len);
	
	
}
