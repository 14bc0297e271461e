/*
 * Encodes and decodes the M2M datagram: a 26-byte header (flag, version, command, seq, source and
 * destination uid, total length, CRC, tail length, pad byte), then the payload and tail_len random
 * filler bytes. to_buf fills a caller's buffer and replaces len with the whole packet length,
 * which callers then use as the send length. from_buf checks length, CRC, flag and version, then
 * extracts suid and the payload. Errors are negative codes and 0 is success.
 */
package com.dh.m2m;

import java.util.Arrays;

public class M2m {
	//protence defined
	public static final byte  M2M_VER        =(byte)0x03;
	public static final byte  M2M_VERSION    =(byte)0x03;

	public static final short M2M_HEADER_LEN= 16+10;
	public static final short MAX_M2M_PACKET_LEN = 1017;
	public static final short MAX_M2M_PAYLOAD_LEN= 984;

	public static final byte  M2M_FLAG_LEN         =1;
	
    /*progence  defined*/
    public static final byte  M2M_CMD_DATA_TRANS   =(byte)0x02; //数据转发命令
	public static final byte  M2M_CMD_DEV_SEARCH   =(byte)0x08; //查询设备信息
	public static final byte  M2M_FLAG_RPY         =(byte)0x83;   // Direction
	public static final byte  M2M_FLAG_REQ         =0x03;
    
	
	public static final byte  M2M_FLAG_P           =0;

	public static final byte  M2M_VER_P            =M2M_FLAG_P+M2M_FLAG_LEN;

	public static final byte  M2M_CMD_P            =M2M_VER_P+1;

	public static final byte  M2M_SEQ_P            =M2M_CMD_P+1;

	public static final byte  M2M_S_UID_P          =M2M_SEQ_P+1;
	
	public static final byte  M2M_D_UID_P          =M2M_S_UID_P+8;

	public static final byte  M2M_LEN_P            =M2M_D_UID_P+8;
	
	public static final byte  M2M_CRC_P            =M2M_LEN_P+2;

	public static final byte M2M_PAD_P             =M2M_CRC_P+3;

	/**
	 * TAIL_LEN_P is byte 24 and PAD_P is byte 25, so the payload starts at 26, equal to
	 * M2M_HEADER_LEN.
	 */
	public static final byte  M2M_TAIL_LEN_P       =M2M_CRC_P+2;

	public static final byte  M2M_PAYLOAD_P        =M2M_PAD_P+1;

	public static final long UID_BROADCAST=0xffffffffffffffffl;
	/** LAN broadcast address of PushServer, SessionManager and Wificfg; property m2m.broadcast (runs and tests: 127.0.0.1). */
	public static String BROADCAST_ADDR=System.getProperty("m2m.broadcast","255.255.255.255");
	public byte flag; // 应答为高8bit置1
	public byte ver; 
	public byte cmd;			// old command
	public byte seq;			// sequence number
	public long suid;			// slave uid
	public long duid;				// device_uid
	public short len;			// payload_len, 不包括包头(逻辑包头)的长度
	public short crc;

	public byte tail_len;
	public byte pad;
	
	//本地参数
	public short payload_len; //负载长度 =len- M2M_HEADER_LEN-tail_len
	public byte[] payload=new byte[MAX_M2M_PAYLOAD_LEN]; //有效数据
	short s_seq = (short) 0;		//控制发送seq

	
	public M2m(){
		
	}
	public M2m( short icmd ){
		flag = M2M_FLAG_REQ;
		ver = M2M_VER;
		// s_seq is a per-object field starting at 0, so this constructor always sets seq to 0;
		// M2mc.send overwrites it.
		seq = (byte)s_seq++;
		cmd = (byte) icmd;
	}
	
	/*直接填充必须接口，对默认值的填充由构造函数完成，tail_len,pad,crc由to_buf自动填充*/
    public M2m(long s,long d,byte icmd,byte iseq,byte[] ipayload,short ipayload_len){
		flag = M2M_FLAG_REQ;
		ver = M2M_VER;
		cmd = icmd;
		seq=iseq;
		suid=s;
		duid=d;
		len=ipayload_len;
		// With no payload, the default 984-byte array is kept, and to_buf copies 0 bytes of it.
		if(ipayload_len>0){
			payload=Arrays.copyOf(ipayload, ipayload_len);
		}
		
	}

