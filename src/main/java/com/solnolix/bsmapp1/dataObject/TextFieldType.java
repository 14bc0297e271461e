/*
 * Tags a text field as the Bluetooth name, one of four password fields, or none.
 */
package com.solnolix.bsmapp1.dataObject;

public enum TextFieldType {
	
	TEXTFIELD_TYPE_NONE,
	BLUETOOTH_NAME,
	CONNECTION_PASSWORD,
	CONFIGURATION_PASSWORD,
	SET_CONNECTION_PASSWORD,
	SET_CONFIGURATION_PASSWORD

}
