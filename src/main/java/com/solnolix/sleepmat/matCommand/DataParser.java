/*
 * Turns hex text received from the mat, including its BRE frames, into status objects, logs and
 * listener callbacks. parseData walks the text two characters per byte and reads a one-byte
 * command code. It works out the frame's length from fixed sizes or embedded length bytes, then
 * passes the payload slice to a per-command handler that decodes fields and calls
 * SleepMatDataInterface when a listener is set. Activity log frames split across calls are held in
 * bufferLogData until complete, while raw sleep log chunks are collected in a cached SleepLogRaw
 * and the SleepMat is asked for more until the data is finished. A finished raw log is expanded
 * into 1440 per-minute maps and then compressed into sleep, sound and temperature logs, and
 * several handlers also write into the shared MatConfiguration and MatStatus objects.
 */
package com.solnolix.sleepmat.matCommand;

import com.solnolix.sleepmat.SleepMat;
import com.solnolix.sleepmat.matDataObject.BreBluetoothInfo;
import com.solnolix.sleepmat.matDataObject.BreSetupConfiguration;
import com.solnolix.sleepmat.matDataObject.BreWifiInfo;
import com.solnolix.sleepmat.matDataObject.MatBabyStatus;
import com.solnolix.sleepmat.matDataObject.MatConfiguration;
import com.solnolix.sleepmat.matDataObject.MatStatus;
import com.solnolix.sleepmat.matDataObject.SleepLog;
import com.solnolix.sleepmat.matDataObject.SleepLogRaw;
import com.solnolix.sleepmat.matDataObject.SleepLogRawCache;
import com.solnolix.sleepmat.matDataObject.SleepLogRecord;
import com.solnolix.sleepmat.matDataObject.SleepLogState;
import com.solnolix.sleepmat.matDataObject.SoundLog;
import com.solnolix.sleepmat.matDataObject.SoundLogRecord;
import com.solnolix.sleepmat.matDataObject.TemperatureLog;
import com.solnolix.sleepmat.matDataObject.TemperatureLogRecord;
import com.solnolix.sleepmat.util.ParseUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds parse state that spans calls, so one instance must receive every chunk of the incoming
 * stream in arrival order; getInstance provides that shared instance.
 */
public class DataParser {

    /**
     * Receiver of every decoded result. While it is null, frames are still parsed and the
     * MatConfiguration and MatStatus fields still written, but no callback fires.
     */
    SleepMatDataInterface sleepMatDataInterface;
    /**
     * Hex text of an activity log frame whose end has not arrived yet, starting at its command
     * code. It starts as the empty string so the += in the continuation branch works from the
     * first chunk, and it is emptied again once the frame is parsed.
     */
    private String bufferLogData;
    /**
     * Number of hex characters gathered so far for the buffered activity log frame; compared
     * against lengthLogData to decide when the frame is whole.
     */
    private int indexLogData;

    /**
     * Full size in hex characters of the buffered activity log frame: the 16-character header plus
     * twice the byte count in its length field. Example: a length field of 000A gives 10 * 2 + 16
     * = 36.
     */
    private int lengthLogData;
    /**
     * True while an activity log frame is incomplete; the next parseData call then appends its
     * whole input to bufferLogData instead of reading it as new frames.
     */
    private boolean flagLogDataContinuous;

    /**
     * Set only by the first getInstance call; parseLogDataRaw uses it to ask the mat for more raw
     * sleep log data, so an instance made with the public constructor leaves it null.
     */
    private SleepMat sleepmat;

    /**
     * Shared instance created lazily by getInstance; volatile so writes to the reference are
     * visible across threads.
     */
    public static volatile DataParser dataParser;

    /**
     * Starts with an empty buffer and no continuation pending; sleepmat and the listener stay
     * unset.
     */
    public DataParser() {
        bufferLogData = "";
    }

    /**
     * Creates the instance on the first call and stores mat in it; later calls return that
     * instance and ignore their argument, so the first SleepMat passed is the one that raw log
     * requests go to.
     */
    public static DataParser getInstance(SleepMat mat) {
        if (dataParser == null) {
            dataParser = new DataParser();
            dataParser.sleepmat =mat;
        }

        return dataParser;
    }

