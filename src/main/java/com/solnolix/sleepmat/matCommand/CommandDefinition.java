/*
 * Holds the protocol codes as two-character hex strings: the "FF" terminator, mat-to-phone (M2P)
 * and phone-to-mat (P2M) codes, BRE group bytes with their sub-commands in both directions, and
 * WLAN security codes. The same digits recur across sets; "50" is CMD_P2M_LOG, a config response,
 * an authorize response and a Bluetooth inquiry sub-command. A code's meaning therefore depends on
 * its position in the frame and, for BRE sub-commands, on the group byte before it. CommandCreator
 * uses the P2M and P2B codes and none of the others.
 */
package com.solnolix.sleepmat.matCommand;

public class CommandDefinition {
	/**
	 * Appended by every CommandCreator method to close a frame.
	 */
	public static final String CMD_END = "FF";

	public static final String CMD_M2P_BABY_STATUS = "01";
	public static final String CMD_M2P_BR_SCOPE = "02";
	public static final String CMD_M2P_ACTIVITY_LOG = "03";
	public static final String CMD_M2P_TEMPERATURE = "04";
	public static final String CMD_M2P_CONFIG = "05";
	public static final String CMD_M2P_CURRENT_TIME = "06";
	public static final String CMD_M2P_TYPE_VERSION = "07";
	public static final String CMD_M2P_A2DP_STATUS = "09";
	public static final String CMD_M2P_MAT_VERSION = "0A";
	public static final String CMD_M2P_SOUND_LEVEL = "0B";
	public static final String CMD_M2P_ACK = "0C";
	public static final String CMD_M2P_BT_VERSION = "0D";
	public static final String CMD_M2P_POWER_OFF = "21";
	public static final String CMD_M2P_SLEEP_LOG = "23";
	public static final String CMD_M2P_TIME = "24";
	public static final String CMD_M2P_BOARD_SPEAKER_ALERT = "33";
	public static final String CMD_M2P_TXD1_STATE = "31";
	public static final String CMD_M2P_RXD1_STATE = "32";

	
	public static final String CMD_M2P_ACTIVITY_LOG2 = "A3";
	
	
	
	
	/**
	 * Phone-to-mat codes run from 50 to 78 with gaps; none of them equals an M2P code in this
	 * class.
	 */
	public static final String CMD_P2M_LOG = "50";
	public static final String CMD_P2M_TEMP = "51";
	public static final String CMD_P2M_BS = "52";
	public static final String CMD_P2M_TIME = "53";
	public static final String CMD_P2M_ALARM_SET = "54";
	public static final String CMD_P2M_VERSION = "55";
	public static final String CMD_P2M_SENSITIVITY = "56";
	public static final String CMD_P2M_VOLUME = "57";
	public static final String CMD_P2M_MUTE = "58";
	public static final String CMD_P2M_ALARM_CLEAR = "59";
	public static final String CMD_P2M_A2DP = "5B";
	public static final String CMD_P2M_MAT_VERSION = "5C";
	public static final String CMD_P2M_STOP_MONITORING = "5D";
	public static final String CMD_P2M_ENABLE_SOUND = "5E";
	public static final String CMD_P2M_BT_VERSION = "5F";
	public static final String CMD_P2M_RESET = "60";
	public static final String CMD_P2M_CHANGE_BT_NAME = "62";
	public static final String CMD_P2M_SLEEP_LOG = "63";
	public static final String CMD_P2M_GET_TXD1_STATE = "74";
	public static final String CMD_P2M_SET_RXD1_STATE = "75";
	public static final String CMD_P2M_GET_RXD1_STATE = "76";
	public static final String CMD_P2M_SET_BOARD_SPEAKER_ALERT = "77";
	public static final String CMD_P2M_GET_BOARD_SPEAKER_ALERT = "78";
	
	/**
	 * This is separate from com.solnolix.bsmapp1.dataObject.FirmwareType, and CommandCreator takes
	 * a plain int firmware type instead of either.
	 */
	public enum FirmwareType {
		WLAN_FIRMWARE,
		BT_FIRMWARE
	}
	public enum PasswordType {
		CONNECTION,
		CONFIGURATION,
		WIFI
	}
	/**
	 * Group bytes that open every BRE frame. The sub-command codes below only have meaning after
	 * one of them, which is why "00" appears in all three groups.
	 */
	public static final String CMD_BRE_CONFIG = "B2"; 
	public static final String CMD_BRE_SETUP = "B1"; 
	public static final String CMD_BRE_GENERAL = "B0"; 
	
