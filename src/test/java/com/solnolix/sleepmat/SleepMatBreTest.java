/*
 * Drives SleepMat in BRE mode end to end against a BreDevice listening on a local port. Each test
 * starts from a connection made in connect(), calls the mat's request methods, and waits through
 * MatEvents for the callbacks the replies produce, checking their arguments and the frames
 * written. The iotc.devices property maps UIDs to addresses. close() stops both the mat and the
 * device after every test. Two tests feed hex straight to dataReceived to drive the parser without
 * the device.
 */
package com.solnolix.sleepmat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solnolix.sleepmat.matConnection.MatConnectionBreMode;
import com.solnolix.sleepmat.matConnection.MatConnectionMode;
import com.solnolix.sleepmat.matConnection.MatConnectionState;
import com.solnolix.sleepmat.matDataObject.BreBluetoothInfo;
import com.solnolix.sleepmat.matDataObject.BreSetupConfiguration;
import com.solnolix.sleepmat.matDataObject.BreWifiInfo;
import com.solnolix.sleepmat.matDataObject.MatBabyStatus;
import com.solnolix.sleepmat.matDataObject.MatConfiguration;
import com.solnolix.sleepmat.matDataObject.MatStatus;
import com.solnolix.sleepmat.matDataObject.SleepLog;
import com.solnolix.sleepmat.matDataObject.SleepLogRawCache;
import com.solnolix.sleepmat.matDataObject.SleepLogState;
import com.solnolix.sleepmat.matDataObject.SoundLog;
import com.solnolix.sleepmat.matDataObject.TemperatureLog;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bre.BreDevice;

