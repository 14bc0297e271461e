/*
 * One dimmable channel; dim stores the brightness and returns 0.
 */
package com.dh.iot;

public class SingleLight extends Light {
	int mBright=0;
	public int dim(int bright){
		int ret=0;
		mBright=bright;
		return ret;
	}
	
	
}
