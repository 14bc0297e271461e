/*
 * A blocking UDP client that sends M2M requests to one address and waits for the matching reply.
 * send builds and encodes a packet. rcv reads datagrams until one parses with the expected
 * sequence number or the socket times out. reliable_send repeats both with one sequence number,
 * and reliable_rcv then hands out the stored reply. The last reply stays in m_rcv_buf and
 * m_rcv_len between those two calls, so every caller shares it.
 */
package com.dh.m2m;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

public class M2mc {
	
	public M2mc( String addr ,int port ,long suid) throws IOException {
		// client is created by its field initializer, which runs before this body; this
		// constructor does not enable broadcast, the five-argument one does.
		client.setSoTimeout(2500);
		//addr:IP地址
		m_addr = InetAddress.getByName(addr); 
		//附值成员变量
		m_port=port;
		m_suid=suid;
		System.out.printf("M2mc: connect to %s:%d\r\n", addr,port);
	}
	
	public M2mc( String addr ,int port ,long suid,int rcv_timeout,int retry) throws IOException {
		client.setSoTimeout(rcv_timeout);
		client.setBroadcast(true);
		//addr:IP地址
		m_addr = InetAddress.getByName(addr); 
		//附值成员变量
		m_port=port;
		m_suid=suid;
		m_retry=retry;
		System.out.printf("M2mc: connect to %s:%d\r\n", addr,port);
	}
	
	public int sendto(byte[] data,int len) throws IOException{
		final DatagramPacket sendPacket = new DatagramPacket(data, len, m_addr, m_port);
		// Send errors are printed and not thrown, so sendto returns 0 either way.
		try {
            client.send(sendPacket);  					  // 进行发送
        } catch (Exception ex) {
            System.out.println("send err:"+ex.toString());		  
        } 
		
		return 0;
	}
	
	public int rcvfrom( byte[] rcv_buf,int len)throws IOException{
		int ret=0;
    	try {
        	final DatagramPacket recvPacket = new DatagramPacket(rcv_buf, rcv_buf.length);
        	client.receive(recvPacket);
        	
        	System.out.printf("rcv from[%s]:%d\r\n", recvPacket.getSocketAddress().toString(),recvPacket.getLength());
        	if(recvPacket.getLength()>0)
        		ret=recvPacket.getLength();
		} catch (SocketTimeoutException e) {
        	ret = 0;
        }
		return ret;
	}
	
	public int close(){
		client.close();
		return 0;
	}
	
	public int send( byte[] payload ,int paylen ,long duid, byte seq ) throws IOException{
		 byte[] M2m_send_buf=new byte[1024];
		 M2m m2m=new M2m(M2m.M2M_CMD_DATA_TRANS);
		 
		 m2m.payload=Arrays.copyOf(payload, paylen);
		 m2m.len=(short)paylen;
		 m2m.duid=duid;
		 m2m.seq=seq;
		 
		 // A suid of at least 100000 is used as is; otherwise one is derived from the target, e.g.
		 // duid 5 gives 10000005.
		 if(m_suid>=100000){
			 m2m.suid=m_suid;
		 }
		 else{
			 m2m.suid=m2m.duid+10000000;
		 }
			 
		 m2m.to_buf(M2m_send_buf);
		 
		 this.sendto(M2m_send_buf, m2m.len);
		return m2m.seq;
	}
	
	public int send( int cmd ,long duid,byte seq ) throws IOException{
		 byte[] M2m_send_buf=new byte[1024];
		 M2m m2m=new M2m((short)cmd);
		 
		 // With no payload, to_buf adds 7 filler bytes, so the packet is 26+7=33 bytes.
		 m2m.len=0;
		 m2m.duid=duid;
		 m2m.seq=seq;
		 
		 if(m_suid>=100000){
			 m2m.suid=m_suid;
		 }
		 else{
			 m2m.suid=m2m.duid+10000000;
		 }
			 
		 m2m.to_buf(M2m_send_buf);
		 
		 this.sendto(M2m_send_buf, m2m.len);
		return m2m.seq;
	}

