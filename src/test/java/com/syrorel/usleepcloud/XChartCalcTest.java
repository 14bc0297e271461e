/*
 * Checks that XChartCalc.CalcArcEndPointXY, for centre (200, 100) and radius 50, puts the end
 * point at the cosine and sine of each of seven angles.
 */
package com.syrorel.usleepcloud;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XChartCalcTest {
	@Test
	public void arcEndPointLiesOnCircleInEveryQuadrant() {
		XChartCalc c = new XChartCalc();
		// One angle per branch: clockwise from 3 o'clock, y pointing down.
		for (float deg : new float[] {45, 90, 135, 180, 225, 270, 315}) {
			c.CalcArcEndPointXY(200, 100, 50, deg);
			// Degrees become radians first, so 90 gives (200, 150): y grows downward.
			assertEquals(200 + 50 * Math.cos(Math.toRadians(deg)), c.getPosX(), 1e-3);
			assertEquals(100 + 50 * Math.sin(Math.toRadians(deg)), c.getPosY(), 1e-3);
		}
	}
}
