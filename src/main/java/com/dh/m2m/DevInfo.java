/*
 * Parses a device-search reply payload. The offset constants lay out 4 reserved bytes, a device
 * id, a capability, a 32-byte serial, a 6-byte MAC, an 8-byte uid with a 2-byte CRC, and a 4-byte
 * IP, so DEV_INFO_REPLY_LEN works out to 50+8+2+4 = 64. from_buf reads only uid; the other fields
 * keep their defaults.
 */
package com.dh.m2m;

import java.util.Arrays;

public class DevInfo {
	static final int M2M_SN_LEN=32; //0,4,8,12,16,20,24,28		//设备序列号32Byte
	static final int M2M_8266_CHIPID_LEN=4; // 最大使用的只有8266的4Byte
	static final int M2M_CMD8_RESERVED_LEN=4;
	static final int M2M_DEVTYPE_LEN=4;

	//offset
	static final int DEV_INFO_RESERVED_P=0;
	static final int DEV_INFO_DEV_ID_P=DEV_INFO_RESERVED_P+M2M_CMD8_RESERVED_LEN;//设备编号
	static final int DEV_INFO_DEV_CAP_P=DEV_INFO_DEV_ID_P+M2M_DEVTYPE_LEN;
	static final int DEV_INFO_DEV_SN_P=DEV_INFO_DEV_CAP_P+M2M_DEVTYPE_LEN;
	static final int DEV_INFO_MAC_P=DEV_INFO_DEV_SN_P+M2M_SN_LEN;
	static final int DEV_INFO_UID_P=DEV_INFO_MAC_P+6;
	static final int DEV_INFO_UID_CRC_P=DEV_INFO_UID_P+8;
	static final int DEV_INFO_IP_ADDR_P=DEV_INFO_UID_CRC_P+2;
	static final int DEV_INFO_REPLY_LEN=DEV_INFO_UID_P+8+2+4; 

	int reserved;
	public long uid;
	short uid_crc;
	public int  device_id;
	public int  dev_capability;
	public int  dev_sn[]=new int[8]; //设备SN，8个unsigned int
	byte  dev_name_len;
	byte  dev_name[]=new byte[128];
	public int  ip_addr;
	public byte mac[]=new byte[6];
	
	public int to_buf(byte[] buf)
	{
		return 0;
	}
	
	public int from_buf(byte [] buf,int inlen)
	{
		if(inlen < DEV_INFO_REPLY_LEN) {
			System.out.printf("ERR: buf len %d must bigger than %d\r\n", inlen,DEV_INFO_REPLY_LEN);
			return -2;
		}
		// Offsets count from the start of the M2m payload, because DeviceManager passes the parsed
		// payload and not the raw datagram; uid is bytes 50 to 57.
		byte buftmp[]=Arrays.copyOfRange(buf, DEV_INFO_UID_P, DEV_INFO_UID_P+8);
        uid=utility.u64_from_bytes_swap(buftmp);
        System.out.printf("uid:%X\r\n", uid);
        return 0;
	}
}