	public int to_buf(byte[] buf){
		short u16tmp;
		byte[] rand_buf=new byte[16];
		int i;
		short payload_len=len;
		
		// Pads so that len+1+tail_len is a multiple of 8, giving 1 to 8 filler bytes; e.g. len 10
		// gives 11%8=3, tail_len 5, and a packet of 10+26+5=41 bytes.
		tail_len=(byte) (8-(len+1)%8);
		if(tail_len==0) 
			tail_len=8;
		
		u16tmp = (short) (len + M2M_HEADER_LEN + tail_len);
		if (u16tmp > buf.length) {
			System.out.printf("len err:%d bigger than %d\r\n",u16tmp,buf.length);
			return -2;
		}
		//填充负载
		utility.memcpy(buf, M2M_PAYLOAD_P, payload, len);
		// From here on, len is the whole packet length, so call to_buf once per object; pushMsg
		// and M2mc both send exactly m2m.len bytes.
		len=u16tmp;	
		utility.memcpy(buf, M2M_LEN_P, len);
		//填充包头
		buf[M2M_FLAG_P]=flag;
		buf[M2M_VER_P]=ver;
		buf[M2M_CMD_P]=cmd;
		buf[M2M_SEQ_P]=seq;
		utility.memcpy(buf, M2M_S_UID_P, suid);
		utility.memcpy(buf, M2M_D_UID_P, duid);
		buf[M2M_PAD_P]=(byte) (Math.random()*256);
		buf[M2M_TAIL_LEN_P]=tail_len;
		for(i=0;i<16;i++){
			rand_buf[i]=(byte) (Math.random()*256);
		}
		// The filler goes right after the payload; the saved payload length is used because len
		// was overwritten.
		utility.memcpy(buf, M2M_PAYLOAD_P+payload_len,rand_buf,tail_len);
		// The CRC field is zeroed before hashing, so the CRC covers the packet with its own field
		// as 0, which from_buf reproduces.
		buf[M2M_CRC_P]=0;
		buf[M2M_CRC_P+1]=0;
		u16tmp = utility.crc16(buf, len);
		utility.memcpy(buf, M2M_CRC_P, u16tmp);
		
		return 0;
		
	}
	
	public int from_buf(byte[] buf,int inlen){
		short u16tmp;
		
		if(inlen<M2M_HEADER_LEN){
			return -2;
		}
		//校验buf的合法性, crc, length, version, flag
		flag = buf[M2M_FLAG_P];
		ver = buf[M2M_VER_P];
		cmd = buf[M2M_CMD_P];
		seq = buf[M2M_SEQ_P];
		byte[] buftmp = Arrays.copyOfRange(buf, M2M_LEN_P, M2M_LEN_P+2);
		len = utility.u16_from_bytes(buftmp);
		if(len>inlen){
			System.out.printf("ERR: calc buf len %d -> %d\r\n", len,inlen);
			utility.print_data(buf, inlen);
			return -3;
		}
		
		utility.memcpy(buftmp,buf,M2M_CRC_P,2);
		crc = utility.u16_from_bytes(buftmp);

		// This changes the caller's buffer. The CRC runs over all inlen bytes, so any trailing
		// bytes beyond len enter the check.
		buf[M2M_CRC_P]=0;
		buf[M2M_CRC_P+1]=0;
		u16tmp = utility.crc16(buf, inlen);
		if (u16tmp != crc) {
			System.out.printf("ERR crc:%04X->%04X\r\n", crc,u16tmp);
			return -4;
		}
		
		// crc校验通过后
		if(cmd==M2M_CMD_DEV_SEARCH){
			// Search replies are parsed with no tail, so their payload runs to the end of len.
			tail_len=0;
		}
		else{
			tail_len = buf[M2M_TAIL_LEN_P];
		}
		if (flag != M2M_FLAG_REQ && flag != M2M_FLAG_RPY) {
			System.out.printf("flag err:%02X\r\n", flag);
			return -5;
		}
		if(ver != M2M_VER){
			System.out.printf("ver err:%02X->%02X\r\n", ver, M2M_VER);
			return -6;
		}
		// suid is the field pushWorker keys sessions by; duid is not read.
		suid=utility.u64_from_bytes(Arrays.copyOfRange(buf, M2M_S_UID_P, M2M_S_UID_P+8));
		// Example: len 41 with tail_len 5 gives 41-26-5 = 10 payload bytes at offset 26; a
		// negative result or one past inlen fails with -7.
		int plen = len-M2M_HEADER_LEN-tail_len;
		if (plen < 0 || M2M_PAYLOAD_P + plen > inlen) {
			System.out.printf("ERR: payload len %d, buf len %d\r\n", plen, inlen);
			return -7;
		}
		payload_len=(short) plen;
		payload=Arrays.copyOfRange(buf, M2M_PAYLOAD_P, M2M_PAYLOAD_P+payload_len);
		
		System.out.printf("flag:%02X, ver:%02X, cmd:%02X, suid:%X, seq:%d, payload_len:%d, crc:%04X\r\n", flag, ver,cmd,suid,seq&0xff,payload_len,crc);
		return 0;
	}
}
