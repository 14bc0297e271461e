/*
 * Finds a sleep mat over classic Bluetooth, works out its version from the service UUIDs it
 * advertises, opens an RFCOMM serial socket to it and relays bytes both ways. One broadcast
 * receiver drives the flow: discovery results, discovery finished, UUID replies, adapter on/off
 * and A2DP state changes each move the connect forward by calling connect, connectSpp or
 * startFetchUuids. Shared static fields (SleepMat.connectingMacAddress,
 * SleepMat.connectingMatVersion and volatile flags such as isWaitingDiscoveryFinishBeforeConnect)
 * record which step is pending, so the next broadcast knows what to do. ConnectThread tries socket
 * mechanisms up to three times and hands a connected socket to ConnectedThread, which reads until
 * the stream fails; outcomes reach the listener interface.
 */
package com.solnolix.sleepmat.matConnection.classic;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.util.Log;

import com.solnolix.sleepmat.SleepMat;
import com.solnolix.sleepmat.matConnection.MatConnectionState;
import com.solnolix.sleepmat.util.ParseUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * 블루투스 매니져
 * 블루투스 연결 및 처리 클래스
 */
public class BluetoothAppManager {
	/**
	 * Milliseconds to wait after the adapter reports STATE_ON following enableBluetooth; the
	 * receiver calls connect(DELAY_CONNECT), which reposts connect(0) four seconds later.
	 */
	static final int DELAY_CONNECT = 4000;

	/**
	 * Error texts passed to matConnectionFailed; NOT_SUPPORT_A2DP is the one connectToServer sends
	 * when asked for the A2DP profile type.
	 */
	public static final String NOT_SUPPORT_A2DP = "not support this Android version";
	public static final String UNABLE_CONNECT = "Unable to connect device";
	public static final String DEVICE_INVALID = "invalid device";
	public static final String DEVICE_LOST = "Device connection was lost";
	public static final String DEVICE_A2DP_DISCONNECT = "A2dp disconnected";

	/**
	 * Profile selectors for connectToServer; of the two, only the SPP type starts a ConnectThread.
	 */
	public static final int BLUETOOTH_PROFILE_TYPE_SPP = 0x0001;
	public static final int BLUETOOTH_PROFILE_TYPE_A2DP = 0x0002;

	/**
	 * Aliases of the BluetoothProfile state values, exposed to callers.
	 */
	public static final int BLUETOOTHPROFILE_STATE_DISCONNECTED = BluetoothProfile.STATE_DISCONNECTED;
	public static final int BLUETOOTHPROFILE_STATE_CONNECTING = BluetoothProfile.STATE_CONNECTING;
	public static final int BLUETOOTHPROFILE_STATE_CONNECTED = BluetoothProfile.STATE_CONNECTED;
	public static final int BLUETOOTHPROFILE_STATE_DISCONNECTING = BluetoothProfile.STATE_DISCONNECTING;

	/**
	 * Chosen per attempt by ConnectThread.getMechanism and mapped to a socket factory in
	 * getSocketFromDifferentVersion; DEFAULT is only an intermediate value there and maps to no
	 * socket.
	 */
	public static final int CONNECTION_MECHANISM_DEFAULT = 0;
	public static final int CONNECTION_MECHANISM_SECURE = 1;
	public static final int CONNECTION_MECHANISM_NATIVE = 2;
	public static final int CONNECTION_MECHANISM_INSECURE = 3;

	/**
	 * SPP_UUID is the standard Serial Port Profile UUID used for the secure RFCOMM socket; finding
	 * MAT_UUID_VERSION_1 among a device's service UUIDs sets the mat version to 11.
	 */
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static final UUID MAT_UUID_VERSION_1 = UUID.fromString("00001112-0000-1000-8000-00805F9B34FB");

	/**
	 * Lazily created by getBluetoothManager. connect calls isEnabled, enableBluetooth and
	 * getA2dpConnectedSink through this field, so it must be set before connect runs.
	 */
	static volatile BluetoothAppManager bluetoothAppManager = null;
	/**
	 * write only sends while this is STATE_CONNECTED_PROFILE_SPP.
	 */
	public static volatile BluetoothConnectState btConnectState = BluetoothConnectState.STATE_NONE;

	static volatile BluetoothAdapter bluetoothAdapter = null;
	static volatile android.bluetooth.BluetoothProfile.ServiceListener profileListener = null;
	/**
	 * Set when the A2DP proxy connects and cleared when it goes away; getA2dpConnectedSink returns
	 * null while it is null.
	 */
	static volatile BluetoothA2dp bluetoothA2dp = null;
	/**
	 * Set to the brand-named device found during discovery; on DISCOVERY_FINISHED a non-null value
	 * starts connect(0), a null one reports noDeviceFound.
	 */
	static volatile BluetoothDevice connectingDevice = null;
	/**
	 * Stored by connected(); A2DP state broadcasts for any other address are only logged.
	 */
	static volatile String connectedMacAddress = "";

