/*
 * Keeps a copy of the first ilen bytes of a datagram to send.
 */
package com.dh.m2m;

import java.util.Arrays;

class SendPkt{
	byte[] buf = new byte[4096];//缓存
	int len;//有效长
	
	SendPkt(byte[] ibuf,int ilen){
		buf=Arrays.copyOf(ibuf, ilen);
		len=ilen;
	}
}
