/*
 * Converts integers to and from byte arrays in a fixed byte order, prints buffers as hex and
 * computes a 16-bit CRC. The swap16, swap32 and swap64 chain does the byte reversal that the
 * hton/ntoh wrappers and the int writer rely on. The writers and most readers use big-endian
 * order, while u64_from_bytes_swap reads little-endian. Arrays are indexed directly, so buffers
 * must be long enough for offset plus width or an ArrayIndexOutOfBoundsException is thrown.
 */
package com.dh.m2m;

public class utility {

	/**
	 * The & 0xff drops the sign bits that >> copies in, e.g. 0x1234 becomes 0x3412 and
	 * (short)0x80FF becomes (short)0xFF80.
	 */
	static short swap16 (short us)
	{
		return (short)((us<<8) | ((us>>8)&0xff)); 
	}

	// Reverses the four bytes: each half has its bytes swapped and the halves trade places
	static int swap32 (int ui)
	{
		// The low half needs the 0xffff mask because swap16 returns a signed short that would
		// otherwise sign-extend over the high half.
		ui = (swap16((short)(ui&0xffff))<<16 | (swap16((short)(ui>>16))&0xffff));
		return ui;
	}
	/**
	 * Byte-reverses each 32-bit half and trades their places, e.g. 0x0102030405060708L becomes
	 * 0x0807060504030201L.
	 */
	static long swap64 (long uL){
		int hL=(int)(uL & 0xffffffff);
		int hH=(int)(uL>>32);
		hL=swap32(hL);
		hH=swap32(hH);
		// hH is masked with 0xffffffffL so a negative value does not fill the upper half that
		// already holds hL.
		uL= (long)hL<<32|(hH&0xffffffffL);
		return uL;
	}

/**
 * These wrappers reverse bytes unconditionally, so each hton/ntoh pair does the same thing and
 * applying one twice restores the value.
 */
static short htons (short us)
{
    return swap16(us);
}

static short ntohs (short us)
{
    return swap16(us);
}

static int htonl (int  ui)
{
    return swap32(ui);
}

static int ntohl (int  ui)
{
    return swap32(ui);
}

static long htonll(long uL){
	return swap64(uL);
}
static long ntohll(long uL){
	return swap64(uL);
}

/**
 * The three array overloads copy byte by byte, offsetting neither array, only the source, or only
 * the destination; size must fit both arrays past their offsets.
 */
static void memcpy (byte[] dst, byte[] src, int size)
{
    for (int i = 0; i < size; i ++)
        dst[i] = src[i];
}

static void memcpy (byte[] dst, byte[] src, int src_from, int size)
{
    for (int i = 0; i < size; i ++)
        dst[i] = src[src_from+i];
}

static void memcpy (byte[] dst, int dst_from, byte[] src, int size)
{
    for (int i = 0; i < size; i ++)
        dst[dst_from+i] = src[i];
}

/**
 * Writes big-endian: swap32 moves the most significant byte lowest and the loop emits lowest
 * first, so 0x11223344 lands as 11 22 33 44.
 */
static void memcpy (byte[] dst, int dst_from, int src){
	int tmp32 = swap32(src);
	for(int i=0;i<4;i++){
		dst[dst_from+i] = (byte)(tmp32 & 0xff);
		tmp32>>=8;
	}
}
/**
 * Also big-endian: high byte at dst_from, low byte after it.
 */
static void memcpy (byte[] dst, int dst_from, short  src){
	dst[dst_from]   = (byte)(src>>8);
	dst[dst_from+1] = (byte)(src & 0xff);
}
/**
 * Byte i takes bits (7-i)*8 upward, so the most significant byte is written first.
 */
static void memcpy (byte[] dst, int dst_from, long src){
	for (int i=0;i<8;i++){
		dst[dst_from+i] = (byte)((src >> (7-i)*8) & 0xff);
	}
}

/**
 * Masking each byte before shifting stops a negative byte from sign-extending; {0x12, 0xF0} gives
 * 0x12F0.
 */
static short u16_from_bytes(byte[] buf){
	short s1 = buf[0];
	s1 = (short) (s1 & 0xff);
	short s2 = buf[1];
	s2 = (short) (s2 & 0xff);
	s1 = (short) (s1<<8);
	short val16 = (short) (s1 | s2);
	return val16;
}

/**
 * Returns 0 unless buf holds exactly 4 bytes; buf[0] needs no mask because the shift by 24 pushes
 * its sign bits out.
 */
static int u32_from_bytes(byte[] buf){
	int val32 = 0;
	if(buf.length == 4){
	val32 = buf[0]<<24 | (buf[1]&0xff)<<16| (buf[2]&0xff)<<8|(buf[3]&0xff);
	}
	return val32;
}

/**
 * Reads the first 8 bytes big-endian; 0xFFL widens each byte to long without its sign.
 */
static long u64_from_bytes(byte[] buf){
	long val64 = ((buf[0] & 0xFFL)<<56)|
        ((buf[1] & 0xFFL)<<48)|
        ((buf[2] & 0xFFL)<<40)|
        ((buf[3] & 0xFFL)<<32)|
        ((buf[4] & 0xFFL)<<24)|
        ((buf[5] & 0xFFL)<<16)|
        ((buf[6] & 0xFFL)<<8)|
        ((buf[7] & 0xFFL)<<0);
	return val64;
}
/**
 * Same bytes, opposite order: buf[0] is the least significant byte.
 */
static long u64_from_bytes_swap(byte[] buf){
	long val64 = ((buf[0] & 0xFFL)<<0)|
        ((buf[1] & 0xFFL)<<8)|
        ((buf[2] & 0xFFL)<<16)|
        ((buf[3] & 0xFFL)<<24)|
        ((buf[4] & 0xFFL)<<32)|
        ((buf[5] & 0xFFL)<<40)|
        ((buf[6] & 0xFFL)<<48)|
        ((buf[7] & 0xFFL)<<56);
	return val64;
}

/**
 * A tab follows every 4th byte and a line break every 8th, then a final break; 10 bytes print as
 * 4, 4, break, then 2.
 */
static void print_data(byte[] buf,int len){
	int i = 0;
	while(i < len){
		System.out.printf("%02X ", buf[i]);
		i++;
		if(i%4 ==0){
			System.out.printf("\t");
			if(i%8 == 0){
				System.out.printf("\r\n");
			}
		}
	}
	System.out.printf("\r\n");
}

/**
 * Reflected CRC-16 with polynomial 0xA001, start value 0xFFFF and no final XOR; a zero length
 * returns 0 before the loop. The cast to short makes results at or above 0x8000 negative, so
 * callers need & 0xffff for the unsigned value.
 */
public static short crc16(byte[] bufData, int buflen) 
{ 
    short ret = 0; 
    int CRC = 0x0000ffff; 
    int POLYNOMIAL = 0x0000a001; 

    if (buflen == 0) 
    { 
        return ret; 
    } 

    for (int  i = 0; i < buflen ; i++) 
    { 
        // Each byte is XOR-ed into the low end, then shifted out one bit per inner pass, XOR-ing
        // the polynomial whenever the outgoing bit is 1.
        CRC ^= ((bufData[i]&0xff)); 
        for (int  j = 0; j < 8 ; j++) 
        { 
            if ((CRC & 0x01)!=0) 
            { 
                CRC = (CRC >> 1) ^ POLYNOMIAL; 
            } 
            else 
            { 
                CRC = CRC >> 1; 
            } 
        } 
    } 
    ret = (short)CRC;
    
    return ret; 
}


/**
 * Each byte becomes two uppercase hex digits followed by a space, and trim drops the last space,
 * e.g. {0x0A, (byte)0xFF} gives "0A FF".
 */
public static String byte2HexStr(byte[] b) {
	StringBuilder sb = new StringBuilder("");
    for (int n=0; n<b.length; n++) {
            //将每个字节与0xFF进行与运算，然后借助于Integer转化为16进制
            String stmp=Integer.toHexString(b[n]&0xFF);
            sb.append((stmp.length()==1)?"0"+stmp:stmp);
            sb.append(" ");
    }
    return sb.toString().toUpperCase().trim();
}



}
