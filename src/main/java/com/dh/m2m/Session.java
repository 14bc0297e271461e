/*
 * Holds one message waiting for a reply: its encoded bytes, source and destination ids, command,
 * and the retransmission timer, gap and count that SessionManager's tick loop advances. The
 * copying constructors trim buf to exactly ilen bytes.
 */
package com.dh.m2m;

import java.util.Arrays;

class Session{
	byte[] buf=new byte[4096];
	int len;
	byte seq=0;
	byte cmd;
	long suid;
	long duid;
	boolean needAck;
	int m_retransTimer=2500;
	int m_retransGap=2500;
	int m_retransCnt=0;
	
	Session(byte icmd,long iduid){
		duid=iduid;
		needAck=true;
		cmd=icmd;
	}
	
	Session(long isuid,long iduid,byte icmd,byte[] ibuf,int ilen,boolean ack,int retry_cnt){
		buf=Arrays.copyOf(ibuf,ilen);
		len=ilen;
		suid=isuid;
		duid=iduid;
		cmd=icmd;
		needAck=ack;
		m_retransCnt=retry_cnt;
	}
	
	Session(long isuid,long iduid,byte[] ibuf,int ilen,boolean ack){
		buf=Arrays.copyOf(ibuf,ilen);
		len=ilen;
		suid=isuid;
		duid=iduid;
		needAck=ack;
	}
	
}