	/**
	 * While true, DISCOVERY_FINISHED broadcasts are ignored. setBtOnOff clears it when the adapter
	 * turns off.
	 */
	public static volatile boolean isSppConnected = false;
	public static volatile boolean isA2dpConnected = false;

	public static volatile boolean isBTOn = false;
	/**
	 * Signal strength of the matched device from ACTION_FOUND, Short.MIN_VALUE when the extra is
	 * absent.
	 */
	short bluetoothRssi = Short.MIN_VALUE;
	ConnectThread connectThread = null;
	ConnectedThread connectedThread = null;
	/**
	 * True from startFetchUuids until a UUID reply or the 10-second timeout clears it; UUID
	 * broadcasts that arrive while it is false are dropped, and the timeout does nothing once it
	 * is cleared.
	 */
	boolean isFetchingUuid = false;
	/**
	 * Set by enableBluetooth; the STATE_ON broadcast clears it and schedules a connect, so only a
	 * turn-on this class requested leads to reconnecting.
	 */
	static volatile boolean isTurningOnBt;
	static volatile boolean isReconnecting;
	/**
	 * startFetchUuids had to cancel a running discovery; the following DISCOVERY_FINISHED restarts
	 * the fetch.
	 */
	static volatile boolean isCancelingDiscoveryBeforeFetchUuid;
	/**
	 * connectSpp found discovery running; the following DISCOVERY_FINISHED calls connectSpp again,
	 * or reports noDeviceFound if there is no target address.
	 */
	static volatile boolean isWaitingDiscoveryFinishBeforeConnect;
	Context context;

	SleepMatConnectionClassicInterface sleepMatConnectionClassicInterface;