    /**
     * Decodes one chunk of hex text, where index and all lengths count characters, so a byte is
     * two of them. A recognised frame advances index past its end; if that end lies beyond the
     * chunk, most branches drop the frame and the loop stops because index is no longer below
     * totalLength, while activity logs are buffered and raw sleep logs are shortened to what
     * arrived. Unknown codes fall through to a scan for the next FF byte. Example: a 6-character
     * ACK frame followed by a 4-character power-off frame gives two handler calls and leaves index
     * at 10.
     */
    public void parseData(String dataStr) {

        // Character offset of the current frame's command code within dataStr.
        int index = 0;
        int totalLength = 0;
        short cmdLength;
        // Frame size in bytes for the two fixed frames whose size depends on a marker byte (baby
        // status and temperature).
        int lenAdder = 0;

        totalLength = dataStr.length();
        // Runs until index reaches or passes the end of the chunk; branches that cannot finish a
        // frame push index to or beyond totalLength to leave it.
        while (index < totalLength) {

            // A pending activity log frame claims the whole chunk; the else branch at the bottom
            // handles that case.
            if (!flagLogDataContinuous) {
                // The first byte of every frame is its command code; codes are compared without
                // regard to case, so either hex letter case matches.
                String cmdType = dataStr.substring(index, index + 2);

                // Baby status frame: code, state byte, breath rate byte, then either FF (4 bytes
                // in all) or an RSSI byte followed by one more byte (5 bytes). The byte at
                // character offset 6 decides which. Example: state 01, breath 23 and FF give an
                // 8-character frame and babyStatusHandle("0123", "FF"); the same with B2 in that
                // place gives a 10-character frame and an RSSI of "B2".
                if (cmdType.equalsIgnoreCase(CommandDefinition.CMD_M2P_BABY_STATUS)) {

                    String babyRssi = "";
                    lenAdder = 4;
                    babyRssi = dataStr.substring(index + 6, index + 8);
                    if (!babyRssi.toUpperCase().equalsIgnoreCase("FF")) {
                        lenAdder = 5;
                    }
                    index = index + lenAdder * 2;
                    if (index <= totalLength) {
                        if (lenAdder == 4) {
                            // index - lenAdder * 2 is the frame's start again, so +2 to +6 is the
                            // state and breath rate bytes; without an RSSI byte the literal "FF"
                            // is passed, which babyStatusHandle parses as 255 and puts in the top
                            // signal bucket.
                            babyStatusHandle(dataStr.substring(index - lenAdder * 2 + 2, index - lenAdder * 2 + 6), "FF");
                        } else {
                            babyStatusHandle(dataStr.substring(index - lenAdder * 2 + 2, index - lenAdder * 2 + 6), dataStr.substring(index - lenAdder * 2 + 6, index - lenAdder * 2 + 8));
                        }
                        continue;
                    } else {
                        continue;
                    }
                } else if (cmdType.equalsIgnoreCase(CommandDefinition.CMD_M2P_BR_SCOPE)) {

                    // Breath scope frame: code, a length byte giving the number of payload bytes
                    // n, the payload, and one closing byte, so the frame spans 2 + 2 + 2n + 2
                    // characters.
                    cmdLength = (short) (Integer.parseInt(dataStr.substring(index + 2, index + 4), 16));
                    index = index + 2 + 2 + cmdLength * 2 + 2;
                    if (index <= totalLength) {
                        // n comes from one byte, at most 255, so doubling it fits in a short.
                        short delLen = (short) (cmdLength * 2);
                        // The slice runs from the length byte to just before the closing byte,
                        // because breathscopeHandler reads the length itself. Example: n = 2 at
                        // frame start s gives index = s + 10 and a slice from s + 2 to s + 8, that
                        // is the length byte and four payload characters.
                        breathscopeHandler(dataStr.substring(index - delLen - 4, index - 2));
                        continue;
                    } else {
                        continue;
                    }

                } else if (cmdType.equalsIgnoreCase(CommandDefinition.CMD_M2P_ACTIVITY_LOG) || cmdType.equalsIgnoreCase(CommandDefinition.CMD_M2P_ACTIVITY_LOG2)) {

                    // Activity log frames carry a 16-character header (code, one byte, two-byte
                    // year, month, day, two-byte record length in bytes) followed by the records,
                    // with no closing byte counted. When the frame does not fit in this chunk it
                    // is copied to bufferLogData and later chunks complete it.
                    flagLogDataContinuous = false;
                    // The length field ends at character 16, so without 16 characters the frame
                    // size cannot be known yet and whatever arrived is buffered as is.
                    if (totalLength >= index + 16) {
                        // Length field in bytes turned into characters. Example: 000A gives 20, so
                        // the frame is 36 characters and index moves 36 past its start.
                        int cmdSleepLog = Integer.parseInt(dataStr.substring(index + 12, index + 16), 16) * 2;
                        index = index + 12 + 4 + cmdSleepLog;
                        if (index <= totalLength) {
                            // index - (cmdSleepLog + 16) is the frame start, so parseLogData gets
                            // the complete frame including its header.
                            SleepLog sleeplog = parseLogData(dataStr.substring(index - (cmdSleepLog + 12 + 4), index));
                            if (sleepMatDataInterface != null) {
                                sleepMatDataInterface.onSleepLogReceived(sleeplog);
                            }
                            continue;
                        } else {
                            // The frame runs past the chunk: keep its start onward, record how
                            // many characters are held, and set index to totalLength so the loop
                            // ends; the next call continues from here.
                            flagLogDataContinuous = true;
                            bufferLogData = dataStr.substring(index - (cmdSleepLog + 12 + 4), totalLength);
                            indexLogData = bufferLogData.length();
                            index = totalLength;
                            continue;
                        }
                    } else {
                        // Same buffering as above, for a frame cut off inside its header.
                        flagLogDataContinuous = true;
                        bufferLogData = dataStr.substring(index, totalLength);
                        indexLogData = bufferLogData.length();
                        index = totalLength;
                        continue;
                    }

                } else if (cmdType.equalsIgnoreCase(CommandDefinition.CMD_M2P_SLEEP_LOG)) {

                    // Raw sleep log chunk: code, one byte, two-byte year, month, day, two-byte
                    // offset, a byte count at characters 16 to 18, then that many data bytes. No
                    // closing byte is skipped after the data; index moves straight to the data's
                    // end.
                    int rawLength = Integer.parseInt(dataStr.substring(index + 16, index + 18), 16);
                    // index + 2 + 16 is where the data starts, the same 18 used below.
                    int rawEnd = index + 2 + rawLength * 2 + 16;
                    // Payload shorter than announced: shrink the length to what has arrived
                    if (totalLength - index - 18 < rawLength * 2) {
                        // Only whole bytes are kept; integer division drops a lone trailing hex
                        // character. Example: a count of 0x20 (64 characters) with 41 characters
                        // present gives rawLength 20 and rawEnd = index + 18 + 40.
                        rawLength = (totalLength - index - 18) / 2;
                        rawEnd = index + 18 + rawLength * 2;
                    }
                    // After the shrink above rawEnd never passes the chunk's end, so this holds
                    // for any chunk with a full 18-character header.
                    if (rawEnd <= totalLength) {
                        // Year is two bytes read as one hex number; month and day are one byte
                        // each.
                        int year = Integer.parseInt(dataStr.substring(index + 4, index + 8), 16);
                        int month = Integer.parseInt(dataStr.substring(index + 8, index + 10), 16);
                        int day = Integer.parseInt(dataStr.substring(index + 10, index + 12), 16);
                        int offset = Integer.parseInt(dataStr.substring(index + 12, index + 16), 16);
                        String rawData = dataStr.substring(index + 18, index + 18 + rawLength * 2);
                        // The offset says where in the day's raw buffer this chunk belongs;
                        // parseLogDataRaw appends it and decides whether more must be requested.
                        parseLogDataRaw(year, month, day, offset, rawLength, rawData);
                    }
                    // Moves to the next frame whether or not the chunk was handed on.
                    index = rawEnd;
                    continue;

                } else if (cmdType.equalsIgnoreCase(CommandDefinition.CMD_M2P_TEMPERATURE)) {

                    // Temperature frame: code, whole-degree byte, then either FF (3 bytes) or a
                    // tenths byte and one more byte (4 bytes). The byte at character offset 4
                    // decides.
                    String temperatureTenths = "";
                    lenAdder = 3;
                    temperatureTenths = dataStr.substring(index + 4, index + 6);
                    if (!temperatureTenths.toUpperCase().equalsIgnoreCase("FF")) {
                        lenAdder = 4;
                    }
                    index = index + lenAdder * 2;
                    if (index <= totalLength) {
                        // Passes everything after the code: 4 characters in the short form and 6
                        // in the long one, and temperatureHandle tells them apart by that length.
                        // Example: "19FF" gives 25 and "1905FF" gives 25.5 before any Fahrenheit
                        // conversion.
                        temperatureHandle(dataStr.substring(index - lenAdder * 2 + 2, index));
                        continue;
                    } else {
                        continue;
                    }

                } else if (cmdType.equalsIgnoreCase(CommandDefinition.CMD_M2P_CONFIG)) {

                    // Configuration frame of 5 bytes; the last 4 are passed on and
                    // syncConfigHandle reads the first three of them.
                    index = index + 10;
                    if (index <= totalLength) {
                        syncConfigHandle(dataStr.substring(index - 4 * 2, index));
                        continue;
                    } else {
                        continue;
                    }

                } else if (cmdType.equalsIgnoreCase(CommandDefinition.CMD_M2P_CURRENT_TIME)) {

                    // Time request frame of 2 bytes with no payload; only its arrival is reported.
                    index = index + 4;
                    if (index <= totalLength) {
                        if (sleepMatDataInterface != null) {
                            sleepMatDataInterface.onMatRequestTimeReceived();
                        }
                        continue;
                    } else {
                        continue;
                    }

                } else if (cmdType.equalsIgnoreCase(CommandDefinition.CMD_M2P_TYPE_VERSION)) {

                    // Type and version frame of 5 bytes; matTypeVersionHandle reads a type byte
                    // and a two-byte version from the 4 bytes after the code.
                    index = index + 10;
                    if (index <= totalLength) {
                        matTypeVersionHandle(dataStr.substring(index - 4 * 2, index));
                        continue;
                    } else {
                        continue;
                    }

                } else if (cmdType.equalsIgnoreCase(CommandDefinition.CMD_M2P_A2DP_STATUS)) {

                    // A2DP status frame of 3 bytes; the handler reads only the first payload byte.
                    index = index + 6;
                    if (index <= totalLength) {
                        a2dpStatusHandle(dataStr.substring(index - 2 * 2, index));
                        continue;
                    } else {
                        continue;
                    }

                } else if (cmdType.equalsIgnoreCase(CommandDefinition.CMD_M2P_MAT_VERSION)) {

                    // MCU version frame of 5 bytes; the handler formats the first three payload
                    // bytes.
                    index = index + 10;
                    if (index <= totalLength) {
                        mcuVersionHandle(dataStr.substring(index - 4 * 2, index));
                        continue;
                    } else {
                        continue;
                    }

                } else if (cmdType.equalsIgnoreCase(CommandDefinition.CMD_M2P_SOUND_LEVEL)) {

                    // Sound level frame of 4 bytes; the handler reads a two-byte value.
                    index = index + 8;
                    if (index <= totalLength) {
                        soundLevelHandle(dataStr.substring(index - 3 * 2, index));
                        continue;
                    } else {
                        continue;
                    }

                } else if (cmdType.equalsIgnoreCase(CommandDefinition.CMD_M2P_BT_VERSION)) {

                    // Bluetooth version frame of 4 bytes; the handler reads a two-byte value.
                    index = index + 8;
                    if (index <= totalLength) {
                        btVersionHandle(dataStr.substring(index - 3 * 2, index));
                        continue;
                    } else {
                        continue;
                    }

                } else if (cmdType.equalsIgnoreCase(CommandDefinition.CMD_M2P_POWER_OFF)) {

                    // Power-off frame of 2 bytes with no payload.
                    index = index + 4;
                    if (index <= totalLength) {
                        if (sleepMatDataInterface != null) {
                            sleepMatDataInterface.onMatPowerOffStatusReceived();
                        }
                        continue;
                    } else {
                        continue;
                    }

                } else if (cmdType.equalsIgnoreCase(CommandDefinition.CMD_M2P_TIME)) {

                    // Time frame of 9 bytes: day, month, two year bytes, hour, minute, second and
                    // one closing byte, all read backwards from index.
                    index = index + 18;
                    if (index <= totalLength) {
                        int day = Integer.parseInt(dataStr.substring(index - 16, index - 14), 16);
                        int month = Integer.parseInt(dataStr.substring(index - 14, index - 12), 16);
                        int year1 = Integer.parseInt(dataStr.substring(index - 12, index - 10), 16);
                        int year2 = Integer.parseInt(dataStr.substring(index - 10, index - 8), 16);
                        // The year is joined in decimal, not as a two-byte hex number. Example:
                        // bytes 0x01 and 0x02 give 1 * 100 + 2 = 102, where reading them together
                        // would give 0x0102 = 258.
                        int year = year1 * 100 + year2;
                        int hour = Integer.parseInt(dataStr.substring(index - 8, index - 6), 16);
                        int minute = Integer.parseInt(dataStr.substring(index - 6, index - 4), 16);
                        int second = Integer.parseInt(dataStr.substring(index - 4, index - 2), 16);
                        if (sleepMatDataInterface != null) {
                            sleepMatDataInterface.onSleepMatTimeReceived(year, month, day, hour, minute, second);
                        }
                        continue;
                    } else {
                        continue;
                    }

                } else if (cmdType.equalsIgnoreCase(CommandDefinition.CMD_M2P_TXD1_STATE)) {

                    // The TXD1, RXD1, speaker alert and ACK frames below all share one 3-byte
                    // shape: code, one value byte, closing byte.
                    index = index + 6;
                    if (index <= totalLength) {
                        txd1State(dataStr.substring(index - 2 * 2, index));
                        continue;
                    } else {
                        continue;
                    }

                } else if (cmdType.equalsIgnoreCase(CommandDefinition.CMD_M2P_RXD1_STATE)) {

                    index = index + 6;
                    if (index <= totalLength) {
                        rxd1State(dataStr.substring(index - 2 * 2, index));
                        continue;
                    } else {
                        continue;
                    }

                } else if (cmdType.equalsIgnoreCase(CommandDefinition.CMD_M2P_BOARD_SPEAKER_ALERT)) {

                    index = index + 6;
                    if (index <= totalLength) {
                        boardSpeakerAlert(dataStr.substring(index - 2 * 2, index));
                        continue;
                    } else {
                        continue;
                    }

                } else if (cmdType.equalsIgnoreCase(CommandDefinition.CMD_M2P_ACK)) {

                    index = index + 6;
                    if (index <= totalLength) {

                        matAckHandler(dataStr.substring(index - 2 * 2, index));
                        continue;
                    } else {
                        continue;
                    }

                } else if (cmdType.equalsIgnoreCase(CommandDefinition.CMD_BRE_GENERAL)) {
                    // General BRE frames carry a second byte, the sub-code, that chooses the
                    // layout. A sub-code that none of the checks below matches leaves this branch
                    // and reaches the FF scan.
                    String cmdTypeBRE = dataStr.substring(index + 2, index + 4);
                    if (cmdTypeBRE.equalsIgnoreCase(CommandDefinition.CMD_BRE_B2P_GENERAL_AUTHORIZE_RESPONSE)) {
                        // Authorize response of 4 bytes: code, sub-code, status, closing byte; the
                        // status is the byte just before the last.
                        index = index + 8;
                        if (index <= totalLength) {
                            String authStatus = dataStr.substring(index - 2 * 2, index - 2);
                            breResponseAuthorizeStatusHandle(authStatus);
                        }
                        // Reached whether or not the frame was complete; an incomplete one leaves
                        // index past the end, which stops the loop.
                        continue;
                    }
                    if (cmdTypeBRE.equalsIgnoreCase(CommandDefinition.CMD_BRE_B2P_GENERAL_MAT_STATUS_INDICATION)) {
                        index = index + 8;
                        if (index <= totalLength) {
                            String breStatus = dataStr.substring(index - 2 * 2, index - 2);
                            breResponseConnectionStatusHandle(breStatus);
                        }
                        continue;
                    }
                    if (cmdTypeBRE.equalsIgnoreCase(CommandDefinition.CMD_BRE_B2P_GENERAL_BRE_FIRMWARE_VERSION_INDICATION)) {
                        // Firmware version indication: code, sub-code, SDK length byte, SDK text,
                        // host length byte, host text, two-byte device version and a closing byte.
                        // Both lengths are doubled to characters here. Example: lengths 3 and 2
                        // give 6 and 4, so the frame is 4 + 2 + 6 + 2 + 4 + 4 + 2 = 24 characters.
                        int sdkVersionLength = Integer.parseInt(dataStr.substring(index + 4, index + 6), 16) * 2;
                        int hostversionLength = Integer.parseInt(dataStr.substring(index + 6 + sdkVersionLength, index + 6 + sdkVersionLength + 2), 16) * 2;
                        index = index + 4 + 2 + sdkVersionLength + 2 + hostversionLength + 4 + 2;
                        if (index <= totalLength) {
                            // index minus the same sum is the frame start again; +6 skips code,
                            // sub-code and the SDK length byte, and each later slice begins where
                            // the previous field ended.
                            String sdkVersion = dataStr.substring(index - (4 + 2 + sdkVersionLength + 2 + hostversionLength + 4 + 2) + 6, index - (4 + 2 + sdkVersionLength + 2 + hostversionLength + 4 + 2) + 6 + sdkVersionLength);
                            String hostVersion = dataStr.substring(index - (4 + 2 + sdkVersionLength + 2 + hostversionLength + 4 + 2) + 6 + sdkVersionLength + 2, index - (4 + 2 + sdkVersionLength + 2 + hostversionLength + 4 + 2) + 6 + sdkVersionLength + 2 + hostversionLength);
                            String deviceVersion = dataStr.substring(index - (4 + 2 + sdkVersionLength + 2 + hostversionLength + 4 + 2) + 6 + sdkVersionLength + 2 + hostversionLength, index - (4 + 2 + sdkVersionLength + 2 + hostversionLength + 4 + 2) + 6 + sdkVersionLength + 2 + hostversionLength + 4);
                            breResponseSetupBreVersionHandle(sdkVersion, hostVersion, deviceVersion);
                        }
                        continue;
                    }
                } else if (cmdType.equalsIgnoreCase(CommandDefinition.CMD_BRE_SETUP)) {

                    // BRE setup frames; as with the general ones, the second byte picks the layout
                    // and an unmatched one ends up in the FF scan.
                    String cmdTypeBREBR = dataStr.substring(index + 2, index + 4);
                    if (cmdTypeBREBR.equalsIgnoreCase(CommandDefinition.CMD_BRE_B2P_SETUP_RESPONSE)) {
                        // Setup response of 4 bytes, status in the third byte.
                        index = index + 8;
                        if (index <= totalLength) {
                            String setupStatus = dataStr.substring(index - 2 * 2, index - 2);
                            breResponseSetupStatusHandle(setupStatus);
                            continue;
                        } else {
                            continue;
                        }
                    }
                    if (cmdTypeBREBR.equalsIgnoreCase(CommandDefinition.CMD_BRE_B2P_SETUP_CURRENT_CONFIG_INDICATION)) {

                        // Unlike the version indication above, these two lengths stay in bytes and
                        // are doubled in the sums. The layout is code, sub-code, first length
                        // byte, its data, second length byte, its data and a closing byte.
                        int sdkVersionLength = Integer.parseInt(dataStr.substring(index + 4, index + 6), 16);
                        int hostversionLength = Integer.parseInt(dataStr.substring(index + 4 + 2 + sdkVersionLength * 2, index + 4 + 2 + sdkVersionLength * 2 + 2), 16);
                        // Ten fixed characters: code, sub-code, both length bytes and the closing
                        // byte. Example: lengths 8 and 0 give 16 + 10 = 26 characters.
                        int cmdLenTotal = (sdkVersionLength + hostversionLength) * 2 + 10;
                        index = index + cmdLenTotal;
                        if (index <= totalLength) {
                            // The slice starts at the first length byte and keeps the closing
                            // byte; breResponseSetupCurrentConfigHandle reads that first length
                            // byte as matInfoLen.
                            breResponseSetupCurrentConfigHandle(dataStr.substring(index - cmdLenTotal + 4, index));
                        }
                        continue;
                    }

                    if (cmdTypeBREBR.equalsIgnoreCase(CommandDefinition.CMD_BRE_B2P_SETUP_EXIT_RESPONSE)) {
                        // Exit response of 4 bytes, status in the third byte.
                        index = index + 8;
                        if (index <= totalLength) {
                            String setupStatus = dataStr.substring(index - 2 * 2, index - 2);
                            breResponseExitSetupHandle(setupStatus);
                            continue;
                        } else {
                            continue;
                        }
                    }
                    if (cmdTypeBREBR.equalsIgnoreCase(CommandDefinition.CMD_BRE_B2P_WLAN_INQUIRY_RESULT_INDICATION)) {
                        // A count byte sets how many payload bytes follow; the frame is code,
                        // sub-code, count, payload and closing byte.
                        int wlanPairsNum = Integer.parseInt(dataStr.substring(index + 4, index + 6), 16);
                        // Example: a count of 5 gives 10 + 8 = 18 characters, and the slice below
                        // holds the 10 payload characters without the count or closing byte.
                        int cmdLenTotal = wlanPairsNum * 2 + 8;
                        index = index + cmdLenTotal;
                        if (index <= totalLength) {
                            String wlanInfoRespStr = dataStr.substring(index - cmdLenTotal + 6, index - 2);
                            breResponseSetupWlanResultHandle(wlanInfoRespStr);
                            continue;
                        } else {
                            continue;
                        }
                    }
                    if (cmdTypeBREBR.equalsIgnoreCase(CommandDefinition.CMD_BRE_B2P_WLAN_INQUIRY_FINISH)) {
                        // The inquiry finish and WLAN connect responses are both 4 bytes with the
                        // status in the third.
                        index = index + 8;
                        if (index <= totalLength) {
                            String setupStatus = dataStr.substring(index - 2 * 2, index - 2);
                            breResponseSetupWlanFinishHandle(setupStatus);
                            continue;
                        } else {
                            continue;
                        }
                    }
                    if (cmdTypeBREBR.equalsIgnoreCase(CommandDefinition.CMD_BRE_B2P_WLAN_CONNECT_RESPONSE)) {
                        index = index + 8;
                        if (index <= totalLength) {
                            String setupStatus = dataStr.substring(index - 2 * 2, index - 2);
                            breResponseSetupWlanHandle(setupStatus);
                            continue;
                        } else {
                            continue;
                        }
                    }
                    if (cmdTypeBREBR.equalsIgnoreCase(CommandDefinition.CMD_BRE_B2P_BLUETOOTH_DEVICE_INQUIRY_RESULT_INDICATION)) {
                        // The device name length sits in the tenth byte, after nine fixed bytes.
                        int devNamelength = Integer.parseInt(dataStr.substring(index + 18, index + 20), 16);
                        // 18 characters come before the name-length byte, then the length byte,
                        // the name and a closing byte. Example: a name of 4 bytes gives 30
                        // characters, and the slice below, from after the sub-code to before the
                        // closing byte, is 24 characters long.
                        int cmdLenTotal = 10 + 8 + devNamelength * 2 + 2 + 2;
                        index = index + cmdLenTotal;
                        if (index <= totalLength) {
                            String btInfoRespStr = dataStr.substring(index - cmdLenTotal + 4, index - 2);
                            breResponseSetupBtResultHandle(btInfoRespStr);
                            continue;
                        } else {
                            continue;
                        }
                    }
                    if (cmdTypeBREBR.equalsIgnoreCase(CommandDefinition.CMD_BRE_B2P_BLUETOOTH_DEVICE_INQUIRY_FINISH_INDICATION)) {
                        // The inquiry finish, connect confirm and disconnect frames below share
                        // one 5-byte shape: code, sub-code, type, status, closing byte.
                        index = index + 10;
                        if (index <= totalLength) {
                            String btType = dataStr.substring(index - 6, index - 4);
                            String status = dataStr.substring(index - 4, index - 2);
                            breResponseSetupBtFinishHandle(btType, status);
                            continue;
                        } else {
                            continue;
                        }
                    }
                    if (cmdTypeBREBR.equalsIgnoreCase(CommandDefinition.CMD_BRE_B2P_BLUETOOTH_DEVICE_CONNECT_CONFIRM)) {
                        index = index + 10;
                        if (index <= totalLength) {
                            String btType = dataStr.substring(index - 6, index - 4);
                            String status = dataStr.substring(index - 4, index - 2);
                            breResponseSetupBtConfirmHandle(btType, status);
                            continue;
                        } else {
                            continue;
                        }
                    }
                    if (cmdTypeBREBR.equalsIgnoreCase(CommandDefinition.CMD_BRE_B2P_BLUETOOTH_DEVICE_DISCONNECT_INDICATION)) {
                        index = index + 10;
                        if (index <= totalLength) {
                            String btType = dataStr.substring(index - 6, index - 4);
                            String status = dataStr.substring(index - 4, index - 2);
                            breResponseSetupBtDisconnectHandle(btType, status);
                            continue;
                        } else {
                            continue;
                        }
                    }
                } else if (cmdType.equalsIgnoreCase(CommandDefinition.CMD_BRE_CONFIG)) {

                    // BRE config frames, picked by the sub-code in the second byte.
                    String cmdTypeBREBRC = dataStr.substring(index + 2, index + 4);
                    if (cmdTypeBREBRC.equalsIgnoreCase(CommandDefinition.CMD_BRE_B2P_CONFIG_RESPONSE)) {
                        // Configure response of 5 bytes: a status byte, then a type byte, then the
                        // closing byte; they are passed in that order.
                        index = index + 10;
                        if (index <= totalLength) {
                            String setupStatus = dataStr.substring(index - 3 * 2, index - 2 * 2);
                            String type = dataStr.substring(index - 2 * 2, index - 2);
                            breResponseConfigureHandle(setupStatus, type);
                            continue;
                        } else {
                            continue;
                        }
                    }
                    if (cmdTypeBREBRC.equalsIgnoreCase(CommandDefinition.CMD_BRE_B2P_CONFIG_READ_CURRENT_CONFIG_RESPONSE)) {
                        // The third byte says whether version data follows; 0 means it does.
                        int isSupported = Integer.parseInt(dataStr.substring(index + 4, index + 4 + 2), 16);
                        if (isSupported == 0) {
                            // Same version layout as the firmware indication but shifted one byte
                            // later: the SDK length is in the fifth byte and the byte at
                            // characters 6 to 8 is not read. Both lengths are doubled here.
                            int sdkVersionLength = Integer.parseInt(dataStr.substring(index + 4 + 4, index + 4 + 6), 16) * 2;
                            int hostversionLength = Integer.parseInt(dataStr.substring(index + 4 + 6 + sdkVersionLength, index + 4 + 6 + sdkVersionLength + 2), 16) * 2;
                            // The frame is 18 plus both text lengths in characters. Example:
                            // lengths of 3 and 2 bytes give 18 + 6 + 4 = 28.
                            index = index + 4 + 4 + 2 + sdkVersionLength + 2 + hostversionLength + 4 + 2;
                            if (index <= totalLength) {
                                // The subtraction removes only 14 plus both lengths, so the
                                // reference point is four characters past the frame start; adding
                                // 6 reaches the SDK text at frame offset 10.
                                String sdkVersion = dataStr.substring(index - 4 - 2 - sdkVersionLength - 2 - hostversionLength - 4 - 2 + 6, index - 4 - 2 - sdkVersionLength - 2 - hostversionLength - 4 - 2 + 6 + sdkVersionLength);
                                String hostVersion = dataStr.substring(index - 4 - 2 - sdkVersionLength - 2 - hostversionLength - 4 - 2 + 6 + sdkVersionLength + 2, index - 4 - 2 - sdkVersionLength - 2 - hostversionLength - 4 - 2 + 6 + sdkVersionLength + 2 + hostversionLength);
                                String deviceVersion = dataStr.substring(index - 4 - 2 - sdkVersionLength - 2 - hostversionLength - 4 - 2 + 6 + sdkVersionLength + 2 + hostversionLength, index - 4 - 2 - sdkVersionLength - 2 - hostversionLength - 4 - 2 + 6 + sdkVersionLength + 2 + hostversionLength + 4);
                                breResponseConfigBreVersionHandle(sdkVersion, hostVersion, deviceVersion, isSupported);
                            }
                        } else {
                            // With version data absent a 4-byte frame is taken, and empty strings
                            // are reported so the device version comes out as 0.
                            index = index + 8;
                            breResponseConfigBreVersionHandle("", "", "", isSupported);
                        }
                        continue;
                    }

                    if (cmdTypeBREBRC.equalsIgnoreCase(CommandDefinition.CMD_BRE_B2P_CONFIG_CHANGE_PASSWORD_RESPONSE)) {
                        // The change-password and firmware-upgrade responses both have the 5-byte
                        // shape of the configure response: status, type, closing byte.
                        index = index + 10;
                        if (index <= totalLength) {
                            String status = dataStr.substring(index - 3 * 2, index - 2 * 2);
                            String type = dataStr.substring(index - 2 * 2, index - 2);
                            breResponseConfigureChangePasswordHandle(status, type);
                            continue;
                        } else {
                            continue;
                        }
                    }
                    if (cmdTypeBREBRC.equalsIgnoreCase(CommandDefinition.CMD_BRE_B2P_CONFIG_UPGRADE_FIRMWARE_RESPONSE)) {
                        index = index + 10;
                        if (index <= totalLength) {
                            String status = dataStr.substring(index - 3 * 2, index - 2 * 2);
                            String type = dataStr.substring(index - 2 * 2, index - 2);
                            parseResponseConfigFirmwareUpgradeHandle(status, type);
                            continue;
                        } else {
                            continue;
                        }
                    }
                }
                // A frame that no branch above reads, or a B0, B1 or B2 frame with a sub-code that
                // none of their branches reads: skip to its FF.
                while (index < totalLength && !dataStr.substring(index, index + 2).equalsIgnoreCase("FF"))
                    index += 2;

                // Step over the FF itself. The scan moves in whole bytes from the frame start, so
                // an FF formed by the second half of one byte and the first half of the next is
                // not matched; if no FF is found index ends at totalLength.
                if (index < totalLength) {
                    index += 2;
                }
            } else {
                // A continuation call always starts at index 0, since the branch that sets the
                // flag also ends the loop, so the whole chunk goes into the buffer.
                bufferLogData += dataStr.substring(index, totalLength);
                // The 16-character header must be present to read the record length; shorter
                // buffers wait for more input.
                if (bufferLogData.length() >= 16) {
                    // Recomputed from the buffered header each time, the same sum as in the first
                    // branch.
                    lengthLogData = Integer.parseInt(bufferLogData.substring(12, 16), 16) * 2 + 12 + 4;
                    // totalLength is the number of characters just appended, because this branch
                    // starts at index 0.
                    indexLogData = indexLogData + totalLength;
                    if (indexLogData >= lengthLogData) {
                        // Anything past the frame belongs to later frames and is parsed after this
                        // one is delivered.
                        String buffer = bufferLogData.substring(lengthLogData);
                        SleepLog sleeplog = parseLogData(bufferLogData.substring(0, lengthLogData));
                        // The state is cleared before the recursive call so the leftover is read
                        // as new frames rather than appended to the buffer again.
                        flagLogDataContinuous = false;
                        lengthLogData = 0;
                        bufferLogData = "";
                        if (sleepMatDataInterface != null) {
                            sleepMatDataInterface.onSleepLogReceived(sleeplog);
                        }

                        if (buffer.length() > 0) {
                            parseData(buffer);
                        }
                        // The leftover, if any, was handled by the recursive call, so this call
                        // ends here; it ends as well while the frame is still short.
                        break;
                    } else {
                        break;
                    }
                } else {
                    // Header not complete yet: only count the characters and wait.
                    indexLogData = indexLogData + totalLength;
                    break;
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null silences all callbacks.
     */
    public void setListener(SleepMatDataInterface sleepMatDataInterface) {
        this.sleepMatDataInterface = sleepMatDataInterface;
    }

    /**
     * Adds one raw chunk to the SleepLogRaw cached for its date. While appendData reports the data
     * as unfinished, the mat is asked for the next part; once finished, the whole buffer is
     * expanded and the resulting sleep log is reported, after the sound and temperature logs that
     * extractSleepLogRaw sends.
     */
    void parseLogDataRaw(int year, int month, int day, int offset, int dataLen, String dataStr) {
        SleepLogRawCache.getInstance();
        SleepLogRaw slr = SleepLogRawCache.getSleepLogRaw(year, month, day);

        boolean isEnd = slr.appendData(offset, dataLen, dataStr);
        //If the marker is not set (-1), that means we haven't encountered the 0xFF marker in the outgoing stream
        //So check if we have that now. If we do, leave it set. Otherwise reset it to not set
        if (dataLen == 1 && Integer.parseInt((String)dataStr.subSequence(0, 2), 16) != 0xFF) {
            // Chunks of more than one byte, or a single FF byte, leave ffMarker unchanged.
            slr.ffMarker = -1;
        }
        //Do not extract the buffered data if we haven't got it all.
        if (!isEnd) {
            // Passes the number of bytes already held, half the hex length. Example: 64 buffered
            // characters pass 32.
            sleepmat.requestSleepLogTest(slr.raw.length()/2);
        } else {
            // Uses the full accumulated buffer, not just this chunk.
            SleepLog s = extractSleepLogRaw(slr, year, month, day);
            if (sleepMatDataInterface != null) {
                sleepMatDataInterface.onSleepLogReceived(s);
            }
        }
    }

    /**
     * Expands the raw buffer into per-minute maps. After a 12-character prefix it reads blocks of
     * an hour byte and a record-count byte. A normal count is followed by that many 7-byte records
     * (minute, second, two state bytes, temperature, average and peak sound); a count of FF means
     * records run to the end of the buffer, with a record whose second byte is FF marking the next
     * hour. Each record lands at minute hour * 60 + minute, later records overwriting earlier ones
     * there.
     */
    private SleepLog extractSleepLogRaw(SleepLogRaw slr, int year, int month, int day) {
        // Fresh maps on every call, so minutes without a record read as BABY_ABSENCE, and as -99
        // in the three number maps; those maps are stored on slr and replace any from an earlier
        // extraction.
        SleepLogState[] minuteStateArray = createMinuteMap();
        slr.soundAvg = createMap();
        slr.soundMax = createMap();
        slr.temperature = createMap();

        if (slr.raw != null && slr.raw.length() != 0) {
            // The first 6 bytes of the buffer are skipped before the first hour block.
            int index = 12;
            int dataLength = slr.raw.length();
            int hour, records, minute, second, sound_avg, sound_max, temperature;
            SleepLogState slState;

            do {
                hour = Integer.parseInt(slr.raw.substring(index, index+2), 16);
                records = Integer.parseInt(slr.raw.substring(index+2, index+4), 16);
                // ffMarker records the character offset of the first FF count byte seen, since
                // index + 2 points at the count; later FF counts keep the first value.
                if (records == 0xFF && slr.ffMarker == -1) { //If this is the first 0xFF found, set the marker
                    slr.ffMarker = index + 2;
                }
                index += 4; //We have 2 bytes for hour + records

                // An hour byte above 23 ends the do-while, after index has stepped past it and
                // before the temperature fill below runs for this block.
                if (hour > 23)
                    break;

                if (records != 0xFF) {
                    for (int i = 0; i < records; i++) {
                        // Record: minute and second, then the two state bytes, temperature,
                        // average and peak sound. The second is read but not stored in any map.
                        minute = Integer.parseInt(slr.raw.substring(index, index+2), 16);
                        second = Integer.parseInt(slr.raw.substring(index + 2, index + 4), 16);

                        slState = getSleepLogState(Integer.parseInt(slr.raw.substring(index + 4, index + 6), 16), Integer.parseInt(slr.raw.substring(index + 6, index + 8), 16));

                        temperature = Integer.parseInt(slr.raw.substring(index + 8, index + 10), 16);

                        sound_avg = Integer.parseInt(slr.raw.substring(index + 10, index + 12), 16);
                        sound_max = Integer.parseInt(slr.raw.substring(index + 12, index + 14), 16);

                        /** minute map record raw log **/
                        int min = hour * 60 + minute;
                        // Example: hour 2 and minute 15 give minute 135; a minute byte of 60 or
                        // more spills into the next hour, and anything past 1439 is dropped.
                        if (min >= 0 && min < minuteStateArray.length) {
                            minuteStateArray[min] = slState;

                            slr.soundAvg[min] = sound_avg;
                            slr.soundMax[min] = sound_max;
                            slr.temperature[min] = temperature;
                        }
                        // 7 bytes per record.
                        index += 14;
                    }
                } else {
                    // In this mode the record count is not used and records are read until the
                    // buffer ends, so the outer loop also ends after it.
                    while (index < dataLength) {
                        minute = Integer.parseInt(slr.raw.substring(index, index+2), 16);
                        second = Integer.parseInt(slr.raw.substring(index + 2, index + 4), 16);

                        // A second byte of FF marks an hour boundary: the 2-byte marker is
                        // skipped, the record after it is read, and hour goes up by one. Example:
                        // in hour 3 a marker then a record with minute 10 stores at 4 * 60 + 10 =
                        // 250.
                        if (second == 0xFF) {
                            index += 4; //We have 2 bytes for minute + mark
                            minute = Integer.parseInt(slr.raw.substring(index, index+2), 16);
                            second = Integer.parseInt(slr.raw.substring(index + 2, index + 4), 16);
                            hour += 1; // add extra hour

                            if (index >= dataLength) {
                                break;
                            }
                        }

                        slState = getSleepLogState(Integer.parseInt(slr.raw.substring(index + 4, index + 6), 16), Integer.parseInt(slr.raw.substring(index + 6, index + 8), 16));
                        temperature = Integer.parseInt(slr.raw.substring(index + 8, index + 10), 16);

                        sound_avg = Integer.parseInt(slr.raw.substring(index + 10, index + 12), 16);
                        sound_max = Integer.parseInt(slr.raw.substring(index + 12, index + 14), 16);

                        /** minute map record raw log **/
                        int min = hour * 60 + minute;
                        if (min >= 0 && min < minuteStateArray.length) {
                            minuteStateArray[min] = slState;

                            slr.soundAvg[min] = sound_avg;
                            slr.soundMax[min] = sound_max;
                            slr.temperature[min] = temperature;
                        }
                        index += 14;
                    }
                }

                //A temperature of 127 is replaced by a neighbouring value
                for (int i = 0; i < slr.temperature.length; i++) {
                    // Runs over all 1440 entries after each block. A 127 copies the value before
                    // it, which may itself be a copied one, so a run of 127 takes the last value
                    // before it; at minute 0 it copies minute 1 instead. Example: [127, 30, 127,
                    // 127] becomes [30, 30, 30, 30].
                    if (slr.temperature[i] == 127 && i != 0) {
                        //take the previous value
                        slr.temperature[i] = slr.temperature[i - 1];
                    } else if (slr.temperature[i] == 127 && i == 0) {
                        slr.temperature[i] = slr.temperature[i + 1];
                    }
                }

                //If we are at the end of the buffer, exit the loop
            } while (index < dataLength);
        }

        // The sound log and, below, the temperature log are sent before the sleep log is returned,
        // and only when a listener is set.
        if (sleepMatDataInterface != null) {
            SoundLog soundLog = new SoundLog();
            soundLog.year = year;
            soundLog.month = month;
            soundLog.day = day;
            // Average and peak each become a list of change points from their own minute map.
            soundLog.soundAverage = getSoundLogRecordsFromMinuteMap(slr.soundAvg);
            soundLog.soundPeak = getSoundLogRecordsFromMinuteMap(slr.soundMax);
            sleepMatDataInterface.onSoundLogReceived(soundLog);
        }

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onTemperatureLogReceived(getTemperatureLogFromMinuteMap(slr.temperature,year,month,day));
        }

        // The filled buffer is saved to the cache; a failed save is printed and the logs are still
        // returned.
        if (slr.raw != null) {
            try {
                SleepLogRawCache.saveSleepLog(slr);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The sleep log is built last, from the state map filled above.
        return getSleepLogFromMinuteMap(minuteStateArray, year, month, day);
    }
    /**
     * One entry per minute of the day, 24 * 60 = 1440, each starting as BABY_ABSENCE.
     */
    private SleepLogState[] createMinuteMap(){
        SleepLogState[] temp = new SleepLogState[1440];

        for (int i = 0; i < 1440; i++) {
            temp[i] = SleepLogState.BABY_ABSENCE;
        }

        return temp;
    }
    /**
     * One entry per minute of the day, with -99 meaning no record at that minute.
     */
    private int[] createMap(){
        int[] temp = new int[1440];

        for (int i = 0; i < 1440; i++) {
            temp[i] = -99;
        }

        return temp;
    }

    /**
     * Compresses a minute map into change points: a record is added wherever the value differs
     * from the previous minute, and always at minute 1439. lastState starts at -100, which no
     * entry holds since entries are -99 or a byte value, so minute 0 always gets a record.
     * Example: -99 for minutes 0 to 9 and 40 afterwards yields records at 0:00 (-99), 0:10 (40)
     * and 23:59 (40).
     */
    private List<SoundLogRecord> getSoundLogRecordsFromMinuteMap(int[] minuteMap) {
        List<SoundLogRecord> soundArray = new ArrayList<SoundLogRecord>();
        int lastState = -100;
        for (int i = 0; i < minuteMap.length; i++) {
            int state = minuteMap[i];
            if ((lastState != state) || (i == 1440-1)) {
                SoundLogRecord soundLogRecord = new SoundLogRecord();
                soundLogRecord.hour = i / 60;
                soundLogRecord.minute = i % 60;
                soundLogRecord.sound = state;
                lastState = state;
                soundArray.add(soundLogRecord);
            }
        }
        return soundArray;
    }

    /**
     * Same change-point compression as the sound lists, with the date attached; minute 0 and
     * minute 1439 always give a record.
     */
    private TemperatureLog getTemperatureLogFromMinuteMap(int[] minuteMap, int year, int month, int day) {
        TemperatureLog temperatureLog = new TemperatureLog();
        temperatureLog.year = year;
        temperatureLog.month = month;
        temperatureLog.day = day;
        temperatureLog.temperatureLog = new ArrayList<TemperatureLogRecord>();

        int lastTemperature = -100;
        for (int i = 0; i < minuteMap.length; i++) {
            int temperature = minuteMap[i];
            if ((lastTemperature != temperature) || (i == 1440-1)) {
                TemperatureLogRecord temperatureLogRecord = new TemperatureLogRecord();
                temperatureLogRecord.hour = i / 60;
                temperatureLogRecord.minute = i % 60;
                temperatureLogRecord.temperature = temperature;
                lastTemperature = temperature;
                temperatureLog.temperatureLog.add(temperatureLogRecord);
            }
        }

        return temperatureLog;
    }

    /**
     * Same change-point compression for states. lastState starts at BABY_NONE_STATE, which
     * getSleepLogState never returns and createMinuteMap never writes, so minute 0 always gets a
     * record. Seconds are always 0 because the map has minute resolution.
     */
    private SleepLog getSleepLogFromMinuteMap(SleepLogState[] minuteMap, int year, int month, int day) {
        SleepLog sleepLog = new SleepLog();
        sleepLog.year = year;
        sleepLog.month = month;
        sleepLog.day = day;
        sleepLog.sleepLogRecords = new ArrayList<SleepLogRecord>();
        SleepLogState lastState = SleepLogState.BABY_NONE_STATE;
        for (int i = 0; i < minuteMap.length; i++) {
            SleepLogState state = minuteMap[i];
            if ((lastState != state) || (i == 1440 - 1)) {
                SleepLogRecord sleepLogRecord = new SleepLogRecord();
                sleepLogRecord.hour = i / 60;
                sleepLogRecord.minute = i % 60;
                sleepLogRecord.second = 0;
                sleepLogRecord.state = state;
                lastState = state;
                sleepLog.sleepLogRecords.add(sleepLogRecord);
            }
        }
        return sleepLog;
    }

    /**
     * Maps a record's two state bytes to a sleep state. For data1 of 0x00 or 0x02, data2 of 0xFF,
     * 0x7F or any value with the high bit set means absence and anything else sleeping. A data1
     * whose top three bits are 011 gives absence whatever data2 is. Otherwise the listed data1
     * codes map directly, and unlisted ones depend on the high bit of data2: clear gives sleeping,
     * set gives absence. Example: data1 0x20 with data2 0x30 falls to the default and gives
     * BABY_SLEEPING.
     */
    private SleepLogState getSleepLogState (int data1, int data2){
        SleepLogState sleepLogState = SleepLogState.BABY_NONE_STATE;

        if (data1 == 0x00 || data1 == 0x02) {
            if (data2 == 0xFF) //No baby - Not sleeping
                sleepLogState = SleepLogState.BABY_ABSENCE;
            else if (data2 == 0x7F)
                sleepLogState = SleepLogState.BABY_ABSENCE;
            else if ((data2 & 0x80) != 0x00)
                sleepLogState = SleepLogState.BABY_ABSENCE;
            else //value in byte 2 is the breath rate 0 to 127.  Baby Sleeping = true
                sleepLogState = SleepLogState.BABY_SLEEPING;
        } else if ((data1 & 0xE0) == 0x60 || (data1 & 0xE0) == 0x70) {
            //Sleeping is false for all F2_7 data values
            sleepLogState = SleepLogState.BABY_ABSENCE;
        } else {
            // Each case pair differs only in bit 1, so that bit does not change the result.
            switch (data1) {
                case 0x01:
                case 0x03:
                    sleepLogState = SleepLogState.BABY_MOVING;
                    break;
                case 0x04:
                case 0x06:
                    sleepLogState = SleepLogState.BABY_ABSENCE;
                    break;
                case 0x08:
                case 0x0A:
                    sleepLogState = SleepLogState.BABY_MOVING;
                    break;
                case 0x10:
                case 0x12:
                    sleepLogState = SleepLogState.BABY_SLEEPING;
                    break;
                case 0x14:
                case 0x16:
                    sleepLogState = SleepLogState.BABY_ABSENCE;
                    break;
                default:
                    // All three inner branches give BABY_SLEEPING, so only the high bit of data2
                    // matters here.
                    if ((data2 & 0x80) == 0x00) {
                        if (data1 == 0 || data1 == 2) {
                            if (data2 == 0x00) {
                                sleepLogState = SleepLogState.BABY_SLEEPING;
                            } else {
                                sleepLogState = SleepLogState.BABY_SLEEPING;
                            }
                        } else {
                            sleepLogState = SleepLogState.BABY_SLEEPING;
                        }
                    } else {
                        sleepLogState = SleepLogState.BABY_ABSENCE;
                    }

                    break;
            }

        }

        return sleepLogState;
    }

    /**
     * Decodes a complete activity log frame: the same 16-character header as in parseData (year,
     * month, day and a byte length at characters 12 to 16) followed by 5-byte records of hour,
     * minute, second and two state bytes. If the first record is not at 00:00:00, an absence
     * record at 00:00:00 is put first, so the first record is always at that time; a length of 0
     * gives one such record alone. Example: a length of 10 gives two records, at characters 0 and
     * 10 of the record text.
     */
    SleepLog parseLogData(String logdata) {

        SleepLog sleeplog = new SleepLog();
        sleeplog.sleepLogRecords = new ArrayList<SleepLogRecord>();
        int year, month, day, length;
        SleepLogState sleepLogState;

        year = Integer.parseInt(logdata.substring(4, 8), 16);
        month = Integer.parseInt(logdata.substring(8, 10), 16);
        day = Integer.parseInt(logdata.substring(10, 12), 16);
        length = Integer.parseInt(logdata.substring(12, 16), 16);
        sleeplog.year = year;
        sleeplog.month = month;
        sleeplog.day = day;

        String logStr = logdata.substring(16);
        // i counts bytes, so character offsets are i * 2.
        for (int i = 0; i < length; i += 5) {
            if (i == 0) {
                if (!((Integer.parseInt(logStr.substring(i * 2, i * 2 + 2), 16) == 0) &&
                        (Integer.parseInt(logStr.substring(i * 2 + 2, i * 2 + 4), 16) == 0) &&
                        (Integer.parseInt(logStr.substring(i * 2 + 4, i * 2 + 6), 16) == 0))) {
                    SleepLogRecord sleepLogRecordTemp = new SleepLogRecord();
                    sleepLogRecordTemp.hour = 0;
                    sleepLogRecordTemp.minute = 0;
                    sleepLogRecordTemp.second = 0;
                    sleepLogRecordTemp.state = SleepLogState.BABY_ABSENCE;
                    sleeplog.sleepLogRecords.add(sleepLogRecordTemp);
                }
            }
            // Every record is kept with its own time; unlike extractSleepLogRaw, nothing is merged
            // per minute.
            SleepLogRecord sleepLogRecordTemp = new SleepLogRecord();
            sleepLogRecordTemp.hour = Integer.parseInt(logStr.substring(i * 2, i * 2 + 2), 16);
            sleepLogRecordTemp.minute = Integer.parseInt(logStr.substring(i * 2 + 2, i * 2 + 4), 16);
            sleepLogRecordTemp.second = Integer.parseInt(logStr.substring(i * 2 + 4, i * 2 + 6), 16);
            int data1 = Integer.parseInt(logStr.substring(i * 2 + 6, i * 2 + 8), 16);
            int data2 = Integer.parseInt(logStr.substring(i * 2 + 8, i * 2 + 10), 16);

            sleepLogState = getSleepLogState(data1,data2);

            sleepLogRecordTemp.state = sleepLogState;
            sleeplog.sleepLogRecords.add(sleepLogRecordTemp);
        }
        if (length == 0) {
            SleepLogRecord sleepLogRecordTemp = new SleepLogRecord();
            sleepLogRecordTemp.hour = 0;
            sleepLogRecordTemp.minute = 0;
            sleepLogRecordTemp.second = 0;
            sleepLogRecordTemp.state = SleepLogState.BABY_ABSENCE;
            sleeplog.sleepLogRecords.add(sleepLogRecordTemp);
        }
        return sleeplog;
    }

    /**
     * data begins with a byte count n followed by n bytes of samples, two bytes each, so n / 2
     * values are reported one callback at a time. Example: count 04 and data "34127856" give
     * 0x1234 = 4660 and 0x5678 = 22136.
     */
    void breathscopeHandler(String data) {

        short length = (short) (Short.parseShort(data.substring(0, 2), 16) * 2);

        String breathdata = data.substring(2);
        for (int i = 0; i < length;) {

            // Each sample is two bytes, low byte first
            String breathStr = breathdata.substring(i + 2, i + 4) + breathdata.substring(i, i + 2);

            i += 4;
            int number = Integer.parseInt(breathStr, 16);
            if (sleepMatDataInterface != null) {
                sleepMatDataInterface.onBreathScopeReceived(number);
            }
        }

    }


    /**
     * Fills the shared MatStatus object from a state byte, a breath rate byte and an RSSI byte,
     * then reports it. reset() comes first because only some fields are set below, so flags set by
     * an earlier frame do not carry over.
     */
    void babyStatusHandle(String data, String rssiData) {

        MatStatus result = MatStatus.getInstance();
        result.reset();

        int matRssi = Integer.parseInt(rssiData, 16);
        int state = Integer.parseInt(data.substring(0, 2), 16);
        int breathRate = Integer.parseInt(data.substring(2, 4), 16);

        // RSSI buckets 1 to 6: below 0xAA is 1, up to 0xAC is 2, up to 0xAF is 3, up to 0xB3 is 4,
        // up to 0xBF is 5, and 0xC0 and above is 6. Example: 0xAE gives 3, and the literal FF,
        // 255, gives 6.
        if (matRssi < 0xAA) {
            result.matRssi = 1;
        } else if (matRssi >= 0xAA && matRssi < 0xAD) {
            result.matRssi = 2;
        } else if (matRssi >= 0xAD && matRssi < 0xB0) {
            result.matRssi = 3;
        } else if (matRssi >= 0xB0 && matRssi < 0xB4) {
            result.matRssi = 4;
        } else if (matRssi >= 0xB4 && matRssi < 0xC0) {
            result.matRssi = 5;
        } else if (matRssi >= 0xC0) {
            result.matRssi = 6;
        }

        // A state whose top three bits are 011 with a low nibble of 1 or 8 is an error; for
        // example 0x61 gives error code 1. Other cases clear the error fields.
        if (((state & 0xe0) == 0x60) || ((breathRate & 0xe0) == 0x70)) {
            int tempError = state & 0xF;
            if (tempError == 1 || tempError == 8) {
                result.matErrorCode = tempError;
                result.matError = true;
                result.babyStatus = MatBabyStatus.BABY_STATUS_ERROR;
            } else {
                result.matErrorCode = -1;
                result.matError = false;
            }
        } else {
            result.matErrorCode = -1;
            result.matError = false;
        }


        // Bit 1 of state is the low-battery flag, read on its own; the checks below treat 0x00 and
        // 0x02, and each case pair, the same, so this bit does not change the baby status.
        int batteryDegree = state & 0x02;

        if (batteryDegree != 0) {
            result.matBatteryLow = true;
        } else {
            result.matBatteryLow = false;
        }

        // With state 0x00 or 0x02, a breath rate of 0xFF means initialising and 0x7F means no
        // baby; either one skips the switch below.
        if (state == 0x00 || state == 0x02) {
            if (breathRate == 0xFF) {
                result.matInit = true;
                result.babyStatus = MatBabyStatus.BABY_STATUS_INITIALIZEING;
            } else if (breathRate == 0x7F) {
                result.noBaby = true;
                result.babyStatus = MatBabyStatus.BABY_STATUS_NOBABY;
            }
        }

        // The switch also runs only when the state's high bit is clear; with it set, babyStatus
        // keeps whatever the steps above gave it.
        if (((result.babyStatus != MatBabyStatus.BABY_STATUS_INITIALIZEING) && (result.babyStatus != MatBabyStatus.BABY_STATUS_NOBABY)) && ((state & 0x80) == 0)) {

            switch (state) {

                case 0x01:
                case 0x03:
                    result.babyMoving = true;
                    result.babyStatus = MatBabyStatus.BABY_STATUS_MOVING;
                    break;

                case 0x04:
                case 0x06:
                    result.babyAbsence = true;
                    result.babyStatus = MatBabyStatus.BABY_STATUS_ABSENCE;
                    break;

                case 0x08:
                case 0x0A:
                    result.babyWakeUp = true;
                    result.babyStatus = MatBabyStatus.BABY_STATUS_WAKEUP;
                    break;

                case 0x10:
                case 0x12:
                    result.babyApnea = true;
                    result.babyStatus = MatBabyStatus.BABY_STATUS_APNEA;
                    break;

                case 0x14:
                case 0x16:
                    result.babyToggle = true;
                    result.babyStatus = MatBabyStatus.BABY_STATUS_INDETERMINATE;
                    break;

                default:
                    if ((breathRate & 0x80) == 0) {
                        if (state == 0x00 || state == 0x02) {
                            if (breathRate == 0x00) {
                                result.babyApneaAlarmCleared = true;
                                result.babyStatus = MatBabyStatus.BABY_STATUS_APNEA_CLEARED;
                                // This break leaves the switch at once, so babyBreathRate is not
                                // written for the apnea-cleared case.
                                break;
                            } else {
                                result.babySleeping = true;
                                result.babyStatus = MatBabyStatus.BABY_STATUS_SLEEPING;
                            }
                        } else {
                            // For other states, bit 5 clear means sleeping; with it set, a rate of
                            // 0x50 or more is rapid, 0x01 to 0x0A is slow, and anything else is
                            // sleeping. Example: state 0x20 with rate 0x55 gives
                            // BABY_STATUS_BR_RAPID.
                            if ((state & 0x20) == 0x00) {
                                result.babySleeping = true;
                                result.babyStatus = MatBabyStatus.BABY_STATUS_SLEEPING;
                            } else if (breathRate >= 0x50) {
                                result.babyAbnormalRapidBreath = true;
                                result.babyStatus = MatBabyStatus.BABY_STATUS_BR_RAPID;
                            } else if (breathRate <= 0x0A && breathRate > 0x00) {
                                result.babyAbnormalSlowBreath = true;
                                result.babyStatus = MatBabyStatus.BABY_STATUS_BR_SLOW;
                            } else {
                                result.babySleeping = true;
                                result.babyStatus = MatBabyStatus.BABY_STATUS_SLEEPING;
                            }
                        }

                        result.babyBreathRate = breathRate;
                    } else {
                        // A breath rate byte with its high bit set gives the indeterminate status
                        // and no breath rate is stored.
                        result.babyToggle = true;
                        result.babyStatus = MatBabyStatus.BABY_STATUS_INDETERMINATE;
                    }

                    break;
            }

        }

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onBabyStatusReceived(result);
        }

    }

    /**
     * A 6-character slice holds whole degrees, tenths and a closing byte; a shorter one holds
     * whole degrees only. Conversion to Fahrenheit follows MatConfiguration's display setting.
     * Example: whole 0x19 and tenths 0x05 give 25.5, or 77.9 when converted.
     */
    void temperatureHandle(String data) {

        float temperature;
        if (data.length() == 6) {
            temperature = (float) (Integer.parseInt(data.substring(0, 2), 16) + Integer.parseInt(data.substring(2, 4), 16) / 10.0);

            if (MatConfiguration.getInstance().displayFerinheight) {
                temperature = (temperature * 9) / 5 + 32;
            }

        } else {
            temperature = Integer.parseInt(data.substring(0, 2), 16);
            if (MatConfiguration.getInstance().displayFerinheight) {
                temperature = (temperature * 9) / 5 + 32;
            }
        }
        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onTemperatureReceived(temperature);
        }
    }

    /**
     * The first byte holds alarm bits. With bit 6 set, bits 0 to 3 switch the wake-up, absence,
     * rapid and slow alarms one by one; with it clear, bit 0 switches wake-up and absence together
     * and bit 1 switches rapid and slow together. Example: 0x45 gives wake-up and rapid on and the
     * other two off; 0x03 gives all four on. The next two bytes are the sensitivity level and the
     * volume; the fourth byte of the slice is not read.
     */
    void syncConfigHandle(String data) {

        MatConfiguration matConfiguration = MatConfiguration.getInstance();

        int isAlarmOn = Integer.parseInt(data.substring(0, 2), 16);
        int sensitivityLevel = Integer.parseInt(data.substring(2, 4), 16);
        int speakerStatus = Integer.parseInt(data.substring(4, 6), 16);

        if ((isAlarmOn & 0x40) != 0) {
            if ((isAlarmOn & 0x01) != 0) {
                matConfiguration.isWakeupAlarmOn = true;
            } else {
                matConfiguration.isWakeupAlarmOn = false;
            }
            if ((isAlarmOn & 0x02) != 0) {
                matConfiguration.isAbsenceAlarmOn = true;
            } else {
                matConfiguration.isAbsenceAlarmOn = false;
            }
            if ((isAlarmOn & 0x04) != 0) {
                matConfiguration.isRapidBRAlarmOn = true;
            } else {
                matConfiguration.isRapidBRAlarmOn = false;
            }
            if ((isAlarmOn & 0x08) != 0) {
                matConfiguration.isSlowBRAlarmOn = true;
            } else {
                matConfiguration.isSlowBRAlarmOn = false;
            }
        } else {
            if ((isAlarmOn & 0x01) != 0) {
                matConfiguration.isWakeupAlarmOn = true;
                matConfiguration.isAbsenceAlarmOn = true;
            } else {
                matConfiguration.isWakeupAlarmOn = false;
                matConfiguration.isAbsenceAlarmOn = false;
            }
            if ((isAlarmOn & 0x02) != 0) {
                matConfiguration.isRapidBRAlarmOn = true;
                matConfiguration.isSlowBRAlarmOn = true;
            } else {
                matConfiguration.isRapidBRAlarmOn = false;
                matConfiguration.isSlowBRAlarmOn = false;
            }
        }

        matConfiguration.sensitivityLevel = sensitivityLevel;
        matConfiguration.matVolume = speakerStatus;

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onMatConfigurationReceived(matConfiguration);
        }

    }

    /**
     * The type is one byte and the version the next two bytes read as one hex number; both are
     * stored in MatConfiguration before the callback.
     */
    void matTypeVersionHandle(String data) {
        MatConfiguration matConfiguration = MatConfiguration.getInstance();
        matConfiguration.matType = Integer.parseInt(data.substring(0, 2), 16);
        matConfiguration.matVersion = Integer.parseInt(data.substring(2, 6), 16);

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onMatTypeVersionReceived(matConfiguration.matType, matConfiguration.matVersion);
        }
    }

    /**
     * Only a value of exactly 0x01 counts as open; any other byte stores false.
     */
    void a2dpStatusHandle(String data) {
        int isOpen = Integer.parseInt(data.substring(0, 2), 16);
        boolean status = false;
        if (isOpen == 0x01) {
            status = true;
        }
        MatConfiguration matConfiguration = MatConfiguration.getInstance();
        matConfiguration.isA2dpOn = status;

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onA2DPStatusReceived(matConfiguration.isA2dpOn);
        }
    }

