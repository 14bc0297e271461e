/*
 * Drives SleepMat in classic Bluetooth mode under Robolectric. setUp grants permissions, nulls
 * three static fields by reflection, and presets the mat's address and version. Each test then
 * plays the mat by writing hex bytes into the shadowed RFCOMM socket with feed and reading the
 * phone's bytes back with assertSent. start() performs the usual connect. Other tests cover
 * discovery, UUID fetching, a retry after a null socket, the mat closing the stream, and a second
 * connect replacing the first.
 */
package com.solnolix.sleepmat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.os.ParcelUuid;

import com.solnolix.sleepmat.matConnection.MatConnectionMode;
import com.solnolix.sleepmat.matConnection.MatConnectionState;
import com.solnolix.sleepmat.matConnection.classic.BluetoothAppManager;
import com.solnolix.sleepmat.matDataObject.MatStatus;
import com.solnolix.sleepmat.matDataObject.SleepLog;
import com.solnolix.sleepmat.matDataObject.SleepLogState;
import com.solnolix.sleepmat.matDataObject.TemperatureLog;
import com.syrorel.usleepcloud.TestSupport;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * SleepMat in classic mode, as the app drives it, over Robolectric's Bluetooth shadows; the test
 * plays the mat on the shadowed RFCOMM socket.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepMatClassicTest {
    static final String MAC = "00:11:22:33:44:55";
    Application app = RuntimeEnvironment.getApplication();
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    BluetoothDevice device;
    MatEvents events;
    SleepMat mat;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // Each string is split at its last dot into a class under com.solnolix.sleepmat and a
        // static field name. setAccessible lets field.set clear the field whatever its access
        // modifier.
        for (String singleton : new String[] {"matConnection.classic.BluetoothAppManager.bluetoothAppManager",
                "matConnection.MatClassicBT.matClassicBT", "matConnection.classic.BluetoothAppManager.connectingDevice"}) {
            int dot = singleton.lastIndexOf('.');
            Field field = Class.forName("com.solnolix.sleepmat." + singleton.substring(0, dot))
                    .getDeclaredField(singleton.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("Mat12");
        // With the address preset, start() connects to this device. findsTheMatByDiscovery clears
        // it, and a scan starts instead.
        SleepMat.connectingMacAddress = MAC;
        SleepMat.connectingMatVersion = 0;
        BluetoothAppManager.isSppConnected = false;
        events = new MatEvents();
        mat = events.mat;
    }

    BluetoothSocket socket() throws Exception {
        // The shadow device keeps one socket, so every call here reaches the socket SleepMat uses,
        // and feed and assertSent can share it.
        return device.createRfcommSocketToServiceRecord(BluetoothAppManager.SPP_UUID);
    }

    void feed(String frame) throws Exception {
        OutputStream mat = shadowOf(socket()).getInputStreamFeeder();
        // Each pair of hex digits becomes one byte, so "5CFF" is written as 0x5C, then 0xFF.
        for (int i = 0; i < frame.length(); i += 2) {
            mat.write(Integer.parseInt(frame.substring(i, i + 2), 16));
        }
        mat.flush();
    }

    /** Waits for SleepMat to send the frame, and reads it from the socket. */
    void assertSent(String frame) throws Exception {
        assertEquals(frame, events.await("writeData")[0]);
        InputStream phone = shadowOf(socket()).getOutputStreamSink();
        StringBuilder sb = new StringBuilder();
        // Each byte read becomes two lowercase hex digits, so the loop reads frame.length()/2
        // bytes, and read() blocks until they are sent.
        while (sb.length() < frame.length()) {
            sb.append(String.format("%02x", phone.read()));
        }
        // The frame given may be upper case, while the socket bytes are formatted lower case, so
        // both sides are compared in lower case.
        assertEquals(frame.toLowerCase(), sb.toString());
    }

    /** Starts classic mode; as on a phone, the A2DP proxy answers before the RFCOMM link is up. */
    void start() throws Exception {
        shadowOf(device).setUuids(new ParcelUuid[] {new ParcelUuid(BluetoothAppManager.MAT_UUID_VERSION_1)});
        shadowOf(socket()).blockConnect();
        mat.startSleepMat(MatConnectionMode.MAT_CLASSIC);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(socket()).unblockConnect();
        events.await("matConnected");
        // These are the two frames SleepMat writes on connect, read in order.
        assertSent("5CFF");
        assertSent("5FFF");
    }

    /** The mat reports its firmware version; the app asks for today's sleep log. */
    void requestTodaysLog(String mcuVersion) throws Exception {
        feed(mcuVersion);
        events.await("onMatMcuVersionReceived");
        Calendar today = Calendar.getInstance();
        assertEquals(0, mat.requestSleepLogByDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE)));
    }

    @Test
    public void connectsToTheMatAndExchangesFrames() throws Exception {
        // Before any connection, a log request returns −5.
        assertEquals(-5, mat.requestSleepLogByDate(2024, 3, 15));
        start();
        assertEquals(MatConnectionState.CONNECTED, mat.getMatConnectionState());
        // The version-1 UUID set in start() turns the 0 from setUp into 11.
        assertEquals(11, SleepMat.connectingMatVersion);

        feed("01001EB2FF");
        MatStatus status = (MatStatus) events.await("onBabyStatusReceived")[0];
        assertEquals(30, status.babyBreathRate);
        assertEquals(4, status.matRssi);

        requestTodaysLog("0A0F0216FF");
        assertSent("5001FF");
        // The reply is fed in two writes, so the log must be assembled from both before
        // onSleepLogReceived comes.
        feed("0301");
        feed("07E8030F000A000000001E011E000100");
        SleepLog log = (SleepLog) events.await("onSleepLogReceived")[0];
        assertEquals(2024, log.year);
        assertEquals(2, log.sleepLogRecords.size());
        assertEquals(SleepLogState.BABY_MOVING, log.sleepLogRecords.get(1).state);

        mat.stopSleepMat();
        TestSupport.hangUp(shadowOf(socket()).getInputStreamFeeder());
        // The disconnect is awaited only after stopSleepMat and the hang-up of the feeder.
        events.await("matDisconnected");
        assertEquals(MatConnectionMode.MAT_NONE, mat.getConnectionMode());
    }

    @Test
    public void readsTemperatureAndALogChunkCutShort() throws Exception {
        start();
        feed("041AFF");
        assertEquals(26.0f, events.await("onTemperatureReceived")[0]);
        // Two frames arrive in one write and give two callbacks: a temperature of 26.5 and an ack
        // of 5.
        feed("041A05FF0C05FF");
        assertEquals(26.5f, events.await("onTemperatureReceived")[0]);
        assertEquals(5, events.await("onMatAckReceived")[0]);

        requestTodaysLog("0A100314FF");
        assertSent("630100002dFF");
        // The chunk announces 24 bytes and carries 6: the rest is asked for from byte 6.
        feed("230107E8030F000018000000000000");
        assertSent("630100062dFF");
        feed("230107E8030F00061216020000001E1A20301E0001001B2240FFFF");
        events.await("onSoundLogReceived");
        TemperatureLog temperature = (TemperatureLog) events.await("onTemperatureLogReceived")[0];
        assertEquals(27, temperature.temperatureLog.get(3).temperature);
        SleepLog log = (SleepLog) events.await("onSleepLogReceived")[0];
        assertEquals(SleepLogState.BABY_MOVING, log.sleepLogRecords.get(3).state);
        // The chunk was cut short and completed by a second request, and sleepLogRequestingDay is
        // back to 0 afterwards.
        assertEquals(0, mat.sleepLogRequestingDay);
    }

    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to receivers before the test's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void findsTheMatByDiscovery() throws Exception {
        SleepMat.connectingMacAddress = null;
        mat.startSleepMat(MatConnectionMode.MAT_CLASSIC);
        // With no address preset, startSleepMat begins discovery. Ending it with nothing found
        // gives noDeviceFound.
        assertTrue(adapter.isDiscovering());
        adapter.cancelDiscovery();
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        events.await("noDeviceFound");

        shadowOf(device).setUuids(new ParcelUuid[] {new ParcelUuid(BluetoothAppManager.MAT_UUID_VERSION_1)});
        mat.startSleepMat(MatConnectionMode.MAT_CLASSIC);
        // The found device carries the mat's UUID, so its address becomes connectingMacAddress.
        // The connect follows the end of discovery.
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertEquals(MAC, SleepMat.connectingMacAddress);
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        events.await("matConnected");
        assertSent("5CFF");
    }

    @Test
    public void fetchesTheMatsUuidsOnceDiscoveryEnds() throws Exception {
        // The app's scan runs and the preset mat's UUIDs are not cached.
        adapter.startDiscovery();
        mat.startSleepMat(MatConnectionMode.MAT_CLASSIC);
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Once the scan ends, SleepMat asks the device for its UUIDs exactly once. The ACTION_UUID
        // answer then sets version 11 and leads to the connect.
        assertEquals(1, shadowOf(device).getFetchUuidsWithSdpCount());
        broadcast(new Intent(BluetoothDevice.ACTION_UUID).putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(
                BluetoothDevice.EXTRA_UUID, new Parcelable[] {new ParcelUuid(BluetoothAppManager.MAT_UUID_VERSION_1)}));
        events.await("matConnected");
        assertEquals(11, SleepMat.connectingMatVersion);
        assertSent("5CFF");
    }

    @Test
    public void triesAgainWhenNoSocketIsMade() throws Exception {
        // A version-10 mat known from an earlier link; Bluetooth goes off while the app's scan runs.
        SleepMat.connectingMatVersion = 10;
        adapter.startDiscovery();
        mat.startSleepMat(MatConnectionMode.MAT_CLASSIC);
        adapter.cancelDiscovery();
        shadowOf(adapter).setEnabled(false);
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // The failure is followed by another attempt that the test does not start.
        assertEquals("mmSocket is null", events.await("matConnectionFailed")[0]);
        // The shadowed secure socket connects whatever the adapter's state.
        events.await("matConnected");
    }

    @Test
    public void theLinkEndsWhenTheMatClosesTheStream() throws Exception {
        start();
        // Closing the feeder gives SleepMat's reader end of stream, which ends the link.
        shadowOf(socket()).getInputStreamFeeder().close();
        events.await("matDisconnected");
    }

    @Test
    public void connectingAgainEndsTheAttemptUnderWay() throws Exception {
        shadowOf(device).setUuids(new ParcelUuid[] {new ParcelUuid(BluetoothAppManager.MAT_UUID_VERSION_1)});
        shadowOf(socket()).blockConnect();
        mat.startSleepMat(MatConnectionMode.MAT_CLASSIC);
        TestSupport.waitFor(() -> socket().isConnected()); // the attempt waits for the mat's answer
        // A phone makes a new socket for each attempt; Robolectric's device keeps one.
        ShadowBluetoothDevice.reset();
        mat.startSleepMat(MatConnectionMode.MAT_CLASSIC);
        events.await("matConnected");
        // Joining every ConnectThread makes the replaced attempt finish before the calls are
        // counted, so any late callback from it would show in names().
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ConnectThread")) {
                thread.join();
            }
        }
        // One link, and no word from the attempt it replaced.
        assertEquals(Arrays.asList("writeData", "writeData"), events.names());
    }
}
