/*
 * Splits one setting into a colour temperature for mCctLight and an RGB888 colour for mRgbLight,
 * and returns 0.
 */
package com.dh.iot;

public class CctRgbLight {
	CctLight mCctLight;
	RgbLight mRgbLight;
	
	public int set(int rgb888, int bright, int cct){
    	int ret=0;
    	
    	mCctLight.setCct(cct);
    	mRgbLight.mixColor(rgb888);
    	
    	return ret;
    }
}
