/*
 * Groups red, green and blue SingleLight channels; mixColor returns 0.
 */
package com.dh.iot;

public class RgbLight {
	SingleLight mRed;
	SingleLight mGreen;
	SingleLight mBlue;
	public int mixColor(int rgb888){
		return 0;
	}
}
