/*
 * Parses one scanned Wi-Fi network entry from a hex string and passes it between components as a
 * Parcelable. The SSID is kept both decoded and as hex, its length both as an int and as hex, and
 * every later field stays as raw two-digit hex text with no conversion. The Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.solnolix.sleepmat.matDataObject;

import android.os.Parcel;
import android.os.Parcelable;

import com.solnolix.sleepmat.util.ParseUtil;

public class BreWifiInfo implements Parcelable {

    public String macAddress;
    public int ssidLength;
    public String ssidLengthHex;
    public String ssid;
    public String ssidHex;
    public String encryption1;
    public String encryptionMode1;
    public String wpaCipher1;
    public String encryption2;
    public String encryptionMode2;
    public String wpaCipher2;
    public String networkType;
    public String rssi;
    public String bandWidth;
    public String bandSupported;
    public String channel;

    public BreWifiInfo() {
    }

    /**
     * Layout: twelve hex digits of MAC, two of SSID length in bytes, the SSID at two hex digits
     * per character, then eleven two-digit fields. A short string or bad length digits throw from
     * substring or parseInt.
     */
    public BreWifiInfo(String wifiInfoHex) {
        this.macAddress = wifiInfoHex.substring(0, 12);
        // The byte count is doubled below because each byte takes two hex characters.
        this.ssidLength = Integer.parseInt(wifiInfoHex.substring(12, 14), 16);
        this.ssidLengthHex = wifiInfoHex.substring(12, 14);
        // The same range is decoded here and kept raw in ssidHex below, so both forms are always
        // consistent.
        this.ssid = ParseUtil.getStringFromAscii(wifiInfoHex.substring(14, 14 + this.ssidLength * 2));
        this.ssidHex = wifiInfoHex.substring(14, 14 + this.ssidLength * 2);
        // Every later field starts at 14 plus twice the SSID length; e.g. an SSID length of 4 puts
        // the SSID at 14 to 22, encryption1 at 22 to 24 and channel at 42 to 44, so the string
        // needs at least 44 characters.
        this.encryption1 = wifiInfoHex.substring(14 + this.ssidLength * 2, 14 + this.ssidLength * 2 + 2);
        this.encryptionMode1 = wifiInfoHex.substring(14 + this.ssidLength * 2 + 2, 14 + this.ssidLength * 2 + 4);
        this.wpaCipher1 = wifiInfoHex.substring(14 + this.ssidLength * 2 + 4, 14 + this.ssidLength * 2 + 6);
        this.encryption2 = wifiInfoHex.substring(14 + this.ssidLength * 2 + 6, 14 + this.ssidLength * 2 + 8);
        this.encryptionMode2 = wifiInfoHex.substring(14 + this.ssidLength * 2 + 8, 14 + this.ssidLength * 2 + 10);
        this.wpaCipher2 = wifiInfoHex.substring(14 + this.ssidLength * 2 + 10, 14 + this.ssidLength * 2 + 12);
        this.networkType = wifiInfoHex.substring(14 + this.ssidLength * 2 + 12, 14 + this.ssidLength * 2 + 14);
        this.rssi = wifiInfoHex.substring(14 + this.ssidLength * 2 + 14, 14 + this.ssidLength * 2 + 16);
        this.bandWidth = wifiInfoHex.substring(14 + this.ssidLength * 2 + 16, 14 + this.ssidLength * 2 + 18);
        this.bandSupported = wifiInfoHex.substring(14 + this.ssidLength * 2 + 18, 14 + this.ssidLength * 2 + 20);
        this.channel = wifiInfoHex.substring(14 + this.ssidLength * 2 + 20, 14 + this.ssidLength * 2 + 22);
    }

    /**
     * Reads the MAC, an int length, then fourteen strings, in the same order writeToParcel writes
     * them.
     */
    public BreWifiInfo(Parcel in) {
        macAddress = in.readString();
        ssidLength = in.readInt();
        ssidLengthHex = in.readString();
        ssid = in.readString();
        ssidHex = in.readString();
        encryption1 = in.readString();
        encryptionMode1 = in.readString();
        wpaCipher1 = in.readString();
        encryption2 = in.readString();
        encryptionMode2 = in.readString();
        wpaCipher2 = in.readString();
        networkType = in.readString();
        rssi = in.readString();
        bandWidth = in.readString();
        bandSupported = in.readString();
        channel = in.readString();
    }

    public static final Creator<BreWifiInfo> CREATOR = new Creator<BreWifiInfo>() {
        @Override
        public BreWifiInfo createFromParcel(Parcel in) {
            return new BreWifiInfo(in);
        }

        @Override
        public BreWifiInfo[] newArray(int size) {
            return new BreWifiInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(macAddress);
        // ssidLength is the only int among the strings; moving it on one side alone would shift
        // every later field.
        dest.writeInt(ssidLength);
        dest.writeString(ssidLengthHex);
        dest.writeString(ssid);
        dest.writeString(ssidHex);
        dest.writeString(encryption1);
        dest.writeString(encryptionMode1);
        dest.writeString(wpaCipher1);
        dest.writeString(encryption2);
        dest.writeString(encryptionMode2);
        dest.writeString(wpaCipher2);
        dest.writeString(networkType);
        dest.writeString(rssi);
        dest.writeString(bandWidth);
        dest.writeString(bandSupported);
        dest.writeString(channel);
    }
}
