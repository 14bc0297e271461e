/*
 * Connects an Android app to a sleep mat and relays data both ways. getSleepMat returns a single
 * shared instance, but only to apps whose package name passes validateId. startSleepMat then picks
 * a BRE or classic Bluetooth connection and registers this object as the listener of both that
 * connection and the DataParser. Raw text from the connection goes through dataReceived into the
 * parser, and the parser calls back the typed callbacks here. Those callbacks reach the app's
 * listeners on the UI thread when the stored context is an Activity. Outgoing requests are built
 * by CommandCreator and written to the connection, so startSleepMat must succeed before any
 * request method is called.
 */
package com.solnolix.sleepmat;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.solnolix.sleepmat.matCommand.CommandCreator;
import com.solnolix.sleepmat.matCommand.DataParser;
import com.solnolix.sleepmat.matCommand.SleepMatDataInterface;
import com.solnolix.sleepmat.matConnection.MatBre;
import com.solnolix.sleepmat.matConnection.MatClassicBT;
import com.solnolix.sleepmat.matConnection.MatConnection;
import com.solnolix.sleepmat.matConnection.MatConnectionBreMode;
import com.solnolix.sleepmat.matConnection.MatConnectionMode;
import com.solnolix.sleepmat.matConnection.MatConnectionState;
import com.solnolix.sleepmat.matConnection.SleepMatConnectionInterface;
import com.solnolix.sleepmat.matDataObject.BreBluetoothInfo;
import com.solnolix.sleepmat.matDataObject.BreSetupConfiguration;
import com.solnolix.sleepmat.matDataObject.BreWifiInfo;
import com.solnolix.sleepmat.matDataObject.MatConfiguration;
import com.solnolix.sleepmat.matDataObject.MatStatus;
import com.solnolix.sleepmat.matDataObject.SleepLog;
import com.solnolix.sleepmat.matDataObject.SleepLogRaw;
import com.solnolix.sleepmat.matDataObject.SleepLogRawCache;
import com.solnolix.sleepmat.matDataObject.SoundLog;
import com.solnolix.sleepmat.matDataObject.TemperatureLog;

import java.util.Calendar;

/**
 * Implements both listener interfaces so it can sit between the connection and parser below it and
 * the app's listeners above it, with the same callbacks on each side.
 */
public class SleepMat implements SleepMatConnectionInterface,SleepMatDataInterface {
	/**
	 * Shared instance, created on the first getSleepMat call that passes the package check and
	 * returned on every later call.
	 */
	public static volatile SleepMat sleepMat;
	/**
	 * Static and assigned by the constructor, so one context serves the whole process. It is used
	 * for package checks, for creating connections and for choosing whether callbacks are posted
	 * to the UI thread.
	 */
	public static volatile Context context;
	/**
	 * startSleepMat refuses the BRE mode while this is null, so it must be set before starting
	 * that mode.
	 */
	public static volatile String breUID;
	/**
	 * Sent by requestConfigStart; it is read when the request is made, so it must be set first.
	 */
	public static volatile String breConfigPassword;
	/**
	 * Sent by requestConnectAuthorize when authorization is requested.
	 */
	public static volatile String breConnectPassword;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, used to turn a midnight-to-midnight difference into
     * whole days.
     */
    private final long MILLISECOND_IN_DAY = 24 * 60 * 60 * 1000;

	/**
	 * App listener for connection events; while it is null those events are dropped.
	 */
	SleepMatConnectionInterface sleepMatConnectionInterface;
	/**
	 * App listener for parsed mat data; while it is null every data callback is dropped.
	 */
	SleepMatDataInterface sleepMatDataInterface;
	/**
	 * Null until startSleepMat picks a mode. It is kept after stopSleepMat, so the connection
	 * getters keep reporting from it.
	 */
	MatConnection matConnection;
	public static volatile int connectingMatVersion = 0;
	public static volatile String connectingMacAddress = null;
	DataParser dataParser;
	public static volatile String brandName="";

	/**
	 * Reset to 0 every time startSleepMat runs.
	 */
	public static volatile int matAPIVersion = 0;

	/**
	 * Bitmask of the day whose sleep log is being fetched, 1 << days-ago, or 0 when no request is
	 * pending. While it is non-zero, requestSleepLog on the newer API sends nothing. A received
	 * log, a disconnect or a failed connection clears it.
	 */
	public int sleepLogRequestingDay = 0;
	
	/**
	 * Writes the static context, so constructing another instance would change the context seen by
	 * the shared one.
	 */
	public SleepMat(Context context) {
		this.context = context;
	}
	
	/**
	 * Accepts only ids of exactly 20 characters that start with the fixed prefix and end in 01 to
	 * 99. Any parse exception is caught and leaves the result false.
	 */
	public static boolean validateIdRange(String id){
		boolean validated = false;
		// The fixed prefix is 18 characters, so a 20-character id leaves exactly two trailing
		// characters as the number. The prefix followed by "07" passes with 7, while "00", "-1"
		// and non-numeric endings fail.
		if(id.startsWith("com.dalrivo.health") && id.length()==20){
			String numStr = id.substring(18);
			try{
				int num = Integer.parseInt(numStr);
				
				if(num > 0 && num <=99){
					validated = true;
				}
			}catch(NumberFormatException e){

			}catch(NullPointerException e){

			}
		}
		// Stays false unless every check passed.
		return validated;
	}
	
