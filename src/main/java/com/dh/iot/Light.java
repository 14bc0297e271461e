/*
 * Adds an icon number to Thing's identity and power state.
 */
package com.dh.iot;

public class Light extends Thing
{
	public int mIcon;
}