	/**
	 * Registered in the constructor with no handler, so onReceive runs on the main thread, which
	 * gives the Handler objects created in connect and startFetchUuids a Looper.
	 */
	private final BroadcastReceiver searchDevices = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action == null) {
				return;
			}

			// A device whose name contains SleepMat.brandName becomes the target: discovery is
			// canceled and the DISCOVERY_FINISHED that follows carries on with the connect.
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
				BluetoothClass bs = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);

				if (bs == null) {
					Log.d("BLUETOOTH", "BluetoothClass is null");
				} else {
					Log.d("BLUETOOTH", "BluetoothClass = " + bs.toString());
				}

				if (device == null) {
					Log.d("BLUETOOTH", "BluetoothDevice device = intent.getParcelableExtra is null");
					return;
				}

				// A null name becomes empty, so the brand test below fails and the device is only
				// logged.
				String tmpname = device.getName();
				if (tmpname == null) {
					Log.d("BLUETOOTH", "tmpname is null");
					tmpname = "";
				}

				String tmpaddress = device.getAddress();
				if (tmpaddress == null) {
					Log.d("BLUETOOTH", "tmpaddress is null");
					return;
				}

				tmpaddress.trim();
				tmpname.trim();

				String deviceInfo = tmpname + "@" + tmpaddress;

				// Substring match: with brandName "ABC", a device named "ABC-01" matches.
				if (tmpname.indexOf(SleepMat.brandName) != -1) {
					cancelDiscovery();

					SleepMat.connectingMacAddress = tmpaddress;
					connectingDevice = device;
					bluetoothRssi = rssi;

					Log.d("BLUETOOTH", "found - " + deviceInfo);
				} else {
					Log.d("BLUETOOTH", "searched - " + deviceInfo);
				}

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				Log.d("BLUETOOTH", "received ACTION_DISCOVERY_FINISHED");

				if (isSppConnected) {
					return;
				}

				// Order matters: a deferred connectSpp comes first, then a deferred UUID fetch,
				// and only then an auto-connect to a device found by this discovery.
				if (isWaitingDiscoveryFinishBeforeConnect) {
					if (SleepMat.connectingMacAddress != null) {
						connectSpp();
					} else if (sleepMatConnectionClassicInterface != null) {
						sleepMatConnectionClassicInterface.noDeviceFound();
					}
					isWaitingDiscoveryFinishBeforeConnect = false;

				} else if (isCancelingDiscoveryBeforeFetchUuid) {
					// getRemoteDeviceByMac returns null for a null address, and startFetchUuids
					// ignores a null device.
					startFetchUuids(getRemoteDeviceByMac(SleepMat.connectingMacAddress));
					isCancelingDiscoveryBeforeFetchUuid = false;

				} else if (connectingDevice == null) {
					if (sleepMatConnectionClassicInterface != null) {
						sleepMatConnectionClassicInterface.noDeviceFound();
					}
				} else {
					Log.d("BLUETOOTH", "FOUND - connect");
					// connectingMacAddress was set by ACTION_FOUND, so connect(0) skips discovery
					// and goes to the version check.
					connect(0);
				}
			} else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
				Log.d("BLUETOOTH", "received ACTION_CONNECTION_STATE_CHANGED");

				int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// Only the device whose address connected() stored updates isA2dpConnected;
				// DISCONNECTING already counts as disconnected.
				if (connectedMacAddress != null) {
					if (connectedMacAddress.equals(device.getAddress())) {
						if (state == BluetoothProfile.STATE_CONNECTED) {
							Log.d("BLUETOOTH", "connected A2DP!");
							setA2dpConnected(true);
						}
						if (state == BluetoothA2dp.STATE_DISCONNECTING || state == BluetoothA2dp.STATE_DISCONNECTED) {
							Log.d("BLUETOOTH", "disconnected A2DP!");
							setA2dpConnected(false);
						}
					} else {
						Log.d("BLUETOOTH", "getParcelableExtra BluetoothDevice: " + device.getAddress());
					}
				} else {
					Log.d("BLUETOOTH", "SPP not connecting");
				}
			} else if (BluetoothDevice.ACTION_UUID.equals(action) || "android.bleutooth.device.action.UUID".equals(action)) {
				Log.d("BLUETOOTH", BluetoothDevice.ACTION_UUID + " received!");

				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Replies are used only while a fetch is pending and a target is known; a late
				// reply after the timeout is dropped.
				if (device == null || SleepMat.connectingMacAddress == null || !isFetchingUuid) {
					return;
				}

				Parcelable[] uuidExtra = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
				if (uuidExtra == null) {
					Log.i("BLUETOOTH", "uuidExtra is null");
					return;
				}

				for (int i = 0; i < uuidExtra.length; i++) {
					Log.d("BLUETOOTH", "Device: " + device.getName() + ", " + device + ", Service: " + uuidExtra[i].toString());
					// Each extra is a ParcelUuid; its string form is parsed back into a UUID to
					// compare. Example: a list holding MAT_UUID_VERSION_1 gives version 11; a list
					// holding only SPP_UUID leaves 0, which becomes 10 below. A version that was
					// already nonzero is kept.
					if (UUID.fromString(uuidExtra[i].toString()).equals(MAT_UUID_VERSION_1)) {
						SleepMat.connectingMatVersion = 11;
						Log.d("BLUETOOTH", "set SleepMat.connectingMatVersion = 11;");
						break;
					}
				}

				if (SleepMat.connectingMatVersion == 0) {
					SleepMat.connectingMatVersion = 10;
					Log.d("BLUETOOTH", "set SleepMat.connectingMatVersion = 10;");
				}

				// Clearing the flag before connect turns the pending timeout into a no-op;
				// connect(0) now sees a nonzero version and goes straight to connectSpp.
				isFetchingUuid = false;
				connect(0);

			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				Log.d("BLUETOOTH", "received ACTION_STATE_CHANGED " + state + "--");

				// STATE_ON after enableBluetooth schedules the connect; STATE_OFF also clears
				// isSppConnected through setBtOnOff. Other states are ignored.
				if (state == BluetoothAdapter.STATE_ON) {
					Log.d("BLUETOOTH", "BT STATE_ON");
					setBtOnOff(state);

					if (isTurningOnBt) {
						isTurningOnBt = false;
						connect(DELAY_CONNECT);
					}
				} else if (state == BluetoothAdapter.STATE_OFF) {
					Log.d("BLUETOOTH", "BT STATE_OFF");
					setBtOnOff(state);
				}
			}
		}
	};

	/**
	 * Without an adapter nothing is registered and getBluetoothManager returns null. The listener
	 * must exist before getProfileProxy, which delivers the A2DP proxy later through it.
	 */
	public BluetoothAppManager(Context context) {
		this.context = context;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (bluetoothAdapter != null) {
			initProfileListener();
			registerIntent();

			bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.A2DP);
		}
	}

	public void setListener(SleepMatConnectionClassicInterface sleepMatConnectionClassicInterface) {
		this.sleepMatConnectionClassicInterface = sleepMatConnectionClassicInterface;
	}

	/**
	 * Covers every action onReceive handles; ACTION_SCAN_MODE_CHANGED is registered but has no
	 * branch there, so it is ignored.
	 */
	private void registerIntent() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_UUID);
		filter.addAction("android.bleutooth.device.action.UUID");
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(searchDevices, filter);
	}

	/**
	 * The proxy state is written into the same btConnectState used for SPP states.
	 */
	private void initProfileListener() {
		profileListener = new android.bluetooth.BluetoothProfile.ServiceListener() {
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				Log.d("BLUETOOTH", "initProfileListener - connected");

				if (profile == BluetoothProfile.A2DP) {
					bluetoothA2dp = (BluetoothA2dp) proxy;
					setState(BluetoothConnectState.STATE_CONNECTED_PROFILE_A2DP);
				}
			}

			public void onServiceDisconnected(int profile) {
				Log.d("BLUETOOTH", "initProfileListener - disconnected");

				if (profile == BluetoothProfile.A2DP) {
					bluetoothA2dp = null;
					setState(BluetoothConnectState.STATE_NONE);
				}
			}
		};
	}

	/**
	 * 블루투스 매니져 가져오기
	 */
	public static BluetoothAppManager getBluetoothManager(Context context) {
		// The context is used only on the first call. On a device with no adapter the instance is
		// still cached, but null is returned every time.
		if (bluetoothAppManager == null) {
			bluetoothAppManager = new BluetoothAppManager(context);
		}

		return bluetoothAdapter == null ? null : bluetoothAppManager;
	}

	/**
	 * Returns true only if a discovery was running, which callers take to mean a
	 * DISCOVERY_FINISHED broadcast will follow.
	 */
	public synchronized boolean cancelDiscovery() {
		boolean result = false;

		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
			result = true;
		}

		return result;
	}

	/**
	 * Does nothing if discovery is already running; results arrive as ACTION_FOUND and end with
	 * DISCOVERY_FINISHED.
	 */
	public synchronized void startDiscovery() {
		if (!isDiscovering()) {
			bluetoothAdapter.startDiscovery();
		}
	}

	public boolean isDiscovering() {
		return bluetoothAdapter.isDiscovering();
	}

	public synchronized boolean isEnabled() {
		return bluetoothAdapter.isEnabled();
	}

	/**
	 * The flag is set before enable() so the STATE_ON broadcast knows to reconnect; the result is
	 * only whether the request was accepted.
	 */
	public synchronized boolean enableBluetooth() {
		isTurningOnBt = true;
		return bluetoothAdapter.enable();
	}

	/**
	 * A null address gives null; BluetoothAdapter.getRemoteDevice throws IllegalArgumentException
	 * for a malformed one.
	 */
	public synchronized BluetoothDevice getRemoteDeviceByMac(String MAC_address) {
		return MAC_address == null ? null : bluetoothAdapter.getRemoteDevice(MAC_address);
	}

	/**
	 * Returns the first A2DP-connected device whose name contains brandName, or null when there is
	 * no adapter, no brand name, no proxy yet or no match.
	 */
	public BluetoothDevice getA2dpConnectedSink() {
		Log.d("BLUETOOTH", "getA2dpConnectedSink");
		BluetoothDevice result = null;

		if (bluetoothAdapter == null || SleepMat.brandName == null) {
			return result;
		}

		if (bluetoothA2dp != null) {
			List<BluetoothDevice> pairedDevices = bluetoothA2dp.getConnectedDevices();

			for (BluetoothDevice device : pairedDevices) {
				String deviceBTName = device.getName();
				Log.d("BLUETOOTH", "deviceBTName :" + deviceBTName);

				if (deviceBTName != null && deviceBTName.indexOf(SleepMat.brandName) != -1) {
					return device;
				}
			}
		} else {
			Log.d("BLUETOOTH", "bluetoothA2dp null");
			return result;
		}
		return result;
	}

	/**
	 * Called once for each failed attempt inside ConnectThread, so the listener can receive
	 * several failures before the final outcome.
	 */
	private void connectionFailed(String err) {
		if (sleepMatConnectionClassicInterface != null) {
			sleepMatConnectionClassicInterface.setState(MatConnectionState.NOT_CONNECTED);
			sleepMatConnectionClassicInterface.matConnectionFailed(err);
		}
	}

	/**
	 * 연결 되었을때
	 */
	public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		// The reader starts before the state changes, so write never sees SPP-connected without a
		// thread; the stored address lets later A2DP broadcasts be matched to this mat.
		connectedThread = new ConnectedThread(socket);
		Log.d("BLUETOOTH", "connectedThread start");
		connectedThread.start();

		setState(BluetoothConnectState.STATE_CONNECTED_PROFILE_SPP);
		connectedMacAddress = device.getAddress();

		if (sleepMatConnectionClassicInterface != null) {
			sleepMatConnectionClassicInterface.setState(MatConnectionState.CONNECTED);
			sleepMatConnectionClassicInterface.matConnected();
		}
	}

	/**
	 * Clearing the target address and version makes the next connect start over with discovery.
	 */
	public synchronized void notConnected() {
		SleepMat.connectingMacAddress = null;
		SleepMat.connectingMatVersion = 0;
		setState(BluetoothConnectState.STATE_NONE);

		if (sleepMatConnectionClassicInterface != null) {
			sleepMatConnectionClassicInterface.setState(MatConnectionState.NOT_CONNECTED);
			sleepMatConnectionClassicInterface.matDisconnected();
		}
	}

	/**
	 * 원격 블루투스 장치에 캐시된 UUID 를 가져옴
	 * 매트 UUID 가 있으면 매트 버전을 11 로 설정함
	 * 
	 * @return UUID 목록을 가져온 경우 true
	 */
	public boolean getUuidFromCache(BluetoothDevice device) {
		// Reads the device's cached UUIDs through reflection. Returns true even when the mat UUID
		// is absent (the version stays as it was), so connect checks the version again; returns
		// false for a null device, a null list or a reflection failure, and the last case also
		// reports connectionFailed.
		Log.d("BLUETOOTH", "getUuidFromCache");
		if (device == null) {
			return false;
		}

		Class cl = null;
		try {
			cl = Class.forName("android.bluetooth.BluetoothDevice");
			if (cl == null) {
				return false;
			}
		} catch (ClassNotFoundException e) {
			connectionFailed("android.bluetooth.BluetoothDevice not found.");
			return false;
		}

		Class[] param = {};

		Method method = null;
		try {
			method = cl.getMethod("getUuids", param);
			if (method == null) {
				return false;
			}
		} catch (NoSuchMethodException e) {
			connectionFailed("method getUuids not found.");
			return false;
		}

		Object[] args = {};
		try {
			ParcelUuid[] phoneUuids = (ParcelUuid[]) method.invoke(device, args);
			if (phoneUuids != null) {
				for (int i = 0; i < phoneUuids.length; i++) {
					if (phoneUuids[i].getUuid().equals(MAT_UUID_VERSION_1)) {
						SleepMat.connectingMatVersion = 11;
						Log.d("BLUETOOTH", "set SleepMat.connectingMatVersion = 11;");
						break;
					}
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			connectionFailed("Failed to invoke getUuids method.");
			return false;
		}

		return true;

	}

	/**
	 * If discovery was running it is canceled and the fetch waits for DISCOVERY_FINISHED, which
	 * calls this again; otherwise the SDP fetch starts now with a 10-second timeout. new Handler()
	 * binds to the calling thread's Looper, so this runs on a thread that has one.
	 */
	public void startFetchUuids(BluetoothDevice device) {
		Log.d("BLUETOOTH", "startFetchUuids : " + device);

		if (device != null) {
			isFetchingUuid = true;

			if (cancelDiscovery()) {
				Log.d("BLUETOOTH", "cancelDiscovery : " + device);
				isCancelingDiscoveryBeforeFetchUuid = true;

			} else {
				Log.d("BLUETOOTH", "startFetchUuidsWithSdp : " + device);
				startFetchUuidsWithSdp(device);
				// UUID 응답이 없으면 10초 후 타임아웃 처리
				new Handler().postDelayed(new Runnable() {
					public void run() {
						checkIsFetchingUuidTimeOut();
					}
				}, 10000);
			}
		}
	}

	/**
	 * The result comes back only as an ACTION_UUID broadcast; reflection errors are just printed,
	 * which leaves the timeout as the only way forward.
	 */
	public void startFetchUuidsWithSdp(BluetoothDevice device) {

		Class cl = null;
		try {
			cl = Class.forName("android.bluetooth.BluetoothDevice");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		if (cl != null) {
			// FetchUuidsWithSdp 메소드 이름
			Class[] param = {};
			Method method = null;
			try {
				method = cl.getMethod("fetchUuidsWithSdp", param);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}

			if (method != null) {
				Object[] args = {};
				try {
					method.invoke(device, args); // 호출
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Example: no reply within 10 seconds and version still 0, so version becomes 11 and
	 * getMechanism will use the secure socket on every attempt.
	 */
	private void checkIsFetchingUuidTimeOut() {
		Log.d("BLUETOOTH", "checkIsFetchingUuidTimeOut :" + SleepMat.connectingMacAddress + " , " + SleepMat.connectingMatVersion);

		if (isFetchingUuid) {
			if (SleepMat.connectingMacAddress != null) {
				if (SleepMat.connectingMatVersion == 0) {
					SleepMat.connectingMatVersion = 11;
				}
				connectSpp();
			} else {
				Log.d("BLUETOOTH", "fetch time out");
			}
			isFetchingUuid = false;
		}
	}

	/**
	 * 원격 장치와 mat 연결 시도
	 */
	public synchronized void connect(int delay) {
		// A delay (Bluetooth just turned on) gives the stack time to get ready before connecting.
		if (delay > 0) {
			// The Handler posts to the calling thread's Looper and this call returns at once; the
			// repost goes through the delay-zero path.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					connect(0);
				}
			}, delay);
			return;
		}

		// Any existing connect or reader thread is torn down first, so calling connect while
		// linked drops that link.
		disconnect();

		Log.d("BLUETOOTH", "isEnabled :" + bluetoothAppManager.isEnabled());

		if (!bluetoothAppManager.isEnabled()) {
			// The STATE_ON broadcast resumes the connect after DELAY_CONNECT.
			bluetoothAppManager.enableBluetooth();
		} else {
			// A mat already connected over A2DP overrides the stored target; the version is reset
			// because it belongs to the old address.
			BluetoothDevice connectedSink = bluetoothAppManager.getA2dpConnectedSink();
			if (connectedSink != null) {
				String currentConnectedAddress = connectedSink.getAddress();
				Log.d("BLUETOOTH", "SleepMat.bluetoothMacAddress " + SleepMat.connectingMacAddress);

				if (!currentConnectedAddress.equals(SleepMat.connectingMacAddress)) {
					SleepMat.connectingMacAddress = currentConnectedAddress;
					SleepMat.connectingMatVersion = 0;
				}
			}

			Log.d("BLUETOOTH", SleepMat.connectingMacAddress + " :: " + SleepMat.connectingMatVersion + " :: " + isFetchingUuid + isTurningOnBt);

			if (SleepMat.connectingMacAddress == null) {
				// No target yet: ACTION_FOUND and DISCOVERY_FINISHED continue the flow.
				startDiscovery();
			} else {

				BluetoothDevice tempBtDevice = getRemoteDeviceByMac(SleepMat.connectingMacAddress);

				// Unknown version: the cached UUID list is tried first; if it cannot be read or
				// lacks the mat UUID, an SDP fetch is started and its broadcast or timeout resumes
				// the connect later.
				if (SleepMat.connectingMatVersion == 0) {

					if (!getUuidFromCache(tempBtDevice)) {
						startFetchUuids(tempBtDevice);
						return;
					}
					if (SleepMat.connectingMatVersion == 0) {
						startFetchUuids(tempBtDevice);
						return;
					}
				}

				connectSpp();
			}
		}
	}

	/**
	 * When discovery is running the connect is deferred to the DISCOVERY_FINISHED handler rather
	 * than started now.
	 */
	public void connectSpp() {
		Log.d("BLUETOOTH", "connectSpp");
		if (bluetoothAdapter != null && isDiscovering()) {
			Log.d("BLUETOOTH", "isWaitingDiscoveryFinishBeforeConnect");
			isWaitingDiscoveryFinishBeforeConnect = true;// search in progress.. wait discovery finish
		} else {
			connectToServer(BLUETOOTH_PROFILE_TYPE_SPP);
		}
	}

	/**
	 * connectToServer and ConnectThread's final block lock the same object, so the thread cannot
	 * report its outcome until this method has set STATE_CONNECTING, and CONNECTING never
	 * overwrites a later state.
	 */
	public synchronized void connectToServer(int profileType) {
		Log.d("BLUETOOTH", "connectToServer");
		switch (profileType) {
			case BLUETOOTH_PROFILE_TYPE_SPP: {
				Log.d("BLUETOOTH", "BLUETOOTH_PROFILE_TYPE_SPP");
				BluetoothDevice device = bluetoothAdapter.getRemoteDevice(SleepMat.connectingMacAddress);
				// Canceling the earlier thread first keeps a single connect attempt running; its
				// canceled flag stops it from reporting.
				if (connectThread != null) {
					connectThread.cancel();
					connectThread = null;
				}
				connectThread = new ConnectThread(device);
				Log.d("BLUETOOTH", "connectThread start");
				connectThread.start();
				setState(BluetoothConnectState.STATE_CONNECTING);
			}
				break;

			case BLUETOOTH_PROFILE_TYPE_A2DP: {
				connectionFailed(NOT_SUPPORT_A2DP);
			}
				break;

			default:
				break;
		}
	}

	/**
	 * Releases the A2DP proxy obtained in the constructor.
	 */
	public synchronized void disconnectA2dpFromServer() {
		if (bluetoothA2dp != null) {
			bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, bluetoothA2dp);
		}
	}

	/**
	 * The listener is not notified here; canceled threads report nothing, apart from the reader's
	 * close path.
	 */
	public synchronized void disconnect() {
		Log.d("BLUETOOTH", "disconnect");
		if (connectThread != null) {
			Log.d("BLUETOOTH", "cancel connectThread");
			connectThread.cancel();
			connectThread = null;
		}
		if (connectedThread != null) {
			Log.d("BLUETOOTH", "cancel connectedThread");
			connectedThread.cancel();
			connectedThread = null;
		}
		setState(BluetoothConnectState.STATE_NONE);
	}

	public void write(byte[] out) {
		Log.d("BLUETOOTH", "writing - 0x" + ParseUtil.byteArrayToHex(out));
		ConnectedThread thread;
		// Data is dropped unless a reader thread exists and the state is SPP-connected; write
		// errors are only printed.
		if ((connectedThread == null) || (btConnectState != BluetoothConnectState.STATE_CONNECTED_PROFILE_SPP)) {
			Log.d("BLUETOOTH", "CONNECTION FAIL");
			return;
		}
		thread = connectedThread;
		thread.write(out);
	}

	/**
	 * Intermediate states such as TURNING_ON are ignored.
	 */
	public synchronized void setBtOnOff(int onOff) {
		if (onOff == BluetoothAdapter.STATE_OFF) {
			isBTOn = false;
			setSppConnected(false);
		} else if (onOff == BluetoothAdapter.STATE_ON) {
			isBTOn = true;
		}
	}

	/**
	 * Marking a link connected also implies the adapter is on; marking it disconnected leaves
	 * isBTOn alone.
	 */
	public synchronized void setSppConnected(boolean connected) {
		isSppConnected = connected;

		if (connected) {
			isBTOn = true;
		}
	}

	/**
	 * Same rule as setSppConnected, for the A2DP flag.
	 */
	public synchronized void setA2dpConnected(boolean connected) {
		isA2dpConnected = connected;

		if (connected) {
			isBTOn = true;
		}
	}

	public synchronized void setState(BluetoothConnectState newState) {
		btConnectState = newState;
	}

	/**
	 * mRetryTimes counts failed attempts and selects the mechanism for the next one.
	 */
	private class ConnectThread extends Thread {
		private BluetoothSocket mmSocket;
		private BluetoothDevice mmDevice;
		private int mRetryTimes = 0;
		int mechanism = CONNECTION_MECHANISM_DEFAULT;
		/**
		 * Set by cancel: a newer connect or a disconnect took over, so this thread stops trying.
		 */
		private volatile boolean canceled = false;

		public ConnectThread(BluetoothDevice device) {
			this.mmDevice = device;
			this.mRetryTimes = 0;
		}

		/**
		 * Version 11 gets the secure socket on every attempt. Any other version goes insecure,
		 * then secure, then native. Example: version 10 failing every time tries insecure on
		 * attempt 0, secure on attempt 1 (with its native fallback) and native on attempt 2.
		 */
		private int getMechanism() {
			Log.d("BLUETOOTH", ">> getMechanism");
			int mSppConnectMethod = CONNECTION_MECHANISM_DEFAULT;
			if (SleepMat.connectingMatVersion == 11) {
				mSppConnectMethod = CONNECTION_MECHANISM_SECURE;
			}

			switch (mRetryTimes) {
			case 0:
				if (mSppConnectMethod == CONNECTION_MECHANISM_DEFAULT) {
					Log.d("BLUETOOTH", ">> CONNECTION_MECHANISM_INSECURE");
					mSppConnectMethod = CONNECTION_MECHANISM_INSECURE;
				} else {
					Log.d("BLUETOOTH", ">> CONNECTION_MECHANISM_SECURE");
					mSppConnectMethod = CONNECTION_MECHANISM_SECURE;
				}
				break;
			case 1:
				if (mSppConnectMethod == CONNECTION_MECHANISM_DEFAULT) {
					Log.d("BLUETOOTH", ">> CONNECTION_MECHANISM_SECURE");
					mSppConnectMethod = CONNECTION_MECHANISM_SECURE;
				} else {
					Log.d("BLUETOOTH", ">> CONNECTION_MECHANISM_SECURE");
					mSppConnectMethod = CONNECTION_MECHANISM_SECURE;
				}
				break;
			case 2:
				if (mSppConnectMethod == CONNECTION_MECHANISM_DEFAULT) {
					Log.d("BLUETOOTH", ">> CONNECTION_MECHANISM_NATIVE");
					mSppConnectMethod = CONNECTION_MECHANISM_NATIVE;
				} else {
					Log.d("BLUETOOTH", ">> CONNECTION_MECHANISM_SECURE");
					mSppConnectMethod = CONNECTION_MECHANISM_SECURE;
				}
				break;
			default:
				if (mSppConnectMethod == CONNECTION_MECHANISM_DEFAULT) {
					Log.d("BLUETOOTH", ">> CONNECTION_MECHANISM_SECURE");
					mSppConnectMethod = CONNECTION_MECHANISM_SECURE;
				}
				break;
			}
			return mSppConnectMethod;
		}

		/**
		 * A thrown exception is reported and gives null, which the caller turns into a native
		 * retry.
		 */
		private BluetoothSocket getSocketSecure(BluetoothDevice device) {
			BluetoothSocket socket = null;
			try {
				socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			} catch (Exception e) {
				connectionFailed(e.getMessage());
				return socket;
			}

			return socket;
		}

		/**
		 * Creates the socket reflectively through createRfcommSocket, passing 1 as its int
		 * argument; any reflection error yields null.
		 */
		private BluetoothSocket getSocketNative(BluetoothDevice device) {
			Method method = null;
			BluetoothSocket socket = null;
			try {
				method = device.getClass().getMethod("createRfcommSocket", new Class[] {int.class});
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}

			if (method == null) {
				connectionFailed("Method m is null");
				return socket;
			}

			try {
				socket = (BluetoothSocket) method.invoke(device, 1);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

			return socket;
		}

		/**
		 * Reflective createInsecureRfcommSocket with 1 as its int argument; errors are printed and
		 * give null.
		 */
		private BluetoothSocket getSocketInsecure(BluetoothDevice device) {
			BluetoothSocket socket = null;
			Method method = null;
			try {
				method = device.getClass().getMethod("createInsecureRfcommSocket", new Class[] {int.class});
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (method == null) {
				connectionFailed("Method md is null");
			}

			try {
				socket = (BluetoothSocket) method.invoke(device, 1);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return socket;
		}

		/**
		 * SECURE falls back to a native socket when the secure one cannot be created; DEFAULT and
		 * unknown values return null.
		 */
		public BluetoothSocket getSocketFromDifferentVersion(BluetoothDevice device, int mechanism) {

			BluetoothSocket socket = null;

			switch (mechanism) {
			case CONNECTION_MECHANISM_SECURE:
				socket = getSocketSecure(device);
				if (socket == null) {
					Log.d("BLUETOOTH", "RETRY CONNECTION_MECHANISM_NATIVE");
					socket = getSocketNative(device);
				}
				break;
			case CONNECTION_MECHANISM_NATIVE:
				socket = getSocketNative(device);
				break;
			case CONNECTION_MECHANISM_INSECURE:
				socket = getSocketInsecure(device);
				break;
			default:
				break;
			}

			Log.d("BLUETOOTH", "socket :" + socket);
			return socket;
		}

		public void run() {
			setName("ConnectThread");

			boolean connected = false;

			// At most 3 attempts, and none more once canceled. connected is set true up front, so
			// any path that reaches continue without clearing it ends the loop as a success. This
			// includes a successful native retry.
			while (mRetryTimes < 3 && !connected && !canceled) {
				connected = true;

				mechanism = getMechanism();

				mmSocket = getSocketFromDifferentVersion(mmDevice, mechanism);

				// A null socket counts as a failed attempt and is reported each time.
				if (mmSocket == null) {
					connected = false;
					connectionFailed("mmSocket is null");
					mRetryTimes++;
					continue;
				}
				// Make a connection to the device
				try {
					mmSocket.connect();
				} catch (Exception e) {
					Log.d("BLUETOOTH", "connectionFailed 1 " + "ConnectThread");

					try {
						// The failed socket is closed before any retry so the next socket does not
						// compete with it.
						mmSocket.close();
					} catch (IOException e2) {
						Log.d("BLUETOOTH", "close socket error");
					}
					// cancel() closes the socket, which makes connect() throw; breaking here skips
					// the retries and the failure reports.
					if (canceled) {
						break;
					}

					// A secure failure gets one native retry within the same attempt; if it
					// connects, continue leaves the loop with connected still true.
					if (mechanism == CONNECTION_MECHANISM_SECURE) {
						Log.d("BLUETOOTH", "connection retry with native");

						// Retrying to connect with native
						mmSocket = getSocketFromDifferentVersion(mmDevice,
								CONNECTION_MECHANISM_NATIVE);

						if (mmSocket == null) {
							connected = false;
	                        connectionFailed("mmSocket is null");
	                        mRetryTimes++;
	                        continue;
						}
						// Make a connection to the device
						try {
							mmSocket.connect();
							continue;
						} catch (IOException e1) {
							Log.d("BLUETOOTH", "Connection retry fail");
							connected = false;
							connectionFailed(e1.getMessage().toString());
	                        try {
	                            mmSocket.close();
	                        } catch (IOException e2) {
	                            Log.d("BLUETOOTH", "close socket error");
	                        }

							e.printStackTrace();
							mRetryTimes++;
							continue;
						}
					} else {
						connected = false;
						connectionFailed(e.getMessage().toString());
						e.printStackTrace();
						mRetryTimes++;
						continue;
					}
				}
			}

			Log.d("BLUETOOTH", "Connected " + connected + " " + (mmSocket != null && mmSocket.isConnected()));

			// Success hands the socket to ConnectedThread. Failure after all attempts clears the
			// target address and version. A canceled thread reports nothing and closes its socket.
			synchronized (BluetoothAppManager.this) {
				if (canceled) {
					cancel();
				} else if (connected) {
					connected(mmSocket, mmDevice);
				} else {
					notConnected();
				}
			}

		}

		/**
		 * The flag is set before closing so that the thread, woken by the close error, sees it is
		 * canceled.
		 */
		public void cancel() {
			canceled = true;
			try {
				if (mmSocket != null) {
					mmSocket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		private byte[] buffer = null;

		/**
		 * If the stream getters fail the streams stay null; the first read then throws, and the
		 * null input stream sends run down the disconnect path.
		 */
		public ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			// Get the input and output streams, using temp objects because
			// member streams are final
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}

			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		/**
		 * One 10240-byte buffer is reused, and each read is copied to its exact length, so a read
		 * of 7 bytes hands the listener its own 7-byte array.
		 */
		public void run() {
			int bytes = 0;
			while (true) {
				try {
					if (buffer == null) {
						buffer = new byte[10240];
					}

					bytes = mmInStream.read(buffer);
					// End of stream is turned into an IOException so it takes the same disconnect
					// path as a read error.
					if (bytes < 0) {
						throw new IOException("end of stream");
					}

					if (bytes > 0) {
						byte[] data = Arrays.copyOf(buffer, bytes);

						if (sleepMatConnectionClassicInterface != null) {
							sleepMatConnectionClassicInterface.dataReceived(data);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

					// A read error, the end of the stream or a missing stream ends the loop and
					// reports a disconnect. Any other exception, such as one thrown while the
					// listener handles the data, is logged and reading goes on.
					if (e instanceof IOException || mmInStream == null) {
						// The listener receives matConnectionFailed and then matDisconnected.
						connectionFailed("Connected Thread error");

						if (sleepMatConnectionClassicInterface != null) {
							sleepMatConnectionClassicInterface.setState(MatConnectionState.NOT_CONNECTED);
							sleepMatConnectionClassicInterface.matDisconnected();
						}

						break;
					}
				}
			}
		}

		/**
		 * Runs on the caller's thread and may block; an IOException is printed but not reported.
		 */
		public void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Closing the socket unblocks the pending read with an IOException, so run reports a
		 * failure and disconnect even when the close was deliberate.
		 */
		public void cancel() {
			try {
				if (mmSocket != null) {
					mmSocket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
