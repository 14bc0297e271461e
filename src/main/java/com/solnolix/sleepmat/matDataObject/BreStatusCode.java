/*
 * Maps numeric status codes to named constants with readable messages, and turns a received code
 * back into its constant. Name prefixes group the codes by value range: setup from 0x01, WLAN from
 * 0x40, BT from 0x80, config from 0xC0.
 */
package com.solnolix.sleepmat.matDataObject;

public enum BreStatusCode {
    /**
     * 0xFFFFFFFF is -1 as a Java int. This constant is also what getErrorByCode returns for any
     * code with no match, so callers never get null.
     */
    UNKNOWN_ERROR(0xFFFFFFFF, "Unknown Error"),
    BRE_SYS_SUCCESS(0x00000000, "Success"),
    BRE_SETUP_INVALID_LEN(0x00000001, "Packet length of setup is invalid"),
    BRE_SETUP_ERR_MODE(0x00000002, "Setup start request while BRE is not under normal mode"),
    BRE_SETUP_ERR_CONN_TYPE(0x00000003, "setup connection not come from LAN"),
    BRE_SETUP_CONN_MISMATCH(0x00000004, "the connection parameter does not match current alive setup"),
    BRE_SETUP_STAT_BUSY(0x00000005, "BRE is not under idle mode currently"),
    BRE_SETUP_ERR_STAT(0x00000006, "setup request received while BRE is not under setup state"),
    BRE_SETUP_ERR_PARAM(0x00000007, "format of some params is invalid"),
    BRE_SETUP_UNKNOWN_CMD(0x00000008, "command is not supported"),
    BRE_SETUP_ERR_WLAN_BUSY(0x00000040, "wlan is doing some other things and has not finished yet"),
    BRE_SYS_WLAN_INQUIRY_FAIL(0x00000041, "WLAN failed to start inquiry"),
    BRE_SYS_BT_BUSY(0x00000080, "BT is doing some other things and has not finished yet"),
    BRE_SYS_BT_INQUIRY_FAILED(0x00000081, "BT inquiry failed"),
    BRE_SYS_BT_INVALID_TYPE(0x00000082, "invalid device type"),
    BRE_SYS_BT_CONNECT_FAILED(0x00000083, "connect failed"),
    BRE_CONFIG_INVALID_LEN(0x000000c0, "command length is invalid to handle"),
    BRE_CONFIG_ERR_MODE(0x000000c1, "Invalid Mode"),
    BRE_CONFIG_ERR_CONN(0x000000c2, "connection not come from LAN"),
    BRE_CONFIG_BUSY(0x000000c3, "another setup is alive"),
    BRE_CONFIG_CONN_NOT_AUTHORISED(0x000000c4, "the connection has not been authorised"),
    BRE_CONFIG_AUTHORISED_FAILED(0x000000c5, "config password check failed"),
    BRE_CONFIG_ERR_STAT(0x000000c6, "BRE state error for config request"),
    BRE_CONFIG_INVALID_CONN(0x000000c7, "Connection param mismatch with current"),
    BRE_CONFIG_INVALID_PARAM(0x000000c8, "parameter format error"),
    BRE_CONFIG_UNKNOWN_CMD(0x000000c9, "command not supported for configure"),
    BRE_CONFIG_CHANGE_PASSWD_FAILED(0x000000ca, "change password operation failed"),
    BRR_COFNIG_FIRMWARE_UPGRADE_BUSY(0x000000cb, "firmware upgrade busy,reject a new firmware request"),
    BRR_COFNIG_FIRMWARE_UPGRADE_START_FIRST(0x000000CC, "send firmware data before start first"),
    BRE_CONFIG_FIRMWARE_DATA_CHANNEL_ERR(0x000000CD, "failed to start channel for firmware content"),
    BRE_CONFIG_FIRMWARE_DATA_LOST(0x000000CE, "last packet lost,need retransmit"),
    BRE_CONFIG_FIRMWARE_FORMAT_ERR(0x000000CF, "format of the firmware err,which cause upgrade failed"),
    BRE_CONFIG_READ_TIME_ERR(0x000000d0, "failed to read time setting"),
    BRE_CONFIG_SET_TIMEZONE_FAILED(0x000000d1, "failed to set timeZone"),
    BRE_CONFIG_SET_NTP_SERVER_FAILED(0x000000d2, "failed to set NTP server"),
    /**
     * The highest code listed; it has no message text.
     */
    BRE_SYS_RES_MAX(0x00000400, "");

    /**
     * Set once in the constructor and only read afterwards through the getters.
     */
    private int code;
    private String message;

    BreStatusCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code equals the
     * argument; e.g. 0x83 gives BRE_SYS_BT_CONNECT_FAILED, while 0x42 matches nothing and gives
     * UNKNOWN_ERROR. Each call walks all constants, so lookup cost grows with their number.
     */
    public static BreStatusCode getErrorByCode(int code) {
        for (BreStatusCode error : BreStatusCode.values()) {
            if (error.getCode() == code)
                return error;
        }
        return UNKNOWN_ERROR;
    }
}
