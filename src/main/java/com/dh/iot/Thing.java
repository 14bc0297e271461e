/*
 * Base device record with an id, a name and power and connection flags; setPower stores the flag
 * and always returns 0. The constructor is package-private, so only this package can create or
 * subclass it.
 */
package com.dh.iot;

public class Thing
{
	public long mId;
	public String mName;
	public static final boolean ONLINE=true;
	public static final boolean OFFLINE=false;
	public static final boolean POWER_ON=true;
	public static final boolean POWER_OFF=false;
	boolean mPowerState=POWER_OFF;
	boolean mConnectState=OFFLINE;
	Thing(){}
	public boolean getPowerState(){ return mPowerState;}
	public boolean getConnectState(){ return mConnectState;}
	public int setPower(boolean onOff){
		int ret=0;
		mPowerState=onOff;
		return ret;
	}
	
}
