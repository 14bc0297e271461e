/*
 * Encodes Wi-Fi and server settings into seven small framed records and sends them as UDP
 * broadcast packets whose lengths, not their contents, carry the bytes. config builds each record
 * as a two-byte CRC16, a one-letter tag, the value as text and a newline. wifi_boradcast_cfg then
 * walks every record byte, sending a fixed 16-byte marker followed by a packet of length
 * byte*4+16, each packet twice through udp_broadcast. The seven-argument constructor calls config.
 * After the no-argument constructor, the record lengths stay 0 until config is called, so a
 * broadcast would only pause.
 */
package com.dh.m2m;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class Wificfg {
	
	/**
	 * Mode bits are OR-ed together and sent in the 'm' record as decimal text; for example, STA|AP
	 * = 3 is sent as '3'.
	 */
	public static final byte DEVICE_MODE_STA			=0x01;
	public static final byte DEVICE_MODE_AP			    =0x02;
	public static final byte DEVICE_MODE_STAP 		   	=(DEVICE_MODE_STA|DEVICE_MODE_AP);
	public static final byte DEVICE_MODE_CFG_SOFTAP 	=0x08;
	public static final byte DEVICE_MODE_CFG_SNIFFER 	=0x04;
	public static final byte DEVICE_MODE_SNIFFER 		=0x10;

	/**
	 * Connection enable bits for the 'c' record, also sent as decimal text; local UDP, DHM2M UDP
	 * and user UDP1 together give 7.
	 */
	public static final byte CONNECT_EN_LOCAL_UDP       =0x01;
	public static final byte CONNECT_EN_DHM2M_UDP       =0x02;
	public static final byte CONNECT_EN_USER_UDP1       =0x04;
	public static final byte CONNECT_EN_USER_UDP2       =0x08;
	public static final byte CONNECT_EN_USER_UDP3       =0x10;
	
	public static final byte CONNECT_EN_USER_TCP1       =0x20;
	public static final byte CONNECT_EN_USER_TCP2       =0x40;
	public static final byte CONNECT_EN_USER_TCP3       =(byte)0x80;
	

	/**
	 * Port, baud rate, mode and connect flags are kept as decimal strings, which are what go into
	 * the records.
	 */
	String m_ssid;
	String m_pwd;
	String m_ip;
	String m_port;
	String m_baudrate;
	String m_mode;
	String m_connect_en;
	
	/**
	 * Each length covers the whole record, including the CRC, tag and newline, and sets how many
	 * bytes the broadcast loop sends for that record.
	 */
	int ssid_len;
	int  pwd_len;
	int  ip_len;
	int  port_len;
	int baud_len;
	int conn_en_len;
	int mode_len;
	
	/**
	 * A record takes 3 header bytes plus the newline, so a value of up to 124 bytes fits in 128; a
	 * longer one runs past the array and throws.
	 */
	byte[] m_ssid_buf=new byte[128];
	byte[] m_pwd_buf=new byte[128];
	byte[] m_ip_buf=new byte[128];
	byte[] m_port_buf=new byte[128];
	byte[] m_baud_buf=new byte[128];
	byte[] m_conn_en_buf=new byte[128];
	byte[] m_mode_buf=new byte[128];
	
	/**
	 * Payload of every broadcast packet; this class never writes its contents, and only the packet
	 * length set on it changes.
	 */
	byte[] m_snd_buf=new byte[4096];
	
	InetAddress m_addr =InetAddress.getByName(M2m.BROADCAST_ADDR);
	DatagramSocket m_client = new DatagramSocket();
	/**
	 * The target is always the M2m broadcast address on port 7000, whatever port is configured.
	 */
	DatagramPacket m_sendPacket = new DatagramPacket(m_snd_buf,1,m_addr,7000);
	
	/**
	 * Sets defaults of 115200 baud, station mode and connect flags 7, but builds no records.
	 */
	public Wificfg()throws Exception{	
		m_baudrate=Integer.toString(115200);
		m_mode=Integer.toString(Wificfg.DEVICE_MODE_STA);
		m_connect_en=Integer.toString(Wificfg.CONNECT_EN_LOCAL_UDP|Wificfg.CONNECT_EN_DHM2M_UDP|Wificfg.CONNECT_EN_USER_UDP1);	
	}
	
	public Wificfg(String strSsid,String strPassword,String strIp,short port,
			int baudrate,int dev_mode,int connect_en) throws Exception{
		m_baudrate=Integer.toString(baudrate);
		m_mode=Integer.toString(dev_mode);
		m_connect_en=Integer.toString(connect_en);
		config(strSsid,strPassword,strIp,port);	
	}
		
	int config(String strSsid,String strPassword,String strIp,short port) throws Exception{
		m_ssid=strSsid;
		m_pwd=strPassword;
		m_ip=strIp;
		m_port=Integer.toString(port);
		int i;
		int len=0;
		
		// Zeroing first leaves bytes 0 and 1 at zero while the CRC is computed over the whole
		// record; the CRC is then written at offset 0.
		Arrays.fill(m_ssid_buf, (byte)0);
		m_ssid_buf[2]=(byte)'S';
		len=0;
		for(i=0;i<m_ssid.getBytes().length;i++){
			m_ssid_buf[len+i+3]=m_ssid.getBytes()[i];
		}
		m_ssid_buf[len+i+3]='\n';
		i++;
		// For example, an 8-byte SSID gives 3 + 8 + 1 = 12 bytes.
		ssid_len=len+i+3;
		
		short crc=utility.crc16(m_ssid_buf, ssid_len);
		utility.memcpy(m_ssid_buf, 0, crc);
		System.out.printf("ssid_len:%d\r\n",ssid_len);
		utility.print_data(m_ssid_buf, ssid_len);
		
		Arrays.fill(m_pwd_buf, (byte)0);
		m_pwd_buf[2]=(byte)'P';
		len=0;
		for(i=0;i<m_pwd.getBytes().length;i++){
			m_pwd_buf[len+i+3]=m_pwd.getBytes()[i];
		}
		m_pwd_buf[len+i+3]='\n';
		i++;
		pwd_len=len+i+3;	
		crc=utility.crc16(m_pwd_buf, pwd_len);
		utility.memcpy(m_pwd_buf, 0, crc);
		System.out.printf("pwd_len:%d\r\n",pwd_len);
		utility.print_data(m_pwd_buf, pwd_len);
		
		Arrays.fill(m_ip_buf, (byte)0);
		m_ip_buf[2]=(byte)'i';
		len=0;
		for(i=0;i<m_ip.length();i++){
			m_ip_buf[len+i+3]=m_ip.getBytes()[i];
		}
		m_ip_buf[len+i+3]='\n';
		i++;
		ip_len=len+i+3;
		crc=utility.crc16(m_ip_buf, ip_len);
		utility.memcpy(m_ip_buf, 0, crc);
		System.out.printf("ip_len:%d\r\n",ip_len);
		utility.print_data(m_ip_buf, ip_len);
		
		Arrays.fill(m_port_buf, (byte)0);
		m_port_buf[2]=(byte)'p';
		for(i=0;i<m_port.length();i++){
			m_port_buf[3+i]=m_port.getBytes()[i];
		}
		m_port_buf[3+i]='\n';
		i++;
		// For port 7000, the text '7000' gives port_len = 3 + 4 + 1 = 8.
		port_len=3+i;
		crc=utility.crc16(m_port_buf, port_len);
		utility.memcpy(m_port_buf, 0, crc);
		System.out.printf("port_len:%d\r\n",port_len);
		utility.print_data(m_port_buf, port_len);
		
		Arrays.fill(m_baud_buf, (byte)0);
		m_baud_buf[2]=(byte)'b';
		for(i=0;i<m_baudrate.length();i++){
			m_baud_buf[3+i]=m_baudrate.getBytes()[i];
		}
		m_baud_buf[3+i]='\n';
		i++;
		baud_len=3+i;
		crc=utility.crc16(m_baud_buf, baud_len);
		utility.memcpy(m_baud_buf, 0, crc);
		System.out.printf("baud_len:%d\r\n",baud_len);
		utility.print_data(m_baud_buf, baud_len);
		
		Arrays.fill(m_conn_en_buf, (byte)0);
		m_conn_en_buf[2]=(byte)'c';
		for(i=0;i<m_connect_en.length();i++){
			m_conn_en_buf[3+i]=m_connect_en.getBytes()[i];
		}
		m_conn_en_buf[3+i]='\n';
		i++;
		conn_en_len=3+i;
		crc=utility.crc16(m_conn_en_buf, conn_en_len);
		utility.memcpy(m_conn_en_buf, 0, crc);
		System.out.printf("conn_en_len:%d\r\n",conn_en_len);
		utility.print_data(m_conn_en_buf, conn_en_len);
		
		Arrays.fill(m_mode_buf, (byte)0);
		m_mode_buf[2]=(byte)'m';
		for(i=0;i<m_mode.length();i++){
			m_mode_buf[3+i]=m_mode.getBytes()[i];
		}
		m_mode_buf[3+i]='\n';
		i++;
		mode_len=3+i;
		crc=utility.crc16(m_mode_buf, mode_len);
		utility.memcpy(m_mode_buf, 0, crc);
		System.out.printf("mode_len:%d\r\n",mode_len);
		utility.print_data(m_mode_buf, mode_len);
		return 0;
	}
	
	/**
	 * Skips the call for zero, so the even passes of the broadcast loop run with no pause.
	 */
	void sleep(long time) throws Exception{
		if(time>0){
			Thread.sleep(time);
		}
	}
	
	int udp_broadcast(int len,long gap) throws Exception{
		try {
			// Only the length changes; the same packet object is reused for every send.
			m_sendPacket.setLength(len);
			for(int i=0;i<2;i++){
				m_client.send(m_sendPacket);
				sleep(gap);
			}
		} catch (java.io.IOException e) {
			// A failed send is printed; an interrupt during sleep goes on to the caller.
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Each pass sends the records in this order: ssid, password, ip, port, baud, connect flags,
	 * mode, with 5 ms pauses between records. For example, a byte of 83 goes out as a 16-byte
	 * marker, then an 83*4+16 = 348-byte packet, each sent twice. The largest byte, 255, gives
	 * 1036 bytes, within the 4096-byte buffer.
	 */
	public int wifi_boradcast_cfg(int iRetry)throws Exception{
		int gap=0;
		int gap2=5;
		int i;
		int send_len;
		int gap_data_len=16;
	    Log.d("CONFIG","wifi_boradcast_cfg");
		// iRetry is decremented before the body, so a call with 10 runs ten passes that see 9 down
		// to 0. The odd passes (9, 7, 5, 3, 1) wait 21 ms after each packet; the even ones do not
		// wait.
		while(iRetry-->0){
			if((iRetry%2)>0){
				gap=21;
			}else{
				gap=0;
			}
			for(i=0;i<ssid_len;i++){
				udp_broadcast(gap_data_len,gap);
				send_len=m_ssid_buf[i]&0xff;
				send_len=send_len*4+gap_data_len;
				udp_broadcast(send_len,gap);
			}
			sleep(gap2);
			for(i=0;i<pwd_len;i++){
				udp_broadcast(gap_data_len,gap);
				send_len=m_pwd_buf[i]&0xff;
				send_len=send_len*4+gap_data_len;
				udp_broadcast(send_len,gap);
			}
			sleep(gap2);
			for(i=0;i<ip_len;i++){
				udp_broadcast(gap_data_len,gap);
				send_len=m_ip_buf[i]&0xff;
				send_len=send_len*4+gap_data_len;
				udp_broadcast(send_len,gap);	
			}
			sleep(gap2);
			for(i=0;i<port_len;i++){
				udp_broadcast(gap_data_len,gap);
				send_len=m_port_buf[i]&0xff;
				send_len=send_len*4+gap_data_len;
				udp_broadcast(send_len,gap);	
			}
			sleep(gap2);
			for(i=0;i<baud_len;i++){
				udp_broadcast(gap_data_len,gap);
				send_len=m_baud_buf[i]&0xff;
				send_len=send_len*4+gap_data_len;
				udp_broadcast(send_len,gap);	
			}
			Thread.sleep(gap2);
			for(i=0;i<conn_en_len;i++){
				udp_broadcast(gap_data_len,gap);
				send_len=m_conn_en_buf[i]&0xff;
				send_len=send_len*4+gap_data_len;
				udp_broadcast(send_len,gap);	
			}
			sleep(gap2);
			for(i=0;i<mode_len;i++){
				udp_broadcast(gap_data_len,gap);
				send_len=m_mode_buf[i]&0xff;
				send_len=send_len*4+gap_data_len;
				udp_broadcast(send_len,gap);	
			}
			sleep(gap2);
		}
		return 0;
		
	}

	/**
	 * Runs five passes; the ones that see 3 and 1 use the 21 ms gap.
	 */
	public int wifi_softap_cfg()throws Exception{
		wifi_boradcast_cfg(5);
		return 0;
	}
}