	public int rcv( byte[] payload ,int paybuf_len,int seq ) throws IOException{
		M2m m2m=new M2m(M2m.M2M_CMD_DATA_TRANS);
		
		byte buftmp[]=new byte[1024];
		int ret=0;
		int rcv_len;
		int seq_rcv;
		
		while(true){
			rcv_len=rcvfrom(buftmp,paybuf_len);
			// A timeout (0) or a datagram no longer than the header ends the wait with 0, while a
			// packet that fails to parse is skipped and the read repeated.
			if(rcv_len<=M2m.M2M_HEADER_LEN)
				return 0;
			ret=m2m.from_buf(buftmp, rcv_len);
			if(ret!=0){
				continue;
			}
			ret=m2m.len-M2m.M2M_HEADER_LEN-m2m.tail_len;
			// payload must hold the reply's payload; reliable_send passes the 1024-byte m_rcv_buf.
			utility.memcpy(payload,m2m.payload,ret);
			// send returns the seq byte sign-extended, e.g. 200 arrives as -56; masking both sides
			// compares them as 0 to 255.
			seq_rcv=m2m.seq&0xff;
			seq=seq&0xff;
			// The reply must carry sent seq+1, wrapping from 255 to 0.
			if(((seq+1)&0xff)==seq_rcv)
				break;
			else
				System.out.printf("rcv seq:%d, send_seq:%d\r\n",seq_rcv, seq);
		}
		return ret;
	}
	
	/*
	1. 重复调用send，超过一定的次数，返回失败
	*/
	;

 	public int reliable_send( byte[] payload, int datalen,long duid ) throws IOException{
		int retry=m_retry;
		int seq;
		// One seq per call, reused on every retry, so a late reply to an earlier attempt still
		// matches.
		send_seq++;
		System.out.printf("reliable_send:%d\r\n",datalen);
		 // With m_retry 10, the packet goes out up to 11 times, each followed by one receive
		 // timeout.
		 while (true) {
			 seq=send(payload,datalen,duid, send_seq);
			 m_rcv_len=rcv(m_rcv_buf,1024,seq);
			 if(m_rcv_len>0){
				 System.out.printf("retry:%d\r\n",m_retry-retry);
				 return m_rcv_len;
				 }
			 retry--;
			 if(retry<0)
				 break;
		 }
		 return 0;	
	}
		 
	public int reliable_send( int cmd, long duid ) throws IOException{
			int retry=m_retry;
			int seq;
			send_seq++;
			System.out.printf("reliable_send: cmd=%d\r\n",cmd);
			 while (true) {
				 seq=send(cmd, duid, send_seq);
				 m_rcv_len=rcv(m_rcv_buf,1024,seq);
				 if(m_rcv_len>0){
					 System.out.printf("retry:%d\r\n",m_retry-retry);
					 return m_rcv_len;
					 }
				 retry--;
				 if(retry<0)
					 break;
			 }
			 return 0;	
	}
	
	public int reliable_rcv( byte[] payload, int paylen ){
		// Copies only if the reply fits in paylen.
		if(m_rcv_len>0 && m_rcv_len<=paylen){
		    utility.memcpy(payload, m_rcv_buf,m_rcv_len);
		    int tmp=m_rcv_len;
		    // Clearing the length lets each reply be read once; a reply too large for paylen stays
		    // stored.
		    m_rcv_len=0;
		    return tmp;
		}
		return 0;
	}
		
	DatagramSocket client=new DatagramSocket();
	byte send_seq=0;
	
	int m_rcv_len=0;
	byte[] m_rcv_buf=new byte[1024];
	int m_retry=10;
	InetAddress m_addr; //IP地址
	int m_port=7000;
	long m_suid=0;
}