    /**
     * This and the next two handlers report a single byte as an int without storing it anywhere.
     */
    void txd1State(String data) {
        int state = Integer.parseInt(data.substring(0, 2), 16);

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.txd1State(state);
        }
    }

    void rxd1State(String data) {
        int state = Integer.parseInt(data.substring(0, 2), 16);

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.rxd1State(state);
        }
    }

    void boardSpeakerAlert(String data) {
        int alert = Integer.parseInt(data.substring(0, 2), 16);

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.boardSpeakerAlert(alert);
        }
    }

    /**
     * Two bytes read as one hex number, stored in MatConfiguration and then reported.
     */
    void soundLevelHandle(String data) {
        int soundLevel = Integer.parseInt(data.substring(0, 4), 16);
        MatConfiguration matConfiguration = MatConfiguration.getInstance();
        matConfiguration.soundLevel = soundLevel;
        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onSoundLevelReceived(soundLevel);
        }
    }

    /**
     * Same two-byte reading as the sound level, stored before the callback.
     */
    void btVersionHandle(String data) {
        MatConfiguration matConfiguration = MatConfiguration.getInstance();
        matConfiguration.btVersion = Integer.parseInt(data.substring(0, 4), 16);
        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onBluetoothVersionReceived(matConfiguration.btVersion);
        }
    }

    /**
     * Reports the acknowledged byte as it came, without storing it.
     */
    void matAckHandler(String data) {
        int ack = Integer.parseInt(data.substring(0, 2), 16);

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onMatAckReceived(ack);
        }
    }

    /**
     * Each of the three bytes is printed as a two-digit decimal number, so 0x0A, 0x0B and 0x0C
     * give "101112" rather than hex digits.
     */
    void mcuVersionHandle(String data) {
        MatConfiguration matConfiguration = MatConfiguration.getInstance();
        int year = Integer.parseInt(data.substring(0, 2), 16);
        int month = Integer.parseInt(data.substring(2, 4), 16);
        int day = Integer.parseInt(data.substring(4, 6), 16);
        matConfiguration.mcuVersion = String.format("%02d%02d%02d", year, month, day);
        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onMatMcuVersionReceived(matConfiguration.mcuVersion);
        }
    }

    /**
     * The status is the single byte cut out by parseData, reported as an int.
     */
    private void breResponseAuthorizeStatusHandle(String data) {
        int status = Integer.parseInt(data.substring(0, 2), 16);

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onAuthorizeResponseReceived(status);
        }
    }

    /**
     * The byte's two hex characters are read separately and each parsed as a decimal digit: "12"
     * gives mode 1 and status 2.
     */
    private void breResponseConnectionStatusHandle(String data) {
        int deviceMode = Integer.parseInt("" + data.charAt(0));
        int status = Integer.parseInt("" + data.charAt(1));

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onMatStatusIndicationReceived(deviceMode, status);
        }
    }

    /**
     * SDK and host versions arrive as hex-encoded text and are turned into strings with ParseUtil;
     * the device version is two bytes read as one hex number.
     */
    private void breResponseSetupBreVersionHandle(String sdkVersion, String hostVersion, String deviceVersion) {
        String sdkVersionStr = ParseUtil.getStringFromAscii(sdkVersion);
        String hostVersionStr = ParseUtil.getStringFromAscii(hostVersion);
        int deviceVersionInt = Integer.parseInt(deviceVersion.substring(0, 4), 16);

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onBreFirmwareVersionReceived(sdkVersionStr, hostVersionStr, deviceVersionInt);
        }
    }

    private void breResponseSetupStatusHandle(String data) {
        int response = Integer.parseInt(data.substring(0, 2), 16);

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onBRESetupResponseReceived(response);
        }
    }

    /**
     * Decodes a slice that begins with the mat info length byte. Mat info holds a 6-byte address
     * and a name; wifi info, after its own length byte, holds a 6-byte address, an SSID with its
     * length byte, four one-byte settings, one unread byte, a PSK length byte and the PSK. Both
     * section lengths are doubled to characters. The SSID and PSK lengths are read first because
     * every later offset depends on them; a zero section length leaves that part of the
     * configuration at its defaults.
     */
    private void breResponseSetupCurrentConfigHandle(String data) {
        BreSetupConfiguration configuration = new BreSetupConfiguration();
        int matInfoLen = Integer.parseInt(data.substring(0, 2), 16) * 2;
        int wifiInfoLen = Integer.parseInt(data.substring(matInfoLen + 2, matInfoLen + 2 + 2), 16) * 2;

        int ssidLen = 0, pskLen = 0;

        if (wifiInfoLen != 0) { //wifi config existed
            ssidLen = Integer.parseInt(data.substring(matInfoLen + 2 + 2 + 12, matInfoLen + 2 + 2 + 12 + 2), 16) * 2;
            pskLen = Integer.parseInt(data.substring(matInfoLen + 2 + 2 + 12 + 2 + ssidLen + 10, matInfoLen + 2 + 2 + 12 + 2 + ssidLen + 10 + 2), 16) * 2;
        }

        if (matInfoLen != 0) { //mat config existed
            configuration.matMac = data.substring(2, 14);
            // The name runs from character 16 to matInfoLen - 12; the byte at characters 14 to 16
            // is skipped.
            configuration.matName = ParseUtil.getStringFromAscii(data.substring(16, matInfoLen - 12));
        }

        if (wifiInfoLen != 0) { //wifi config existed
            configuration.wifiMac = data.substring(matInfoLen + 2 + 2, matInfoLen + 2 + 2 + 12);
            configuration.wifiSSID = ParseUtil.getStringFromAscii(data.substring(matInfoLen + 2 + 2 + 12 + 2, matInfoLen + 2 + 2 + 12 + 2 + ssidLen));
            configuration.pskContent = ParseUtil.getStringFromAscii(data.substring(matInfoLen + 2 + 2 + 12 + 2 + ssidLen + 12, matInfoLen + 2 + 2 + 12 + 2 + ssidLen + 12 + pskLen));
            configuration.encryption = Integer.parseInt(data.substring(matInfoLen + 2 + 2 + 12 + 2 + ssidLen, matInfoLen + 2 + 2 + 12 + 2 + ssidLen + 2), 16);
            configuration.encryptionMode = Integer.parseInt(data.substring(matInfoLen + 2 + 2 + 12 + 2 + ssidLen + 2, matInfoLen + 2 + 2 + 12 + 2 + ssidLen + 4), 16);
            configuration.wpaCipher = Integer.parseInt(data.substring(matInfoLen + 2 + 2 + 12 + 2 + ssidLen + 4, matInfoLen + 2 + 2 + 12 + 2 + ssidLen + 6), 16);
            configuration.pskFormat = Integer.parseInt(data.substring(matInfoLen + 2 + 2 + 12 + 2 + ssidLen + 6, matInfoLen + 2 + 2 + 12 + 2 + ssidLen + 8), 16);
        }

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onBRECurrentSetupReceived(configuration);
        }
    }

    private void breResponseExitSetupHandle(String data) {
        int response = Integer.parseInt(data.substring(0, 2), 16);

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onSetupExitResponseReceived(response);
        }

    }

    /**
     * BreWifiInfo decodes the payload itself; only the slice between the count byte and the
     * closing byte reaches it.
     */
    private void breResponseSetupWlanResultHandle(String data) {
        BreWifiInfo breWifiInfo = new BreWifiInfo(data);

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onWLANInquiryResultReceived(breWifiInfo);
        }
    }

    private void breResponseSetupWlanFinishHandle(String data) {
        int response = Integer.parseInt(data.substring(0, 2), 16);

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onWLANInquiryFinishReceived(response);
        }
    }

    private void breResponseSetupWlanHandle(String data) {
        int response = Integer.parseInt(data.substring(0, 2), 16);

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onWLANConnectResponseReceived(response);
        }
    }

    /**
     * BreBluetoothInfo decodes its payload itself, receiving everything between the sub-code and
     * the closing byte.
     */
    private void breResponseSetupBtResultHandle(String data) {
        BreBluetoothInfo breBluetoothInfo = new BreBluetoothInfo(data);

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onBluetoothInquiryResultReceived(breBluetoothInfo);
        }
    }

    /**
     * Type and status are each one byte of hex, reported in frame order.
     */
    private void breResponseSetupBtFinishHandle(String type, String status) {
        int btType = Integer.parseInt(type, 16);
        int response = Integer.parseInt(status, 16);

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onBluetoothInquiryFinishReceived(btType, response);
        }
    }

    private void breResponseSetupBtConfirmHandle(String type, String status) {
        int btType = Integer.parseInt(type, 16);
        int response = Integer.parseInt(status, 16);

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onBluetoothDeviceConnectConfirmReceived(btType, response);
        }
    }

    private void breResponseSetupBtDisconnectHandle(String type, String status) {
        int btType = Integer.parseInt(type, 16);
        int response = Integer.parseInt(status, 16);

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onBluetoothDisconnectIndicationReceived(btType, response);
        }
    }

    /**
     * parseData passes the frame's status byte as type and the following byte as start, and they
     * reach the callback in that order.
     */
    private void breResponseConfigureHandle(String type, String start) {
        int startType = Integer.parseInt(type, 16);
        int response = Integer.parseInt(start, 16);

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onConfigurationResponseReceived(startType, response);
        }
    }

    /**
     * The unsupported path passes empty strings, so the length check leaves the device version at
     * 0 and ParseUtil receives empty SDK and host text.
     */
    private void breResponseConfigBreVersionHandle(String sdkVersion, String hostVersion, String deviceVersion, int status) {
        String sdkVersionStr = ParseUtil.getStringFromAscii(sdkVersion);
        String hostVersionStr = ParseUtil.getStringFromAscii(hostVersion);
        int deviceVersionInt = 0;
        if (deviceVersion.length() == 4) {
            deviceVersionInt = Integer.parseInt(deviceVersion.substring(0, 4), 16);
        }

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onConfigurationCurrentResultReceived(sdkVersionStr, hostVersionStr, deviceVersionInt, status);
        }
    }

    /**
     * The first argument is the frame's status byte and the second the byte after it; they are
     * passed on in that order under the names responseInt and statusInt.
     */
    private void breResponseConfigureChangePasswordHandle(String status, String response) {
        int responseInt = Integer.parseInt(status, 16);
        int statusInt = Integer.parseInt(response, 16);

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onChangePasswordResponseReceived(responseInt, statusInt);
        }
    }

    /**
     * Status byte and type byte, reported in frame order.
     */
    private void parseResponseConfigFirmwareUpgradeHandle(String status, String resp) {
        int statusInt = Integer.parseInt(status, 16);
        int respInt = Integer.parseInt(resp, 16);

        if (sleepMatDataInterface != null) {
            sleepMatDataInterface.onFirmwareUpgradeResponseReceived(statusInt, respInt);
        }
    }

}
