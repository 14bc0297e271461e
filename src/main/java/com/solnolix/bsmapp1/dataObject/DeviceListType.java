/*
 * Classifies a device list as Bluetooth, Wi-Fi, UID-based, or none.
 */
package com.solnolix.bsmapp1.dataObject;

public enum DeviceListType {
	
	DEVICE_LIST_TYPE_NONE,
	BLUETOOTH_DEVICE,
	WIFI_DEVICE,
	UID_DEVICE

}
