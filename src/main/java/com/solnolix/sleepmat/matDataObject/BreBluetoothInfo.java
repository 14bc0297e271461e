/*
 * Parses one Bluetooth device entry from a hex string and carries it between Android components as
 * a Parcelable. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them, or later fields get the wrong values.
 */
package com.solnolix.sleepmat.matDataObject;

import android.os.Parcel;
import android.os.Parcelable;

import com.solnolix.sleepmat.util.ParseUtil;

public class BreBluetoothInfo implements Parcelable {

    public String raw;
    public int deviceType;
    public String macData;
    public int nameLength;
    public String name;
    public boolean connected;

    public BreBluetoothInfo() {
    }

    /**
     * Expects two hex digits of device type, twelve of MAC, two giving the name length in bytes,
     * then two hex digits per ASCII name character; e.g. a length of 03 takes characters 16 to 22
     * as the name. A short string or bad hex throws StringIndexOutOfBoundsException or
     * NumberFormatException.
     */
    public BreBluetoothInfo(String rawData) {
        this.raw = rawData;
        this.deviceType = Integer.parseInt(rawData.substring(0, 2), 16);
        this.macData = rawData.substring(2, 14);
        this.nameLength = Integer.parseInt(rawData.substring(14, 16), 16);
        this.name = ParseUtil.getStringFromAscii(rawData.substring(16, 16 + this.nameLength * 2));
        // Parsing never sets connected, so every parsed entry starts disconnected.
        this.connected = false;
    }

    public BreBluetoothInfo(Parcel in) {
        raw = in.readString();
        deviceType = in.readInt();
        macData = in.readString();
        nameLength = in.readInt();
        name = in.readString();
        // The boolean travels as a byte, 1 for true and 0 for false, matching writeToParcel.
        connected = in.readByte() != 0;
    }

    public static final Creator<BreBluetoothInfo> CREATOR = new Creator<BreBluetoothInfo>() {
        @Override
        public BreBluetoothInfo createFromParcel(Parcel in) {
            return new BreBluetoothInfo(in);
        }

        @Override
        public BreBluetoothInfo[] newArray(int size) {
            return new BreBluetoothInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(raw);
        dest.writeInt(deviceType);
        dest.writeString(macData);
        dest.writeInt(nameLength);
        dest.writeString(name);
        dest.writeByte((byte) (connected ? 1 : 0));
    }
}
