/*
 * Holds the mat's alarm switches, sensitivity, volume, sound level and version data, either as one
 * shared instance from getInstance or as copies passed between components through Parcel.
 * getAlarmCount derives how many alarms apply from the MCU version.
 */
package com.solnolix.sleepmat.matDataObject;

import android.os.Parcel;
import android.os.Parcelable;

public class MatConfiguration implements Parcelable {

    /**
     * Shared instance, created lazily by getInstance; volatile makes a stored reference visible to
     * other threads.
     */
    public static volatile MatConfiguration matConfiguration;


    public boolean isWakeupAlarmOn;
    public boolean isAbsenceAlarmOn;
    public boolean isRapidBRAlarmOn;

    public boolean isSlowBRAlarmOn;
    public int sensitivityLevel;
    public int matVolume;

    public int soundLevel;

    public int matType;
    public int matVersion;
    public String mcuVersion;
    public boolean isA2dpOn;
    public int btVersion;
    public boolean displayFerinheight;

    /**
     * Returns the shared instance, creating it on the first call with defaults: false, 0 and a
     * null mcuVersion.
     */
    public static MatConfiguration getInstance() {
        if (matConfiguration == null)
            matConfiguration = new MatConfiguration();
        return matConfiguration;
    }

    /**
     * Returns 2 when mcuVersion equals 121212 or 130110, ignoring case, and 4 otherwise, including
     * a null version; e.g. 130110 gives 2, 130111 gives 4.
     */
    public int getAlarmCount() {
        if (this.mcuVersion != null && (this.mcuVersion.equalsIgnoreCase("121212") || this.mcuVersion.equalsIgnoreCase("130110")))
            return 2;
        return 4;
    }

    public MatConfiguration() {
    }

    /**
     * Four alarm flags as bytes, five ints, the MCU version string, the A2DP flag, the BT version
     * and the display flag, in exactly the order writeToParcel writes them.
     */
    public MatConfiguration(Parcel in) {
        isWakeupAlarmOn = in.readByte() != 0;
        isAbsenceAlarmOn = in.readByte() != 0;
        isRapidBRAlarmOn = in.readByte() != 0;
        isSlowBRAlarmOn = in.readByte() != 0;
        sensitivityLevel = in.readInt();
        matVolume = in.readInt();
        soundLevel = in.readInt();
        matType = in.readInt();
        matVersion = in.readInt();
        mcuVersion = in.readString();
        isA2dpOn = in.readByte() != 0;
        btVersion = in.readInt();
        displayFerinheight = in.readByte() != 0;
    }

    public static final Creator<MatConfiguration> CREATOR = new Creator<MatConfiguration>() {
        @Override
        public MatConfiguration createFromParcel(Parcel in) {
            return new MatConfiguration(in);
        }

        @Override
        public MatConfiguration[] newArray(int size) {
            return new MatConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans travel as one byte each, 1 for true, and read back as true for any nonzero
        // byte.
        dest.writeByte((byte) (isWakeupAlarmOn ? 1 : 0));
        dest.writeByte((byte) (isAbsenceAlarmOn ? 1 : 0));
        dest.writeByte((byte) (isRapidBRAlarmOn ? 1 : 0));
        dest.writeByte((byte) (isSlowBRAlarmOn ? 1 : 0));
        dest.writeInt(sensitivityLevel);
        dest.writeInt(matVolume);
        dest.writeInt(soundLevel);
        dest.writeInt(matType);
        dest.writeInt(matVersion);
        dest.writeString(mcuVersion);
        dest.writeByte((byte) (isA2dpOn ? 1 : 0));
        dest.writeInt(btVersion);
        dest.writeByte((byte) (displayFerinheight ? 1 : 0));
    }
}
