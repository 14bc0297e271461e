/*
 * Callback contract a listener implements to receive decoded messages: mat readings and logs, BRE
 * setup, configuration and Bluetooth replies, power-off, pin states and the mat's clock. Values
 * arrive already parsed into ints, floats, Strings or matDataObject types. Every method returns
 * void, so data flows one way, to the implementer.
 */
package com.solnolix.sleepmat.matCommand;

import com.solnolix.sleepmat.matDataObject.BreBluetoothInfo;
import com.solnolix.sleepmat.matDataObject.BreSetupConfiguration;
import com.solnolix.sleepmat.matDataObject.BreWifiInfo;
import com.solnolix.sleepmat.matDataObject.MatConfiguration;
import com.solnolix.sleepmat.matDataObject.MatStatus;
import com.solnolix.sleepmat.matDataObject.SleepLog;
import com.solnolix.sleepmat.matDataObject.SoundLog;
import com.solnolix.sleepmat.matDataObject.TemperatureLog;

public interface SleepMatDataInterface {
	public void onBabyStatusReceived(MatStatus matStatus);
	public void onTemperatureReceived(float temperature);
	public void onBreathScopeReceived(int data);
	public void onA2DPStatusReceived(boolean a2dpIsOn);
	public void onTemperatureLogReceived(TemperatureLog temperatureLog);
	public void onSoundLogReceived(SoundLog soundLog);
	public void onSleepLogReceived(SleepLog sleepLog);
	public void onSoundLevelReceived(int level);
	public void onMatTypeVersionReceived(int matType, int matVersion);
	public void onMatMcuVersionReceived(String version);
	public void onMatAckReceived(int AckCommand);
	public void onBluetoothVersionReceived(int BtVersion);
	public void onMatConfigurationReceived(MatConfiguration matConfiguration);
	

	/**
	 * Setup, configuration and general BRE replies report plain int result and reason codes;
	 * CommandDefinition defines no constants for their values.
	 */
	public void	onBRESetupResponseReceived(int result);
	public void	onSetupExitResponseReceived(int result);
	public void	onWLANInquiryResultReceived(BreWifiInfo breWifiInfo);
	public void onWLANInquiryFinishReceived(int infoCount);
	public void	onWLANConnectResponseReceived(int result);
	public void onBRECurrentSetupReceived(BreSetupConfiguration breSetupConfiguration);
	public void	onConfigurationResponseReceived(int result, int reason);
	public void	onConfigurationCurrentResultReceived(String firstValue, String secondValue, int firstState, int secondState);
	public void	onChangePasswordResponseReceived(int result, int reason);
	public void	onFirmwareUpgradeResponseReceived(int result, int reason);
	public void onAuthorizeResponseReceived(int result);
	public void onMatStatusIndicationReceived(int deviceMode, int status);
	public void	onBreFirmwareVersionReceived(String firstVersion, String secondVersion, int type);
	
	/**
	 * Bluetooth callbacks carry a type alongside the status or count, and each inquiry result
	 * arrives as one BreBluetoothInfo per call, like the WLAN inquiry results.
	 */
	public void	onBluetoothDeviceConnectConfirmReceived(int type, int status);
	public void	onBluetoothDisconnectIndicationReceived(int type, int status);
	public void	onBluetoothInquiryResultReceived(BreBluetoothInfo breBluetoothInfo);
	public void onBluetoothInquiryFinishReceived(int type, int count);

	public void onMatPowerOffStatusReceived();
	
	public void txd1State(int state);
	public void rxd1State(int state);
	
	public void boardSpeakerAlert(int state);
	
	public void onMatRequestTimeReceived();

	/**
	 * Clock fields arrive as separate ints; the interface fixes no range or base for month or
	 * year.
	 */
	public void onSleepMatTimeReceived( int year, int month, int day, int hour, int minute, int second);
	
	/**
	 * date and offset mirror the day and offset that createRequestSleepLog writes into a request,
	 * and the payload comes as a String.
	 */
	public void onSleepLogDataRecieved(int date,int offset, String data);
	
}