	public static final String CMD_BRE_P2B_CONFIG_REQUEST = "00"; 
	public static final String CMD_BRE_P2B_CONFIG_READ_CURRENT_CONFIG_REQUEST = "01"; 
	public static final String CMD_BRE_P2B_CONFIG_CHANGE_PASSWORD_REQUEST = "02"; 
	public static final String CMD_BRE_P2B_CONFIG_UPGRADE_FIRMWARE_START_REQUEST = "03"; 
	public static final String CMD_BRE_P2B_CONFIG_UPGRADE_FIRMWARE_SEND_RAW_REQUEST = "04"; 
	
	/**
	 * Each config response is its request code plus 0x50, except that both firmware upgrade
	 * requests (03 start, 04 send-raw) share 53.
	 */
	public static final String CMD_BRE_B2P_CONFIG_RESPONSE = "50"; 
	public static final String CMD_BRE_B2P_CONFIG_READ_CURRENT_CONFIG_RESPONSE = "51"; 
	public static final String CMD_BRE_B2P_CONFIG_CHANGE_PASSWORD_RESPONSE = "52"; 
	public static final String CMD_BRE_B2P_CONFIG_UPGRADE_FIRMWARE_RESPONSE = "53"; 
	
	public static final String CMD_BRE_P2B_SETUP_REQUEST = "00"; 
	public static final String CMD_BRE_P2B_SETUP_STOP_REQUEST = "01"; 
	public static final String CMD_BRE_P2B_WLAN_INQUIRY_REQUEST = "30"; 
	public static final String CMD_BRE_P2B_WLAN_CONNECT_REQUEST = "31"; 
	public static final String CMD_BRE_P2B_BLUETOOTH_DEVICE_INQUIRY = "50"; 
	public static final String CMD_BRE_P2B_BLUETOOTH_DEVICE_CONNECT_REQUEST = "51"; 
	public static final String CMD_BRE_P2B_BLUETOOTH_DISCONNECT_CURRENT_REQUEST = "52"; 
	public static final String CMD_BRE_P2B_BLUETOOTH_STOP_DEVICE_INQUIRY = "53"; 
	
	public static final String CMD_BRE_B2P_SETUP_RESPONSE = "10"; 
	public static final String CMD_BRE_B2P_SETUP_EXIT_RESPONSE = "12"; 
	public static final String CMD_BRE_B2P_SETUP_CURRENT_CONFIG_INDICATION = "11"; 
	public static final String CMD_BRE_B2P_WLAN_INQUIRY_RESULT_INDICATION = "40"; 
	public static final String CMD_BRE_B2P_WLAN_INQUIRY_FINISH = "41"; 
	public static final String CMD_BRE_B2P_WLAN_CONNECT_RESPONSE = "42"; 
	public static final String CMD_BRE_B2P_BLUETOOTH_DEVICE_INQUIRY_RESULT_INDICATION = "60"; 
	public static final String CMD_BRE_B2P_BLUETOOTH_DEVICE_INQUIRY_FINISH_INDICATION = "61"; 
	public static final String CMD_BRE_B2P_BLUETOOTH_DEVICE_CONNECT_CONFIRM = "62"; 
	public static final String CMD_BRE_B2P_BLUETOOTH_DEVICE_DISCONNECT_INDICATION = "63"; 
	
	public static final String CMD_BRE_P2B_GENERAL_AUTHORIZE_REQUEST = "00"; 
	public static final String CMD_BRE_P2B_GENERAL_CONNECTION_TYPE_INDICATION = "0A";
	
	public static final String CMD_BRE_B2P_GENERAL_AUTHORIZE_RESPONSE = "50"; 
	public static final String CMD_BRE_B2P_GENERAL_BRE_FIRMWARE_VERSION_INDICATION = "52"; 
	public static final String CMD_BRE_B2P_GENERAL_MAT_STATUS_INDICATION = "51"; 

	/**
	 * Compared case-insensitively with BreWifiInfo.encryption1 in createRequestSetupWlanConnect,
	 * where WEP and the PSK-style codes 03, 05 and 07 get special handling and any other code
	 * passes through unchanged.
	 */
	public static final String WLAN_SECURITY_WEP = "01"; 
	public static final String WLAN_SECURITY_WAPI = "02"; 
	public static final String WLAN_SECURITY_WPA_PSK = "03"; 
	public static final String WLAN_SECURITY_WPA2_PSK = "05"; 
	public static final String WLAN_SECURITY_WPA_1X = "04"; 
	public static final String WLAN_SECURITY_WPA2_1X = "06"; 
	public static final String WLAN_SECURITY_WPA_MIX = "07"; 
	
}