	/**
	 * Case-insensitive match against a few fixed package names, or the numbered range checked by
	 * validateIdRange. Both getSleepMat and startSleepMat gate on it.
	 */
	public static boolean validateId(Context context){
		return context.getPackageName().equalsIgnoreCase("com.solnolix.bsmapp1") 
				|| context.getPackageName().equalsIgnoreCase("com.syrorel.ubabycloud") 
				|| context.getPackageName().equalsIgnoreCase("com.solnolix.sts200") 
				|| context.getPackageName().equalsIgnoreCase("com.goodbaby.gbinfur")
				|| validateIdRange(context.getPackageName())
				;
	}
	/**
	 * Returns null to apps whose package fails the check. Once the instance exists, later context
	 * arguments are only used for that check and do not replace the stored context.
	 */
	public static SleepMat getSleepMat(Context context) {
		if(!validateId(context)){
			return null;
		}
		if (sleepMat == null) {
			sleepMat = new SleepMat(context);
		}
		return sleepMat;
	}
	
	/**
	 * Returns false if the package check fails, the mode is null, BRE is chosen without breUID, or
	 * no connection exists. Otherwise it reports what the connection's startConnection returned,
	 * or true for another mode when a connection already exists.
	 */
	public boolean startSleepMat(MatConnectionMode mode) {
		if(!validateId(context)){
			return false;
		}
		
		// Cleared at each start, whatever value an earlier session left.
		matAPIVersion = 0;
		// The parser is fetched with this object and then given this object as its listener, so
		// parsed results come back through the callbacks below.
		dataParser = DataParser.getInstance(this);
		dataParser.setListener(this);
		// Marks the mat date as unknown, so requestSleepLogByDate answers -4 on a BRE connection
		// until onSleepMatTimeReceived stores a date.
		this.matYear = this.matMonth = this.matDay = -1;
		if (mode == MatConnectionMode.MAT_BRE) {
			if (breUID == null) {
				return false;
			}
			// BRE mode needs breUID; the check above returns before any connection is fetched when
			// it is missing.
			matConnection = MatBre.getConnection(context);
		}
		
		if (mode == MatConnectionMode.MAT_CLASSIC) {
			matConnection = MatClassicBT.getConnection(context);
		}
		
		// A null mode, or MAT_NONE before any connection, returns false without touching the
		// connection.
		if (mode != null && matConnection != null) {
			// Registered before startConnection, so connection events raised during start already
			// reach this object.
			matConnection.setListener(this);
			if (mode == MatConnectionMode.MAT_BRE) {
				return matConnection.startConnection();
			}
			if (mode == MatConnectionMode.MAT_CLASSIC) {
				return matConnection.startConnection();
			}
			// Reached only for a mode that is neither BRE nor classic while an earlier connection
			// is still held; nothing is started.
			return true;
		}

		return false;
	}
	
	/**
	 * Stop MAT Connection and stop monitoring
	 */
	public boolean stopSleepMat() {
		// Returns false when no connection was ever chosen or its mode reports MAT_NONE.
		if(matConnection == null || matConnection.getMatConnectionMode() == MatConnectionMode.MAT_NONE){
			return false;
		}
		// The connection object itself is kept, so a later startSleepMat with the same mode can
		// reuse it.
		matConnection.closeConnection();
		return true;
	}

	@Override
	public void dataReceived(String data) {
		// Raw text from the connection goes straight to the parser, which answers through the
		// typed callbacks in this class.
		dataParser.parseData(data);
	}

