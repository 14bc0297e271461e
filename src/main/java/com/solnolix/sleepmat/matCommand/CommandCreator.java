/*
 * Builds each outgoing command as a hex string: a code from CommandDefinition, then any parameters
 * as hex digits, then the CMD_END terminator "FF", which every method appends. Plain mat commands
 * start with one CMD_P2M code, while BRE commands start with a group byte (B0 general, B1 setup,
 * B2 config) followed by a sub-command code. All methods are static and return the string for a
 * caller to send. None keeps state, though createRequestSetupWlanConnect writes back into the
 * BreWifiInfo it is given. Hex letter case differs between methods.
 */
package com.solnolix.sleepmat.matCommand;

import android.os.Build;
import android.util.Log;

import com.solnolix.sleepmat.matDataObject.BreBluetoothInfo;
import com.solnolix.sleepmat.matDataObject.BreWifiInfo;
import com.solnolix.sleepmat.util.ParseUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommandCreator {
	/**
	 * Turns a day index into a one-bit mask: 0 or less gives 1, 1 to 6 give 2 to the power of the
	 * index, and above 6 gives 64, so 6 and 7 both produce 64. E.g. sequence 3 gives 8, sent as
	 * "5008FF" with upper-case hex.
	 */
	public static String createRequestLogBySequence(int sequence)
	{
		int dayMask = 1;
		
		dayMask = sequence;
		if (dayMask <= 0)
			dayMask = 1;
		else if (dayMask > 6 )
			dayMask = 64;
		else
			dayMask = (int)Math.pow(2, sequence); 

		return CommandDefinition.CMD_P2M_LOG  + String.format("%02X", dayMask) + CommandDefinition.CMD_END;
	}
	
	public static String createRequestTemperature()
	{
		return CommandDefinition.CMD_P2M_TEMP + CommandDefinition.CMD_END;
	}
	
	public static String createRequestBreathScope(boolean enable){
		if(enable){
			return CommandDefinition.CMD_P2M_BS + "01" + CommandDefinition.CMD_END;
		}
		else{
			return CommandDefinition.CMD_P2M_BS + "00" + CommandDefinition.CMD_END;
		}
	}

	
	/**
	 * Formats the phone's current local time as ddMMyyyyHHmmss, 14 decimal digits, then sends each
	 * two-digit pair as one lower-case hex byte, so the year becomes two bytes. E.g. hour 23
	 * becomes "17" and minute 59 becomes "3b". The frame is "53", 14 hex digits, then "FF".
	 */
	public static String createRequestSyncTimePhoneToMat()
	{
		String timeHex = "";
		String pair = "";
		SimpleDateFormat dateFormat=new SimpleDateFormat("ddMMyyyyHHmmss");
        String nowTime = dateFormat.format(new Date());
        // Index runs 2, 4 and so on up to 14, taking the substrings [0,2), [2,4) and onward; the
        // formatted length is always 14, so no digit is left over.
        for(int index = 2; index <= nowTime.length();index+=2){
    		pair = nowTime.substring(index-2 , index);
    		timeHex = timeHex + String.format("%02x", Integer.parseInt(pair));
    	}

		return  CommandDefinition.CMD_P2M_TIME + timeHex + CommandDefinition.CMD_END;
	}
	
	/**
	 * Flags start at 0x40, which is always set. Wakup sets bit 0 (0x41), absence adds 0x02, rapid
	 * 0x04 and slow 0x08. Wakup must be checked first because it assigns rather than ORs. E.g.
	 * absence and slow alone give 0x4a, sent as "544aFF".
	 */
	public static String createRequestAlertEnable(boolean wakup, boolean absence, boolean rapid, boolean slow)
	{
		short alertFlags = 0x40;
		
		if (wakup)
			alertFlags = 0x41;
			
		if (absence)
			alertFlags = (short) (alertFlags | 0x02); 
		
		if (rapid)
			alertFlags = (short) (alertFlags | 0x04); 

		if (slow)
			alertFlags = (short) (alertFlags | 0x08); 
		
		return CommandDefinition.CMD_P2M_ALARM_SET + String.format("%02x", alertFlags) + CommandDefinition.CMD_END;
	}
	/**
	 * Sends device type "01" and the phone's Android API level as six lower-case hex digits; API
	 * level 30 becomes "00001e", giving "550100001eFF".
	 */
	public static String createSetMatVersionType()
	{
		String deviceType = "01";
		String osVersionHex = "";
		int osVersion;
		
		osVersion = Build.VERSION.SDK_INT;

		osVersionHex = String.format("%06x", osVersion);

		return CommandDefinition.CMD_P2M_VERSION + deviceType + osVersionHex + CommandDefinition.CMD_END;
	}
	/**
	 * Selection is zero-based and sent plus one, so 0 becomes "01"; a selection above 254 widens
	 * the field past two digits. Volume below uses the same encoding.
	 */
	public static String createSetMatSensitivity(int selection)
	{
		return CommandDefinition.CMD_P2M_SENSITIVITY + String.format("%02x", selection + 1) + CommandDefinition.CMD_END;
	}
	public static String createSetMatVolume(int selection)
	{
		return CommandDefinition.CMD_P2M_VOLUME + String.format("%02x", selection + 1) + CommandDefinition.CMD_END;
	}
	public static String createRequestMuteSpeaker(boolean mute){
		String muteString = "00";
		if(mute){
			muteString = "01";
		}
		return CommandDefinition.CMD_P2M_MUTE + muteString + CommandDefinition.CMD_END;
	}
	public static String createRequestClearAlarm()
	{
		return CommandDefinition.CMD_P2M_ALARM_CLEAR + CommandDefinition.CMD_END;
	}
	public static String createRequestA2dp(boolean enable)
	{
		String enableString = "00";
		if(enable)
		{
			enableString = "01";
		}
		else{
			enableString = "00";
		}
		return CommandDefinition.CMD_P2M_A2DP + enableString + CommandDefinition.CMD_END;
	}
	public static String createRequestMatVersion()
	{
		return CommandDefinition.CMD_P2M_MAT_VERSION + CommandDefinition.CMD_END;
	}
	public static String createRequestStopMonitoring()
	{
		return CommandDefinition.CMD_P2M_STOP_MONITORING + CommandDefinition.CMD_END;
	}
	public static String createRequestSoundMonitor(boolean enable)
	{
		String enableString = "00";
		if(enable)
		{
			enableString = "01";
		}
		else{
			enableString = "00";
		}
		
		return CommandDefinition.CMD_P2M_ENABLE_SOUND + enableString + CommandDefinition.CMD_END;
	}
	public static String createRequestBtVersion()
	{
		return CommandDefinition.CMD_P2M_BT_VERSION + CommandDefinition.CMD_END;
	}
	public static String createRequestFactoryReset()
	{
		return CommandDefinition.CMD_P2M_RESET + CommandDefinition.CMD_END;
	}
	/**
	 * The name passes through ParseUtil.getAsciiFromString, the same conversion applied to
	 * passwords below, with no length field in front of it.
	 */
	public static String createRequestBluetoothNameChange(String name)
	{
		return CommandDefinition.CMD_P2M_CHANGE_BT_NAME + ParseUtil.getAsciiFromString(name) + CommandDefinition.CMD_END;
	}
	public static String createRequestGetTxd1State(){
		return CommandDefinition.CMD_P2M_GET_TXD1_STATE + CommandDefinition.CMD_END;
	}
	public static String createRequestSetRxd1State(boolean isHigh){
		String txdOut;
		if(isHigh){
			txdOut = "01";
		}
		else{
			txdOut = "00";
		}
		return CommandDefinition.CMD_P2M_SET_RXD1_STATE + txdOut + CommandDefinition.CMD_END;
	}
	public static String createRequestGetRxd1State(){
		return CommandDefinition.CMD_P2M_GET_RXD1_STATE + CommandDefinition.CMD_END;
	}
	public static String createRequestSetBoardSpeakerAlert(boolean isOn){
		String onString;
		if(isOn)
			onString = "01";
		else
			onString = "00";
		return CommandDefinition.CMD_P2M_SET_BOARD_SPEAKER_ALERT + onString + CommandDefinition.CMD_END;
	}
	public static String createRequestGetBoardSpeakerAlert(){
		return CommandDefinition.CMD_P2M_GET_BOARD_SPEAKER_ALERT + CommandDefinition.CMD_END;
	}
	/**
	 * Setup-group frames are "B1" plus a sub-command; this one is "B100FF" and the stop request
	 * below is "B101FF".
	 */
	public static String createRequestSetup()
	{
		return CommandDefinition.CMD_BRE_SETUP + CommandDefinition.CMD_BRE_P2B_SETUP_REQUEST + CommandDefinition.CMD_END;
	}
	
	public static String createRequestSetupStop()
	{
		return CommandDefinition.CMD_BRE_SETUP + CommandDefinition.CMD_BRE_P2B_SETUP_STOP_REQUEST + CommandDefinition.CMD_END;
	}
	
	public static String createRequestSetupWlanInquiry()
	{
		return CommandDefinition.CMD_BRE_SETUP + CommandDefinition.CMD_BRE_P2B_WLAN_INQUIRY_REQUEST + CommandDefinition.CMD_END;
	}
	
	/**
	 * Builds the WLAN connect frame from a scanned network and the key the user typed. A null
	 * pskContent throws a NullPointerException at the length call. The adjusted encryption mode
	 * and cipher are stored back into breWifiInfo, so the caller's object changes.
	 */
	public static String createRequestSetupWlanConnect(BreWifiInfo breWifiInfo, String pskContent)
	{
		String encryption;
		String encryptionMode;
		String wpaCipher;
		String networkType;
		String bandWidth;
		String channel;
		String wepKeyLength;
		int nKeyLength;
		boolean bPaswordRaw = false;
		
		String password = pskContent;
		// nKeyLength keeps the typed length, taken before any ASCII conversion or lower-casing,
		// and feeds the length prefix below.
		nKeyLength = pskContent.length();
		
		encryption = breWifiInfo.encryption1;
		encryptionMode = breWifiInfo.encryptionMode1;
		wpaCipher = breWifiInfo.wpaCipher1;
		networkType = breWifiInfo.networkType;
		bandWidth = breWifiInfo.bandWidth;
		channel = breWifiInfo.channel;
		// The default key-length field is the typed length in hex; the WEP branch replaces it only
		// for the four lengths it recognises.
		wepKeyLength = ParseUtil.intToHex(pskContent.length());
		// WEP keys of 5 or 13 characters go as ASCII text, and keys of 10 or 26 go as the hex
		// digits typed. 5 and 10 set wepKeyLength "01", 13 and 26 set "02", and wpaCipher carries the
		// length. Any other length keeps the scanned cipher and the raw length.
		if (breWifiInfo.encryption1.equalsIgnoreCase(CommandDefinition.WLAN_SECURITY_WEP))
		{
			encryptionMode = "00";
			if (password.length() == 13)
			{
				wepKeyLength = "02";
				wpaCipher = ParseUtil.intToHex(13);
			}
			
			if (password.length() == 26)
			{
				wepKeyLength = "02";
				wpaCipher = ParseUtil.intToHex(26);
			}
			
			if (password.length() == 5)
			{
				wepKeyLength = "01";
				wpaCipher = ParseUtil.intToHex(5);
			}
			if (password.length() == 10)
			{
				wepKeyLength = "01";
				wpaCipher = ParseUtil.intToHex(10);
			}
			
			if (password.length() == 5 || password.length() == 13)
				bPaswordRaw = true;
		}
		else if (breWifiInfo.encryption1.equalsIgnoreCase(CommandDefinition.WLAN_SECURITY_WPA_PSK)
				|| breWifiInfo.encryption1.equalsIgnoreCase(CommandDefinition.WLAN_SECURITY_WPA2_PSK)
				|| breWifiInfo.encryption1.equalsIgnoreCase(CommandDefinition.WLAN_SECURITY_WPA_MIX))
		{
			// A WPA passphrase shorter than 64 characters goes through getAsciiFromString. A key
			// of 64 or more characters is sent as its own characters, lower-cased, so mixed-case
			// input gives the same frame.
			if (password.length() < 64)
			{
				bPaswordRaw = true;
			}
			else
			{
				password = password.toLowerCase();
			}
			// A scanned cipher of "03" is sent as "02"; other values pass through.
			if (wpaCipher.equalsIgnoreCase("03"))
				wpaCipher = "02";
		}
		

		// Security codes other than WEP and the three PSK types match neither branch, so their key
		// goes out unconverted and the scanned mode and cipher are kept. This write-back leaves
		// breWifiInfo holding what was sent.
		breWifiInfo.encryptionMode1 = encryptionMode;
		breWifiInfo.wpaCipher1 = wpaCipher;
		if (bPaswordRaw)
		{
			password = ParseUtil.getAsciiFromString(password);
		}
		// Field order after the length prefix: SSID length, SSID, encryption, mode, cipher,
		// network type, bandwidth, channel, a fixed "00", key-length field, then the key.
		String fields = breWifiInfo.ssidLengthHex + breWifiInfo.ssidHex + encryption + encryptionMode + wpaCipher + networkType + bandWidth + channel + "00" + wepKeyLength + password; 
		// The length is 9 plus ssidLength plus the typed key length, not the converted key's
		// length; e.g. ssidLength 8 and a 10-character WEP key give 27.
		int nLength =  9 + breWifiInfo.ssidLength + nKeyLength;
		fields = ParseUtil.intToHex(nLength) + fields;
		return CommandDefinition.CMD_BRE_SETUP + CommandDefinition.CMD_BRE_P2B_WLAN_CONNECT_REQUEST + fields + CommandDefinition.CMD_END;
	}
	
	public static String createRequestSetupBluetoothInquiry()
	{
		return CommandDefinition.CMD_BRE_SETUP + CommandDefinition.CMD_BRE_P2B_BLUETOOTH_DEVICE_INQUIRY + "00000500" + CommandDefinition.CMD_END;
	}
	public static String createRequestSetupBluetoothConnect(BreBluetoothInfo breBluetoothInfo)
	{
		// The device's raw field is inserted unchanged between the sub-command and "FF".
		return CommandDefinition.CMD_BRE_SETUP + CommandDefinition.CMD_BRE_P2B_BLUETOOTH_DEVICE_CONNECT_REQUEST + breBluetoothInfo.raw + CommandDefinition.CMD_END;
	}
	public static String createRequestSetupBluetoothDisconnect()
	{
		return CommandDefinition.CMD_BRE_SETUP + CommandDefinition.CMD_BRE_P2B_BLUETOOTH_DISCONNECT_CURRENT_REQUEST + CommandDefinition.CMD_END;
	}
	public static String createRequestSetupBluetoothStopInquiry()
	{
		return CommandDefinition.CMD_BRE_SETUP + CommandDefinition.CMD_BRE_P2B_BLUETOOTH_STOP_DEVICE_INQUIRY + CommandDefinition.CMD_END;
	}
	
	/**
	 * Config start and stop share sub-command "00": "01" plus the password starts, and "00" with
	 * no password stops.
	 */
	public static String createRequestConfigStart(String password)
	{
		return CommandDefinition.CMD_BRE_CONFIG + CommandDefinition.CMD_BRE_P2B_CONFIG_REQUEST + "01" + ParseUtil.getAsciiFromString(password) + CommandDefinition.CMD_END;
	}
	public static String createRequestConfigStop()
	{
		return CommandDefinition.CMD_BRE_CONFIG + CommandDefinition.CMD_BRE_P2B_CONFIG_REQUEST + "00" + CommandDefinition.CMD_END;
	}
	public static String createRequestConfigCurrentConfig()
	{
		return CommandDefinition.CMD_BRE_CONFIG + CommandDefinition.CMD_BRE_P2B_CONFIG_READ_CURRENT_CONFIG_REQUEST + CommandDefinition.CMD_END;
	}
	public static String createRequestConfigChangePassword(boolean isConfig, String password)
	{
		String configString = "00";
		if (isConfig)
			configString = "01";
		else
			configString = "00";
		return CommandDefinition.CMD_BRE_CONFIG + CommandDefinition.CMD_BRE_P2B_CONFIG_CHANGE_PASSWORD_REQUEST + 
				configString + ParseUtil.getAsciiFromString(password) + CommandDefinition.CMD_END;
	}
	/**
	 * Only firmwareType 1 selects "01"; every other value, including 0 and negatives, sends "00".
	 * The total length goes to ParseUtil.longTohexToAsciiString with 12 as its second argument,
	 * against 8 for each payload in the send-raw request.
	 */
	public static String createRequestFirmwareUpgradeStart(int firmwareType, long dataLength)
	{
		String typeString = "00";
		if (firmwareType == 1)
			typeString = "01";
			
		return CommandDefinition.CMD_BRE_CONFIG + CommandDefinition.CMD_BRE_P2B_CONFIG_UPGRADE_FIRMWARE_START_REQUEST + 
				typeString + ParseUtil.longTohexToAsciiString(dataLength, 12) + CommandDefinition.CMD_END;
	}
	/**
	 * Each chunk frame carries the type byte, then a packet flag of "02" for the last chunk or
	 * "00" otherwise, then the payload value.
	 */
	public static String createRequestFirmwareUpgradeSendRawInfo(int firmwareType, long payload, boolean lastPacket)
	{
		String typeString = "00";
		String lastPacketString = "00";
		
		if (firmwareType == 1)
			typeString = "01";
		else
			typeString = "00";
			
		if (lastPacket)
			lastPacketString = "02";
		else
			lastPacketString = "00";
		
		return CommandDefinition.CMD_BRE_CONFIG + CommandDefinition.CMD_BRE_P2B_CONFIG_UPGRADE_FIRMWARE_SEND_RAW_REQUEST + 
				typeString + lastPacketString + ParseUtil.longTohexToAsciiString(payload, 8) + CommandDefinition.CMD_END;
	}
	/**
	 * Cancel reuses the send-raw sub-command and puts "04" where send-raw puts its packet flag,
	 * with no payload; type 1 gives "B2040104FF".
	 */
	public static String createRequestFirmwareUpgradeCancel(int firmwareType)
	{
		String typeString = "00";
		if (firmwareType == 1)
			typeString = "01";
			
		return CommandDefinition.CMD_BRE_CONFIG + CommandDefinition.CMD_BRE_P2B_CONFIG_UPGRADE_FIRMWARE_SEND_RAW_REQUEST + 
				typeString + "04" + CommandDefinition.CMD_END;
	}
	public static String createRequestAuthorize(String password)
	{
		return CommandDefinition.CMD_BRE_GENERAL + CommandDefinition.CMD_BRE_P2B_GENERAL_AUTHORIZE_REQUEST + 
				ParseUtil.getAsciiFromString(password) + CommandDefinition.CMD_END;
	}
	/**
	 * isIOTC true sends "00" and false sends "01"; the initial value is always replaced.
	 */
	public static String createRequestConnectionIndication(boolean isIOTC)
	{
		String connectionString = "00";
		if (isIOTC)
			connectionString = "00";
		else
			connectionString = "01";
			
		return CommandDefinition.CMD_BRE_GENERAL + CommandDefinition.CMD_BRE_P2B_GENERAL_CONNECTION_TYPE_INDICATION + 
				connectionString + CommandDefinition.CMD_END;
	}
	
	/**
	 * Logs every call at error level, then sends day as two hex digits, offset as four and length
	 * as two, all lower case. E.g. day 1, offset 300 and length 16 give "6301012c10FF". Values too
	 * big for their width widen the field and shift the later ones.
	 */
	public static String createRequestSleepLog(int day, int offset, int length)
	{		
		Log.e("createRequestSleepLog", day+","+offset+","+length);

		String offsetHex=String.format("%04x", offset);

		String params = "";
		params = String.format("%02x", day);
		params = params + offsetHex;
		params = params + String.format("%02x", length);
		return CommandDefinition.CMD_P2M_SLEEP_LOG + params + CommandDefinition.CMD_END;
	}
}
