/*
 * Three firmware images, each bound to the download URL that getURL returns unchanged.
 */
package com.solnolix.bsmapp1.dataObject;

public enum FirmwareType {
	 
	KERNEL ("http://firmware-host.example/linux.bin"),
	SDK ("http://firmware-host.example/root.bin"),
	BT ("http://firmware-host.example/fw.bin");

	private String url;
	
	FirmwareType(String url) {
		this.url = url;
	}
	
	public String getURL() {
		return url;
	}

}