/**
 * SleepMat in BRE mode, as the app drives it, over the IOTC stand-in to the BRE device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepMatBreTest {
    BreDevice device;
    MatEvents events;
    SleepMat mat;

    @Before
    public void connect() throws Exception {
        // The device is built with the UID, the password the authorize tests accept, and the two
        // WLAN entries the inquiry test later reports as Home and Office.
        device = new BreDevice(0, "BRE0001", "admin", "Home:05", "Office:03");
        // BRE0002 maps to port 1 on the loopback address, where nothing listens; the failure case
        // in connectsByUidAndDisconnects uses it.
        System.setProperty("iotc.devices", "BRE0001=127.0.0.1:" + device.getPort() + ",BRE0002=127.0.0.1:1");
        events = new MatEvents();
        mat = events.mat;
        // breUID is static and is read when startSleepMat runs, so it must be set before the call.
        SleepMat.breUID = "BRE0001";
        assertTrue(mat.startSleepMat(MatConnectionMode.MAT_BRE));
        // Both connect callbacks are awaited and removed here, so every test starts connected with
        // those two calls consumed.
        assertEquals(MatConnectionBreMode.MAT_BRE_LAN, events.await("matConnectedBreMode")[0]);
        events.await("matConnected");
    }

    @After
    public void close() throws Exception {
        mat.stopSleepMat();
        device.close();
    }

    @Test
    public void connectsByUidAndDisconnects() throws Exception {
        assertEquals(MatConnectionState.CONNECTED, mat.getMatConnectionState());
        assertEquals(MatConnectionMode.MAT_BRE, mat.getConnectionMode());
        assertEquals("160320", events.await("onMatMcuVersionReceived")[0]);
        assertEquals(258, events.await("onBluetoothVersionReceived")[0]);
        events.await("onMatConfigurationReceived");
        // These are the three frames written on connect, in order. Any request added at connect
        // time changes this list.
        assertEquals("[5CFF, 5FFF, 544fFF]", events.sent().toString());

        // The first stop returns true and gives matDisconnected; a second stop on a stopped mat
        // returns false.
        assertTrue(mat.stopSleepMat());
        events.await("matDisconnected");
        assertEquals(MatConnectionState.NOT_CONNECTED, mat.getMatConnectionState());
        assertFalse(mat.stopSleepMat());

        // There are three failed starts: an unknown UID, a registered UID with nothing listening,
        // and a null UID. The null UID makes startSleepMat return false at once, so no callback is
        // awaited for it.
        SleepMat.breUID = "UNKNOWN";
        assertTrue(mat.startSleepMat(MatConnectionMode.MAT_BRE));
        assertTrue(events.await("matConnectionFailed")[0].toString().contains("not registered"));
        SleepMat.breUID = "BRE0002";
        assertTrue(mat.startSleepMat(MatConnectionMode.MAT_BRE));
        assertTrue(events.await("matConnectionFailed")[0].toString().contains("not listening"));
        SleepMat.breUID = null;
        assertFalse(mat.startSleepMat(MatConnectionMode.MAT_BRE));

        SleepMat.breUID = "BRE0001";
        mat.startSleepMat(MatConnectionMode.MAT_BRE);
        events.await("matConnected");
        // Closing the device from its side ends the link, and the mode falls back to MAT_NONE.
        device.close();
        events.await("matDisconnected");
        assertEquals(MatConnectionMode.MAT_NONE, mat.getConnectionMode());
    }

    @Test
    public void monitorsStatusBreathAndSound() {
        // The connect password is static and must be set before requestConnectAuthorize. The
        // temperature and status awaited below follow that request.
        SleepMat.breConnectPassword = "admin";
        mat.requestConnectAuthorize();
        assertEquals(26.5f, events.await("onTemperatureReceived")[0]);
        MatStatus status = (MatStatus) events.await("onBabyStatusReceived")[0];
        assertEquals(MatBabyStatus.BABY_STATUS_SLEEPING, status.babyStatus);
        assertEquals(4, status.matRssi);
        mat.requestBreathscope(true);
        // Each await takes one callback, so these two check two successive breath-scope values in
        // order.
        assertEquals(4660, events.await("onBreathScopeReceived")[0]);
        assertEquals(43981, events.await("onBreathScopeReceived")[0]);
        mat.requestSoundMonitor(true);
        assertEquals(300, events.await("onSoundLevelReceived")[0]);
        mat.requestStopMonitor();
        assertEquals(0x5D, events.await("onMatAckReceived")[0]);
    }

    @Test
    public void setsTimeAlarmsAndMatSettings() {
        // The first time callback carries 2000. After requestSetCurrentDateTime, the next one
        // carries the phone's current year.
        events.await("onMatRequestTimeReceived");
        assertEquals(2000, events.await("onSleepMatTimeReceived")[0]);
        mat.requestSetCurrentDateTime();
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), events.await("onSleepMatTimeReceived")[0]);

        events.await("onMatConfigurationReceived");
        mat.requestSetAlarmConfiguration(false, true, false, true);
        MatConfiguration config = (MatConfiguration) events.await("onMatConfigurationReceived")[0];
        assertFalse(config.isWakeupAlarmOn);
        assertTrue(config.isAbsenceAlarmOn && config.isSlowBRAlarmOn);
        // Reported levels are one higher than requested: sensitivity 0 reads back as 1, and volume
        // 4 as 5.
        mat.requestSetSensitivity(0);
        assertEquals(1, ((MatConfiguration) events.await("onMatConfigurationReceived")[0]).sensitivityLevel);
        mat.requestSetSpeakerVolume(4);
        assertEquals(5, ((MatConfiguration) events.await("onMatConfigurationReceived")[0]).matVolume);
        mat.requestSetSpeakerMute(true);
        assertEquals(0x58, events.await("onMatAckReceived")[0]);
        assertTrue(mat.requestSetAlarmClear());
        assertEquals(0x59, events.await("onMatAckReceived")[0]);

        mat.requestSetDeviceTypeVersion();
        assertEquals(11, events.await("onMatTypeVersionReceived")[1]);
        mat.requestA2DP(true);
        assertEquals(true, events.await("onA2DPStatusReceived")[0]);
        mat.requestGetTxd1State();
        assertEquals(1, events.await("txd1State")[0]);
        mat.requestSetRxd1State(true);
        assertEquals(0x75, events.await("onMatAckReceived")[0]);
        mat.requestGetRxd1State();
        assertEquals(1, events.await("rxd1State")[0]);
        mat.requestSetBoardSpeakerAlert(false);
        assertEquals(0x77, events.await("onMatAckReceived")[0]);
        mat.requestGetBoardSpeakerAlert();
        assertEquals(0, events.await("boardSpeakerAlert")[0]);

        mat.requestChangeBluetoothName("Nursery");
        assertEquals(0x62, events.await("onMatAckReceived")[0]);
        mat.requestSetupBluetoothInquiry();
        // The inquiry reports the name set by requestChangeBluetoothName just above.
        assertEquals("Nursery", ((BreBluetoothInfo) events.await("onBluetoothInquiryResultReceived")[0]).name);
        mat.requestFactoryReset();
        assertEquals(0x60, events.await("onMatAckReceived")[0]);
        // This reads 0 after the factory reset, though requestSetRxd1State(true) made it 1 above.
        mat.requestGetRxd1State();
        assertEquals(0, events.await("rxd1State")[0]);
    }

    @Test
    public void fetchesSleepSoundAndTemperatureLogsByDate() {
        Calendar day = Calendar.getInstance();
        // The log day is yesterday in the phone's calendar. Calendar.MONTH is 0-based, hence the
        // +1.
        day.add(Calendar.DATE, -1);
        int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH) + 1, d = day.get(Calendar.DATE);
        events.await("onSleepMatTimeReceived");
        mat.requestSetCurrentDateTime();
        events.await("onSleepMatTimeReceived");
        // The offsets are −1 and −6, so this day is seven days back, and the call returns −2.
        // Adding 9 below gives two days ahead, which returns −3.
        day.add(Calendar.DATE, -6);
        assertEquals(-2, mat.requestSleepLogByDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE)));
        day.add(Calendar.DATE, 9);
        assertEquals(-3, mat.requestSleepLogByDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE)));
        // The real request is made only after the MCU version callback has come.
        events.await("onMatMcuVersionReceived");

        assertEquals(0, mat.requestSleepLogByDate(y, m, d));
        // A second request for the same day, before its callbacks have come, returns −1.
        assertEquals(-1, mat.requestSleepLogByDate(y, m, d));
        SoundLog sound = (SoundLog) events.await("onSoundLogReceived")[0];
        TemperatureLog temperature = (TemperatureLog) events.await("onTemperatureLogReceived")[0];
        SleepLog sleep = (SleepLog) events.await("onSleepLogReceived")[0];
        assertEquals(d, sleep.day);
        assertEquals(d, temperature.day);
        // 21:01 holds the day's first record: 24 °C, sound 30 of peak 50; the log has 9 records.
        assertEquals(21 * 60 + 1, temperature.temperatureLog.get(1).hour * 60 + temperature.temperatureLog.get(1).minute);
        assertEquals(24, temperature.temperatureLog.get(1).temperature);
        assertEquals(30, sound.soundAverage.get(1).sound);
        assertEquals(50, sound.soundPeak.get(1).sound);
        assertEquals(20, sleep.sleepLogRecords.size());
        assertTrue(events.sent().contains("6302002d2dFF"));
        // sleepLogRequestingDay is back to 0 once the log is delivered, and the next request is
        // accepted with 0.
        assertEquals(0, mat.sleepLogRequestingDay);
        // asked again, the cached day meets the device's ff pair at once and comes back whole
        assertEquals(0, mat.requestSleepLogByDate(y, m, d));
        assertEquals(20, ((SleepLog) events.await("onSleepLogReceived")[0]).sleepLogRecords.size());
        assertEquals(0, mat.sleepLogRequestingDay);
    }

    @Test
    public void fetchesLogsAcrossDaylightSavingALostMarkerAndAResentChunk() throws Exception {
        // The default zone is switched to one with a spring-forward night. It is restored in
        // finally, so later tests keep the JVM's own zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // the phone's day three back was saved without its marker file, as a save cut short leaves it
            Calendar cached = Calendar.getInstance();
            cached.add(Calendar.DATE, -3);
            // The data path comes from SleepLogRawCache.getFileName with the day formatted
            // yyyyMMdd. The marker path is that path with "marker" appended.
            File data = new File(SleepLogRawCache.getFileName(String.format("%1$tY%1$tm%1$td", cached)));
            data.getParentFile().mkdirs();
            new File(data + "marker").delete();
            FileWriter writer = new FileWriter(data);
            writer.write("000000000000");
            writer.close();
            // Clearing the in-memory cache leaves nothing there from an earlier test, so only the
            // files on disk hold the cached day.
            SleepLogRawCache.getInstance().sleepLogRaws.clear();
            events.await("onSleepMatTimeReceived");
            events.await("onMatMcuVersionReceived");
            // the mat reads 2024-03-12: 2024-03-09 is three days back, across the spring-forward night
            mat.dataReceived("240C0314180C0000FF");
            assertEquals(0, mat.requestSleepLogByDate(2024, 3, 9));
            assertTrue(events.sent().contains("630800002dFF"));
        } finally {
            TimeZone.setDefault(zone);
        }

        // 2024-03-15 in three chunks; the second is resent from byte 8 and runs past the ten buffered
        String log = "00000000000016020000001E1A20301E0001001B2240FFFF";
        mat.dataReceived("230007E8030F00000A" + log.substring(0, 20) + "230007E8030F00080A" + log.substring(16, 36)
                + "230007E8030F001206" + log.substring(36));
        SleepLog sleep = (SleepLog) events.await("onSleepLogReceived")[0];
        assertEquals(15, sleep.day);
        assertEquals(22 * 60 + 30, sleep.sleepLogRecords.get(3).hour * 60 + sleep.sleepLogRecords.get(3).minute);
        assertEquals(SleepLogState.BABY_MOVING, sleep.sleepLogRecords.get(3).state);
    }

    @Test
    public void skipsFramesItCannotReadAndReadsOn() throws Exception {
        // unknown B0 and B2 sub-codes, then frames it reads, then unknown frames cut before their FF
        FutureTask<Void> parse = new FutureTask<Void>(new Runnable() {
            public void run() {
                mat.dataReceived("B0990000FFB2990000FF041AFF0C53FFB19901");
                mat.dataReceived("4401");
            }
        }, null);
        new Thread(parse).start();
        parse.get(10, TimeUnit.SECONDS);
        // The readable frames between the unknown ones still produce their callbacks.
        assertEquals(26f, events.await("onTemperatureReceived")[0]);
        assertEquals(0x53, events.await("onMatAckReceived")[0]);
    }

    @Test
    public void setsUpTheBridgesWlanAndBluetooth() {
        mat.requestSetupWlanInquiry();
        BreWifiInfo home = (BreWifiInfo) events.await("onWLANInquiryResultReceived")[0];
        assertEquals("Home", home.ssid);
        assertEquals("Office", ((BreWifiInfo) events.await("onWLANInquiryResultReceived")[0]).ssid);
        // The finish callback carries 2, matching the two results awaited above.
        assertEquals(2, events.await("onWLANInquiryFinishReceived")[0]);
        // This connects to the Home entry just reported. The setup read below echoes that SSID and
        // the password given here.
        mat.requestSetupWlanConnect(home, "secret12");
        assertEquals(0, events.await("onWLANConnectResponseReceived")[0]);

        mat.requestSetup();
        assertEquals(0, events.await("onBRESetupResponseReceived")[0]);
        BreSetupConfiguration setup = (BreSetupConfiguration) events.await("onBRECurrentSetupReceived")[0];
        assertEquals("aabbccddeeff Mat12 001122334455 Home secret12",
                setup.matMac + " " + setup.matName + " " + setup.wifiMac + " " + setup.wifiSSID + " " + setup.pskContent);
        mat.requestSetupStop();
        assertEquals(0, events.await("onSetupExitResponseReceived")[0]);

        mat.requestSetupBluetoothInquiry();
        BreBluetoothInfo bluetooth = (BreBluetoothInfo) events.await("onBluetoothInquiryResultReceived")[0];
        assertEquals(0, events.await("onBluetoothInquiryFinishReceived")[1]);
        mat.requestSetupBluetoothConnect(bluetooth);
        assertEquals(0, events.await("onBluetoothDeviceConnectConfirmReceived")[1]);
        assertTrue(events.sent().contains("B15101aabbccddeeff054d61743132FF"));
    }

    @Test
    public void authorisesConfiguresAndUpgradesFirmware() {
        // The config password is set first. Configuration start before any authorisation is
        // answered 0xC4, a wrong connect password 0xC5, and the right one 0.
        SleepMat.breConfigPassword = "admin";
        mat.requestConfigStart();
        assertEquals(0xC4, events.await("onConfigurationResponseReceived")[1]);
        SleepMat.breConnectPassword = "wrong";
        mat.requestConnectAuthorize();
        assertEquals(0xC5, events.await("onAuthorizeResponseReceived")[0]);
        SleepMat.breConnectPassword = "admin";
        mat.requestConnectAuthorize();
        assertEquals(0, events.await("onAuthorizeResponseReceived")[0]);
        assertEquals("2.1", events.await("onBreFirmwareVersionReceived")[1]);

        mat.requestConfigStart();
        assertEquals(0, events.await("onConfigurationResponseReceived")[1]);
        mat.requestConfigCurrentConfig();
        assertEquals(258, events.await("onConfigurationCurrentResultReceived")[2]);
        // breConfigPassword still holds "admin" after this change, and the next configuration
        // start is answered 0xC5.
        mat.requestConfigChangePassword(true, "n3w");
        assertEquals(0, events.await("onChangePasswordResponseReceived")[1]);
        mat.requestConfigStart();
        assertEquals(0xC5, events.await("onConfigurationResponseReceived")[1]);

        // Raw info sent before requestFirmwareUpgradeStart is answered 0xCC. After the start, the
        // data, the final info and the cancel are each answered 0, so the order of calls matters.
        mat.requestFirmwareUpgradeSendRawInfo(1, 6, false);
        assertEquals(0xCC, events.await("onFirmwareUpgradeResponseReceived")[1]);
        mat.requestFirmwareUpgradeStart(1, 6);
        assertEquals(0, events.await("onFirmwareUpgradeResponseReceived")[1]);
        mat.requestFirmwareUpgradeRawData(new byte[] {1, 2, 3, 4, 5, 6});
        mat.requestFirmwareUpgradeSendRawInfo(1, 6, true);
        assertEquals(0, events.await("onFirmwareUpgradeResponseReceived")[1]);
        mat.requestFirmwareUpgradeCancel(1);
        assertEquals(0, events.await("onFirmwareUpgradeResponseReceived")[1]);
    }
}
