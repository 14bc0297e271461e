/*
 * Keeps a copy of the first ilen bytes of a received datagram.
 */
package com.dh.m2m;

import java.util.Arrays;

class RcvPkt{
	byte[] buf = new byte[4096];
	int len;
	
	RcvPkt(byte[] ibuf,int ilen){
		buf=Arrays.copyOf(ibuf, ilen);
		len=ilen;
	}
}