	@Override
	public void writeData(final String data) {
		// Same relay pattern as every callback below: drop the event when no listener is set, post
		// it with runOnUiThread when the context is an Activity, otherwise call the listener on
		// the current thread.
		if (sleepMatConnectionInterface != null) {
			// runOnUiThread runs the action at once when already on the UI thread and queues it
			// otherwise, so the listener may run after this method returns.
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatConnectionInterface.writeData(data);
					}
				});
			} else {
				sleepMatConnectionInterface.writeData(data);
			}
		}
	}

	/**
	 * The app is notified first, then version queries are written on the calling thread, so those
	 * commands can go out before a posted matConnected reaches the listener.
	 */
	@Override
	public void matConnected() {
		if (sleepMatConnectionInterface != null) {

			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatConnectionInterface.matConnected();
					}
				});
			} else {
				sleepMatConnectionInterface.matConnected();
			}
		}
		
		// Asks for the MCU and Bluetooth versions on every connect; the answers come back through
		// onMatMcuVersionReceived and onBluetoothVersionReceived.
		requestMatMcuVersion();
		requestBluetoothVersion();
		if(matConnection.getMatConnectionMode() == MatConnectionMode.MAT_BRE){
			// BRE connections always switch all four alert types on after connecting.
			requestSetAlarmConfiguration(true, true, true, true);
		}
	}

	@Override
	public void matDisconnected() {
		// Clears any pending log request so a new one can start after a reconnect.
		sleepLogRequestingDay = 0;
		if (sleepMatConnectionInterface != null) {

			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatConnectionInterface.matDisconnected();
					}
				});
			} else {
				sleepMatConnectionInterface.matDisconnected();
			}
		}
	}
	
	@Override
	public void matConnectionFailed(final String detail) {
		// Same reset as on disconnect, so a failed attempt does not leave requestSleepLog blocked.
		sleepLogRequestingDay = 0;
		if (sleepMatConnectionInterface != null) {

			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatConnectionInterface.matConnectionFailed(detail);
					}
				});
			} else {
				sleepMatConnectionInterface.matConnectionFailed(detail);
			}
		}
	}

	@Override
	public void noDeviceFound() {
		if (sleepMatConnectionInterface != null) {

			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatConnectionInterface.noDeviceFound();
					}
				});
			} else {
				sleepMatConnectionInterface.noDeviceFound();
			}
		}
	}

	public void setConnectionListener(SleepMatConnectionInterface listener) {
		this.sleepMatConnectionInterface = listener;
	}
	
	public void setDataListener(SleepMatDataInterface listener) {
		this.sleepMatDataInterface = listener;
	}

	/**
	 * Unlike getConnectionMode, this reads the connection directly, so it needs startSleepMat to
	 * have set one.
	 */
	public MatConnectionMode getMatConnectionMode() {
		return matConnection.getMatConnectionMode();
	}
	
	/**
	 * Returns NOT_CONNECTED before any connection exists; otherwise asks the connection.
	 */
	public MatConnectionState getMatConnectionState() {
		if(matConnection == null) {
			return MatConnectionState.NOT_CONNECTED;
		}
		return matConnection.getMatConnectionState();
	}

	@Override
	public void onBabyStatusReceived(final MatStatus matStatus) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onBabyStatusReceived(matStatus);
					}
				});
			} else {
				sleepMatDataInterface.onBabyStatusReceived(matStatus);
			}
		}
	}

	@Override
	public void onBreathScopeReceived(final int rrcoordinate) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onBreathScopeReceived(rrcoordinate);
					}
				});
			} else {
				sleepMatDataInterface.onBreathScopeReceived(rrcoordinate);
			}
		}
	}

	@Override
	public void onSleepLogReceived(final SleepLog sleepLog) {
		// A finished log clears the pending marker first, so a request made from the listener can
		// proceed.
		sleepLogRequestingDay = 0;
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onSleepLogReceived(sleepLog);
					}
				});
			} else {
				sleepMatDataInterface.onSleepLogReceived(sleepLog);
			}
		}
	}

	@Override
	public void onSoundLogReceived(final SoundLog soundLog) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onSoundLogReceived(soundLog);
					}
				});
			} else {
				sleepMatDataInterface.onSoundLogReceived(soundLog);
			}
		}
	}

	@Override
	public void onTemperatureLogReceived(final TemperatureLog temperatureLog) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onTemperatureLogReceived(temperatureLog);
					}
				});
			} else {
				sleepMatDataInterface.onTemperatureLogReceived(temperatureLog);
			}
		}
	}

	@Override
	public void onTemperatureReceived(final float temperature) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onTemperatureReceived(temperature);
					}
				});
			} else {
				sleepMatDataInterface.onTemperatureReceived(temperature);
			}
		}
	}

	/**
	 * Relays configuration as the parser built it; nothing is stored here.
	 */
	@Override
	public void onMatConfigurationReceived(final MatConfiguration config) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onMatConfigurationReceived(config);
					}
				});
			} else {
				sleepMatDataInterface.onMatConfigurationReceived(config);
			}
		}
	}

	@Override
	public void onMatRequestTimeReceived() {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onMatRequestTimeReceived();
					}
				});
			} else {
				sleepMatDataInterface.onMatRequestTimeReceived();
			}
		}
	}

	/**
	 * Relays the type and version pair unchanged.
	 */
	@Override
	public void onMatTypeVersionReceived(final int mattype, final int matversion) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onMatTypeVersionReceived(mattype, matversion);
					}
				});
			} else {
				sleepMatDataInterface.onMatTypeVersionReceived(mattype, matversion);
			}
		}
	}

	@Override
	public void onA2DPStatusReceived(final boolean enable) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onA2DPStatusReceived(enable);
					}
				});
			} else {
				sleepMatDataInterface.onA2DPStatusReceived(enable);
			}
		}
	}

	@Override
	public void onMatMcuVersionReceived(final String matMcuVersion) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onMatMcuVersionReceived(matMcuVersion);
					}
				});
			} else {
				sleepMatDataInterface.onMatMcuVersionReceived(matMcuVersion);
			}
		}
	}

	@Override
	public void onBluetoothVersionReceived(final int bluetoothVersion) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onBluetoothVersionReceived(bluetoothVersion);
					}
				});
			} else {
				sleepMatDataInterface.onBluetoothVersionReceived(bluetoothVersion);
			}
		}
	}

	@Override
	public void onSoundLevelReceived(final int soundLevel) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onSoundLevelReceived(soundLevel);
					}
				});
			} else {
				sleepMatDataInterface.onSoundLevelReceived(soundLevel);
			}
		}
	}

	/**
	 * Relays the acknowledgement id unchanged; no request is matched against it here.
	 */
	@Override
	public void onMatAckReceived(final int ackId) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onMatAckReceived(ackId);
					}
				});
			} else {
				sleepMatDataInterface.onMatAckReceived(ackId);
			}
		}
	}
	
	@Override
	public void txd1State(final int state) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.txd1State(state);
					}
				});
			} else {
				sleepMatDataInterface.txd1State(state);
			}
		}
	}
	
	@Override
	public void rxd1State(final int state) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.rxd1State(state);
					}
				});
			} else {
				sleepMatDataInterface.rxd1State(state);
			}
		}
	}
	
	@Override
	public void boardSpeakerAlert(final int on) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.boardSpeakerAlert(on);
					}
				});
			} else {
				sleepMatDataInterface.boardSpeakerAlert(on);
			}
		}
	}
	
	/**
	 * Relays the power-off notice; the connection state is not changed here.
	 */
	@Override
	public void onMatPowerOffStatusReceived() {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onMatPowerOffStatusReceived();
					}
				});
			} else {
				sleepMatDataInterface.onMatPowerOffStatusReceived();
			}
		}
	}

	/**
	 * Relays the authorization status that answers requestConnectAuthorize.
	 */
	@Override
	public void onAuthorizeResponseReceived(final int status) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onAuthorizeResponseReceived(status);
					}
				});
			} else {
				sleepMatDataInterface.onAuthorizeResponseReceived(status);
			}
		}
	}

	@Override
	public void onMatStatusIndicationReceived(final int type, final int status) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onMatStatusIndicationReceived(type,status);
					}
				});
			} else {
				sleepMatDataInterface.onMatStatusIndicationReceived(type,status);
			}
		}
	}

	/**
	 * All three firmware version parts are captured as final so the posted runnable can read them.
	 */
	@Override
	public void onBreFirmwareVersionReceived(final String booterVersion, final String sdkVersion,
			final int htmlVersion) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onBreFirmwareVersionReceived(booterVersion,sdkVersion,htmlVersion);
					}
				});
			} else {
				sleepMatDataInterface.onBreFirmwareVersionReceived(booterVersion,sdkVersion,htmlVersion);
			}
		}
	}

	@Override
	public void onBRESetupResponseReceived(final int status) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onBRESetupResponseReceived(status);
					}
				});
			} else {
				sleepMatDataInterface.onBRESetupResponseReceived(status);
			}
		}		
	}

	@Override
	public void onBRECurrentSetupReceived(final BreSetupConfiguration breSetupConfiguration) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onBRECurrentSetupReceived(breSetupConfiguration);
					}
				});
			} else {
				sleepMatDataInterface.onBRECurrentSetupReceived(breSetupConfiguration);
			}
		}		
	}

	@Override
	public void onSetupExitResponseReceived(final int status) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onSetupExitResponseReceived(status);
					}
				});
			} else {
				sleepMatDataInterface.onSetupExitResponseReceived(status);
			}
		}			
	}

	@Override
	public void onWLANInquiryResultReceived(final BreWifiInfo wlanInfo) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onWLANInquiryResultReceived(wlanInfo);
					}
				});
			} else {
				sleepMatDataInterface.onWLANInquiryResultReceived(wlanInfo);
			}
		}					
	}

	@Override
	public void onWLANInquiryFinishReceived(final int status) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onWLANInquiryFinishReceived(status);
					}
				});
			} else {
				sleepMatDataInterface.onWLANInquiryFinishReceived(status);
			}
		}			
	}

	@Override
	public void onWLANConnectResponseReceived(final int status) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onWLANConnectResponseReceived(status);
					}
				});
			} else {
				sleepMatDataInterface.onWLANConnectResponseReceived(status);
			}
		}			
	}

	@Override
	public void onBluetoothInquiryResultReceived(final BreBluetoothInfo bluetoothInfo) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onBluetoothInquiryResultReceived(bluetoothInfo);
					}
				});
			} else {
				sleepMatDataInterface.onBluetoothInquiryResultReceived(bluetoothInfo);
			}
		}				
	}

	@Override
	public void onBluetoothInquiryFinishReceived(final int type,final int status) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onBluetoothInquiryFinishReceived(type,status);
					}
				});
			} else {
				sleepMatDataInterface.onBluetoothInquiryFinishReceived(type,status);
			}
		}			
	}

	@Override
	public void onBluetoothDeviceConnectConfirmReceived(final int type,final int status) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onBluetoothDeviceConnectConfirmReceived(type,status);
					}
				});
			} else {
				sleepMatDataInterface.onBluetoothDeviceConnectConfirmReceived(type,status);
			}
		}			
	}

	@Override
	public void onBluetoothDisconnectIndicationReceived(final int type,final int status) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onBluetoothDisconnectIndicationReceived(type,status);
					}
				});
			} else {
				sleepMatDataInterface.onBluetoothDisconnectIndicationReceived(type,status);
			}
		}		
	}

	@Override
	public void onConfigurationResponseReceived(final int type,final int status) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onConfigurationResponseReceived(type,status);
					}
				});
			} else {
				sleepMatDataInterface.onConfigurationResponseReceived(type,status);
			}
		}					
	}

	@Override
	public void onConfigurationCurrentResultReceived(final String version,final String deviceName,final int functionFlag,final int firmwareCategory) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onConfigurationCurrentResultReceived(version,deviceName,functionFlag,firmwareCategory);
					}
				});
			} else {
				sleepMatDataInterface.onConfigurationCurrentResultReceived(version,deviceName,functionFlag,firmwareCategory);
			}
		}							
	}

	@Override
	public void onChangePasswordResponseReceived(final int status,final int feature) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onChangePasswordResponseReceived(status,feature);
					}
				});
			} else {
				sleepMatDataInterface.onChangePasswordResponseReceived(status,feature);
			}
		}					
	}

	@Override
	public void onFirmwareUpgradeResponseReceived(final int firmwareCategory,final int status) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onFirmwareUpgradeResponseReceived(firmwareCategory,status);
					}
				});
			} else {
				sleepMatDataInterface.onFirmwareUpgradeResponseReceived(firmwareCategory,status);
			}
		}							
	}


	/**
	 * Relays each chunk of a log transfer. Unlike onSleepLogReceived, it leaves
	 * sleepLogRequestingDay set while parts are still arriving.
	 */
	@Override
	public void onSleepLogDataRecieved(final int partIndex, final int totalPart, final String data) {
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sleepMatDataInterface.onSleepLogDataRecieved(partIndex, totalPart,data);
					}
				});
			} else {
				sleepMatDataInterface.onSleepLogDataRecieved(partIndex, totalPart,data);
			}
		}
	}

	/**
	 * Request Sync Insufficient Log Data by Sequence
	 */
	public boolean requestSleepLog(int sequence) {
		// Stays false when a request is already pending on the newer API or the day is too far
		// back.
		boolean result = false;
        Log.e("mcuversion"," "+MatConfiguration.getInstance().mcuVersion);
        // The MCU version string is parsed as an integer. Versions up to 150226 use the
        // sequence-based command, which is sent every time and always reports true.
        if(Integer.parseInt(MatConfiguration.getInstance().mcuVersion) <= 150226){
            Log.e("RequestLog","old sleep log API");
            matConnection.writeData(CommandCreator.createRequestLogBySequence(sequence));
            result = true;
        }else {
            Log.e("RequestLog", "new sleep log API :" + sleepLogRequestingDay);
            // Only one day can be requested at a time; while a bit is set, the call returns false
            // without writing.
            if (sleepLogRequestingDay == 0) {
                // Only days 0 to 5 back are sent. requestSleepLogByDate lets 6 through, and this
                // branch then returns false, which turns into -1.
                if (sequence <= 5) {
                    // One bit per day back, for example sequence 0 gives 1 and sequence 3 gives 8.
                    sleepLogRequestingDay = 1 << sequence;
                    //Check available data on local
                    Calendar calendar = Calendar.getInstance();
                    // Steps the phone's calendar back the same number of days to find the cache
                    // entry for that date.
                    calendar.add(Calendar.DATE, sequence * -1);
                    Log.e("RequestLog", "check requestSleepLog2 " + calendar.get(Calendar.YEAR) + "," + (calendar.get(Calendar.MONTH) + 1) + "," + calendar.get(Calendar.DATE));
                    SleepLogRawCache.getInstance();
                    // The cache is keyed by year, 1-based month and day of month, hence the +1 on
                    // MONTH.
                    SleepLogRaw sleepLogRaw = SleepLogRawCache.getSleepLogRaw(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
                    // With nothing cached, the transfer starts at offset 0 in chunks of
                    // bluetoothDataTransferSize.
                    if (sleepLogRaw.raw.length() == 0) {
                        matConnection.writeData(CommandCreator.createRequestSleepLog(sleepLogRequestingDay,0,bluetoothDataTransferSize));
                    } else {
                        if (sleepLogRaw.ffMarker == -1) {
                            //No marker on cache: continue from the end of the cached data
                            matConnection.writeData(CommandCreator.createRequestSleepLog(sleepLogRequestingDay, sleepLogRaw.raw.length() / 2, bluetoothDataTransferSize));
                        } else {
                            //Marker still on cache: request from the marker position
                            matConnection.writeData(CommandCreator.createRequestSleepLog(sleepLogRequestingDay, sleepLogRaw.ffMarker / 2, 1));
                        }
                    }

                    // True means a command was written; the log itself arrives later through
                    // onSleepLogDataRecieved and onSleepLogReceived.
                    result = true;
                }
            }
        }
		return result;
	}

    /**
     * Chunk size passed with each newer-API log request and by requestSleepLogTest.
     */
    int bluetoothDataTransferSize = 45;
	/**
	 * Request Specific Log Data by Date. And as of now only support for past 6 days log. And you cannot request for future date log.
	 * @param year
	 * @param month
	 * @param date
	 * @return 0 for success, -1 for failed , -5 for not connected, -4 for unknown mat date, -2 for only support past 6 days log, -3 for cannot request for future date 
	 */
	public int requestSleepLogByDate(int year, int month, int date) {
		// -5 when there is no connection or its mode is MAT_NONE.
		if(matConnection == null || matConnection.getMatConnectionMode() == MatConnectionMode.MAT_NONE){
			return -5;
		}
		long day = 0;
		if(matConnection.getMatConnectionMode() == MatConnectionMode.MAT_BRE){
			// BRE counts days against the mat's own date, which is only known after
			// onSleepMatTimeReceived.
			if(this.matYear == -1 || this.matMonth == -1 || this.matDay == -1){
				return -4;
			}
			Calendar requestingDate = Calendar.getInstance();;
			// Calendar.set keeps the current time of day, so the fields below are zeroed. Both
			// dates then sit on midnight and the difference rounds to whole days. For example,
			// a date three days before the reference gives 259,200,000 ms, so day is 3; an hour
			// less across a daylight-saving change still gives 3.
			requestingDate.set(year, (month-1), date);
			requestingDate.set(Calendar.HOUR_OF_DAY, 0);
			requestingDate.set(Calendar.MINUTE, 0);
			requestingDate.set(Calendar.SECOND, 0);
			requestingDate.set(Calendar.MILLISECOND, 0);
			
			Calendar matCurrentDate = Calendar.getInstance();
			// The mat month is 1-based like the argument, so both subtract one for Calendar.
			matCurrentDate.set(this.matYear, (this.matMonth-1), this.matDay);
			matCurrentDate.set(Calendar.HOUR_OF_DAY, 0);
			matCurrentDate.set(Calendar.MINUTE, 0);
			matCurrentDate.set(Calendar.SECOND, 0);
			matCurrentDate.set(Calendar.MILLISECOND, 0);
			
			long timeRequest = requestingDate.getTime().getTime();
			long timeCurrent = matCurrentDate.getTime().getTime();
			long differentMilis = timeCurrent - timeRequest;
			day = Math.round((double) differentMilis / MILLISECOND_IN_DAY);
		}

		// Classic counts days against the phone's current date instead of the mat's.
		if(matConnection.getMatConnectionMode() == MatConnectionMode.MAT_CLASSIC){
			Calendar requestingDate = Calendar.getInstance();;
			requestingDate.set(year, (month-1), date);
			requestingDate.set(Calendar.HOUR_OF_DAY, 0);
			requestingDate.set(Calendar.MINUTE, 0);
			requestingDate.set(Calendar.SECOND, 0);
			requestingDate.set(Calendar.MILLISECOND, 0);
			
			// Starts from now and zeroes the time fields, so it becomes today's midnight. For
			// example, with today the 10th, a request for the 7th gives day 3.
			Calendar currentDate = Calendar.getInstance();
			currentDate.set(Calendar.HOUR_OF_DAY, 0);
			currentDate.set(Calendar.MINUTE, 0);
			currentDate.set(Calendar.SECOND, 0);
			currentDate.set(Calendar.MILLISECOND, 0);

			Log.e("request", ""+requestingDate.getTime());
			Log.e("phoneDate", ""+currentDate.getTime());

			long timeRequest = requestingDate.getTime().getTime();
			long timeCurrent = currentDate.getTime().getTime();
			long differentMilis = timeCurrent - timeRequest;
			day = Math.round((double) differentMilis / MILLISECOND_IN_DAY);
		}

		// Positive day counts are past dates and negative ones are future dates.
		if (day>6) {
			// More than six days back is refused before any command is written.
			return -2;
		}
		
		if (day < 0) {
			return -3;
		}

		// The day count becomes the sequence, for example 3 days back becomes bitmask 8 inside
		// requestSleepLog.
		boolean result = requestSleepLog((int) day);
		
		if(result) return 0;
		
		// Also the result when a request is already pending or the day is 6.
		return -1;
	}
	
	
	/**
	 * Request Breath Scope
	 */
	public void requestBreathscope(boolean continuous) {
		// Like every request method below, this writes straight to matConnection, so startSleepMat
		// must have set a connection.
		matConnection.writeData(CommandCreator.createRequestBreathScope(continuous));
	}
	
	/**
	 * Sync Baby Sleep Mat Date & Time with current device Date Time Setting
	 */
	public void requestSetCurrentDateTime() {
		// The command is built by CommandCreator from the phone side; no time value is passed in
		// from here.
		matConnection.writeData(CommandCreator.createRequestSyncTimePhoneToMat());
	}
	
	/**
	 * Enable/Disable Alarm Configuration
	 */
	public void requestSetAlarmConfiguration(boolean restless, boolean noSignal,
			boolean breathing, boolean heartBeat) {
		// matConnected also calls this with all four alerts on for BRE connections.
		matConnection.writeData(CommandCreator.createRequestAlertEnable(restless, noSignal, breathing, heartBeat));
	}
	
	/**
	 * Set Baby Sleep Mat device type and version
	 */
	public void requestSetDeviceTypeVersion() {
		matConnection.writeData(CommandCreator.createSetMatVersionType());
	}
	
	/**
	 * Set Sensitivity of Baby Sleep Mat
	 */
	public void requestSetSensitivity(int sensitive) {
		matConnection.writeData(CommandCreator.createSetMatSensitivity(sensitive));
	}
	
	/**
	 * Set Speaker Volume of Baby Sleep Mat
	 */
	public void requestSetSpeakerVolume(int volume) {
		matConnection.writeData(CommandCreator.createSetMatVolume(volume));
	}
	
	/**
	 * Mute Unmute Speaker of Baby Sleep Mat
	 * @param mute true to mute
	 */
	public void requestSetSpeakerMute(boolean mute) {
		matConnection.writeData(CommandCreator.createRequestMuteSpeaker(mute));
	}


	/**
	 * Set for Baby Sleep Mat to clear all the alert
	 * @return true to indicate send succesful
	 */
	public boolean requestSetAlarmClear() {
		// On BRE, clearing is only sent in the LAN sub-mode and false is returned otherwise;
		// classic connections always send it.
		if (matConnection.getMatConnectionMode() == MatConnectionMode.MAT_BRE){
			if (matConnection.getMatConnectionBreMode() != MatConnectionBreMode.MAT_BRE_LAN){
				return false;
			}
		}
		matConnection.writeData(CommandCreator.createRequestClearAlarm());
		return true;
	}
	
	/**
	 * A2DP Activate or Deactivate
	 */
	public void requestA2DP(boolean enable) {
		matConnection.writeData(CommandCreator.createRequestA2dp(enable));
	}
	
	/**
	 * Request for Baby Sleep Mat MCU Version
	 */
	public void requestMatMcuVersion() {
		// Also sent automatically by matConnected; the reply arrives through
		// onMatMcuVersionReceived.
		matConnection.writeData(CommandCreator.createRequestMatVersion());
	}
	
	/**
	 * Stop Monitoring
	 */
	public void requestStopMonitor() {
		matConnection.writeData(CommandCreator.createRequestStopMonitoring());
	}
	
	/**
	 * Request Sound Monitoring
	 */
	public void requestSoundMonitor(boolean continuous) {
		matConnection.writeData(CommandCreator.createRequestSoundMonitor(continuous));
	}
	
	/**
	 * Get Baby Sleep Mat MCU Bluetooth Version
	 */
	public void requestBluetoothVersion() {
		// Also sent automatically by matConnected; the reply arrives through
		// onBluetoothVersionReceived.
		matConnection.writeData(CommandCreator.createRequestBtVersion());
	}

	/**
	 * Reset Baby Sleep Mat Data
	 * Deleting all old Saved Data
	 */
	public void requestFactoryReset() {
		// The local log cache is emptied before the command is sent, so later log requests start
		// again at offset 0.
		SleepLogRawCache.getInstance().sleepLogRaws.clear();
		matConnection.writeData(CommandCreator.createRequestFactoryReset());
	}
	
	/**
	 * Change Baby Sleep Mat Name
	 * @param name new name
	 */
	public void requestChangeBluetoothName(String name) {
		matConnection.writeData(CommandCreator.createRequestBluetoothNameChange(name));
	}


	/**
	 * Request Get Txd1 State
	 */
	public void requestGetTxd1State() {
		matConnection.writeData(CommandCreator.createRequestGetTxd1State());
	}
	
	/**
	 * Set Rxd1 State
	 * @param on Active high if true set rxd1 level to be 1 otherwise set to 0
	 */
	public void requestSetRxd1State(boolean on) {
		matConnection.writeData(CommandCreator.createRequestSetRxd1State(on));
	}
	
	/**
	 * Request Get Rxd1 State
	 */
	public void requestGetRxd1State() {
		matConnection.writeData(CommandCreator.createRequestGetRxd1State());
	}
	
	/**
	 * Set Board Speaker Alert Status
	 * @param on Set the signal to indicate that board alert is triggered
	 */
	public void requestSetBoardSpeakerAlert(boolean on) {
		matConnection.writeData(CommandCreator.createRequestSetBoardSpeakerAlert(on));
	}
	
	/**
	 * Request Get Board Speaker Alert Status
	 */
	public void requestGetBoardSpeakerAlert() {
		matConnection.writeData(CommandCreator.createRequestGetBoardSpeakerAlert());
	}

	/**
	 * Request enter setup mode
	 */
	public void requestSetup() {
		// Its result comes back through onBRESetupResponseReceived or onBRECurrentSetupReceived.
		matConnection.writeData(CommandCreator.createRequestSetup());
	}

	/**
	 * Request exit setup mode
	 */
	public void requestSetupStop() {
		matConnection.writeData(CommandCreator.createRequestSetupStop());
	}

	/**
	 * Request start WLAN inquiry
	 */
	public void requestSetupWlanInquiry() {
		// Networks found are reported one by one through onWLANInquiryResultReceived and the end
		// through onWLANInquiryFinishReceived.
		matConnection.writeData(CommandCreator.createRequestSetupWlanInquiry());
	}
	
	/**
	 * Request start Wifi connection
	 * @param bWifiInfo  Wifi Info
	 */
	public void requestSetupWlanConnect(BreWifiInfo bWifiInfo, String password) {
		// The password goes into the command with the chosen network.
		matConnection.writeData(CommandCreator.createRequestSetupWlanConnect(bWifiInfo,password));
	}

	/**
	 * Request start Bluetooth inquiry
	 */
	public void requestSetupBluetoothInquiry() {
		// Devices found arrive through onBluetoothInquiryResultReceived, and the end through
		// onBluetoothInquiryFinishReceived.
		matConnection.writeData(CommandCreator.createRequestSetupBluetoothInquiry());
	}

	/**
	 * Request stop Bluetooth inquiry
	 */
	public void requestSetupBluetoothStopInquiry() {
		matConnection.writeData(CommandCreator.createRequestSetupBluetoothStopInquiry());
	}
	
	/**
	 * Request start Bluetooth connection
	 * @param bBluetoothInfo  Bluetooth Information
	 */
	public void requestSetupBluetoothConnect(BreBluetoothInfo bBluetoothInfo) {
		matConnection.writeData(CommandCreator.createRequestSetupBluetoothConnect(bBluetoothInfo));
	}

	/**
	 * Request enter cofig mode
	 */
	public void requestConfigStart() {
		// Sends whatever breConfigPassword holds when this is called.
		matConnection.writeData(CommandCreator.createRequestConfigStart(breConfigPassword));
	}

	/**
	 * Request exit config mode
	 */
	public void requestConfigStop() {
		matConnection.writeData(CommandCreator.createRequestConfigStop());
	}
	
	/**
	 * Request current config
	 */
	public void requestConfigCurrentConfig() {
		matConnection.writeData(CommandCreator.createRequestConfigCurrentConfig());
	}

	/**
	 * Request change password
	 * @param password
	 *            new password
	 */
	public void requestConfigChangePassword(boolean isForAppAuthentication,String password) {
		// The flag is passed through to select which password is being changed.
		matConnection.writeData(CommandCreator.createRequestConfigChangePassword(isForAppAuthentication, password));
	}

	/**
	 * Request firmware upgrade start
	 * @param rawDataLength  Raw Data Byte Length
	 */
	public void requestFirmwareUpgradeStart(int firmwareType,long rawDataLength) {
		// Announces the total length before raw data is sent with requestFirmwareUpgradeRawData.
		matConnection.writeData(CommandCreator.createRequestFirmwareUpgradeStart(firmwareType,rawDataLength));
	}

	/**
	 * Request firmware upgrade send raw data info
	 * @param isLastPacket  True to indicate last packet
	 */
	public void requestFirmwareUpgradeSendRawInfo(int firmwareType,long rawDataLength, boolean isLastPacket) {
		matConnection.writeData(CommandCreator.createRequestFirmwareUpgradeSendRawInfo(firmwareType,rawDataLength,isLastPacket));
	}

	/**
	 * Request firmware upgrade cancel
	 */
	public void requestFirmwareUpgradeCancel(int firmwareType) {
		matConnection.writeData(CommandCreator.createRequestFirmwareUpgradeCancel(firmwareType));
	}

	/**
	 * Send firmware file binary payload
	 */
	public void requestFirmwareUpgradeRawData(byte[] rawData) {
		// Binary firmware bytes go through writeDataCh1, not the text writeData used for commands.
		matConnection.writeDataCh1(rawData);
	}

	/**
	 * Request authorize
	 */
	public void requestConnectAuthorize() {
		// Sends whatever breConnectPassword holds; the answer arrives through
		// onAuthorizeResponseReceived.
		matConnection.writeData(CommandCreator.createRequestAuthorize(breConnectPassword));
	}
	

	/**
	 * Reuses the current sleepLogRequestingDay without setting or checking it, so the day sent is
	 * whatever the last requestSleepLog chose, or 0.
	 */
	public void requestSleepLogTest(int offset) {
		matConnection.writeData(CommandCreator.createRequestSleepLog(sleepLogRequestingDay, offset, bluetoothDataTransferSize));
	}
	

	
	/**
	 * Get Baby Sleep Mat Current Configuration
	 * @return Baby Sleep Mat Current Configuration
	 */
	public MatConfiguration getMatConfiguration() {
		// Returns the same shared configuration object that requestSleepLog reads the MCU version
		// from.
		return MatConfiguration.getInstance();
	}
	
	/**
	 * Get Version of current Sleep Mat SDK
	 */
	public String getSleepMatSDKVersion() {
		return "2.0";
	}
	
	/**
	 * To indicate current connection mode
	 */
	public MatConnectionMode getConnectionMode() {
		// MAT_NONE before startSleepMat has chosen a connection.
		if(matConnection == null){
			return MatConnectionMode.MAT_NONE;
		}
		return matConnection.getMatConnectionMode();
	}
	
	/**
	 * To indicate current connection state
	 */
	public MatConnectionState getConnectionState() {
		// Same null guard as getMatConnectionState.
		if(matConnection == null) {
			return MatConnectionState.NOT_CONNECTED;
		}
		return matConnection.getMatConnectionState();
	}

	/**
	 * Date last reported by the mat, with a 1-based month. -1 means unknown; startSleepMat resets
	 * it and requestSleepLogByDate needs it on BRE.
	 */
	private int matYear = -1, matMonth = -1, matDay = -1;
	@Override
	public void onSleepMatTimeReceived(final int year, final int month, final int day,final int hour, final int min, final int second) {
		// Stored on the calling thread before the app is notified, so the date is already set when
		// the listener runs.
		this.matYear = year;
		this.matMonth = month;
		this.matDay = day;
		if (sleepMatDataInterface != null) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatDataInterface.onSleepMatTimeReceived(year, month, day, hour, min, second);
					}
				});
			} else {
				sleepMatDataInterface.onSleepMatTimeReceived(year, month, day, hour, min, second);
			}
		}
	}

	@Override
	public void matConnectedBreMode(final MatConnectionBreMode mode) {
		if (sleepMatConnectionInterface != null) {

			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sleepMatConnectionInterface.matConnectedBreMode(mode);
					}
				});
			} else {
				sleepMatConnectionInterface.matConnectedBreMode(mode);
			}
		}
	}
}
