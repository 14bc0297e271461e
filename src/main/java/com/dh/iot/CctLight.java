/*
 * Holds a colour temperature value and passes brightness to the cold-white channel; both setters
 * return 0.
 */
package com.dh.iot;

public class CctLight {
	SingleLight mWarmWhite;
	SingleLight mColdWhite;
	int mCct=0;
	public int setCct(int cct){
		int ret=0;
		mCct=cct;
		
		return ret;
	}
	public int setBright(int bright){
		int ret=0;
		mColdWhite.dim(bright);
		return ret;
	};
}
