/*
 * Four public String fields with no logic: raw, timestamp, sendReceive and rawType.
 */
package com.solnolix.bsmapp1.dataObject;

public class MessageObject {

	public	String raw;
	public	String timestamp;
	public	String sendReceive;
	public	String rawType;
}
