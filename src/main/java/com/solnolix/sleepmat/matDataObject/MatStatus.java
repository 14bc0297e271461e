/*
 * Keeps the mat's latest readings and baby state flags, either in one shared instance from
 * getInstance or in copies passed between components as a Parcelable. reset puts the instance back
 * to its baseline values.
 */
package com.solnolix.sleepmat.matDataObject;

import android.os.Parcel;
import android.os.Parcelable;

public class MatStatus implements Parcelable {

    /**
     * Shared instance, created lazily by getInstance.
     */
    public static MatStatus matStatus;

    public int matRssi;
    public int matErrorCode;
    public boolean matError;
    public boolean matBatteryLow;
    public boolean matInit;

    public boolean noBaby;
    public boolean babyMoving;
    public boolean babyAbsence;
    public boolean babyWakeUp;
    public boolean babyApnea;
    public boolean babyApneaAlarmCleared;
    public boolean babyToggle;
    public int babyBreathRate;
    public boolean babyAbnormalSlowBreath;
    public boolean babyAbnormalRapidBreath;
    public boolean babySleeping;
    public MatBabyStatus babyStatus;

    /**
     * Returns the shared instance, creating it on first use; a new instance has zeros, false flags
     * and a null babyStatus until reset runs.
     */
    public static MatStatus getInstance() {
        if (matStatus == null)
            matStatus = new MatStatus();
        return matStatus;
    }

    public MatStatus() {

    }

    /**
     * Reads in exactly the order writeToParcel writes, ending with babyStatus, which
     * MatBabyStatus's own CREATOR rebuilds.
     */
    public MatStatus(Parcel in) {
        matRssi = in.readInt();
        matErrorCode = in.readInt();
        matError = in.readByte() != 0;
        matBatteryLow = in.readByte() != 0;
        matInit = in.readByte() != 0;
        noBaby = in.readByte() != 0;
        babyMoving = in.readByte() != 0;
        babyAbsence = in.readByte() != 0;
        babyWakeUp = in.readByte() != 0;
        babyApnea = in.readByte() != 0;
        babyApneaAlarmCleared = in.readByte() != 0;
        babyToggle = in.readByte() != 0;
        babyBreathRate = in.readInt();
        babyAbnormalSlowBreath = in.readByte() != 0;
        babyAbnormalRapidBreath = in.readByte() != 0;
        babySleeping = in.readByte() != 0;
        // The class loader lets Parcel find MatBabyStatus's CREATOR; a null babyStatus written by
        // writeParcelable reads back as null.
        babyStatus = in.readParcelable(MatBabyStatus.class.getClassLoader());
    }

    /**
     * Sets RSSI, error code and breath rate to -1 and every flag to false; unlike a fresh object,
     * which holds 0 and null, babyStatus becomes BABY_STATUS_DEFAULT.
     */
    public void reset() {
        this.matRssi = -1;
        this.matErrorCode = -1;
        this.matError = false;
        this.matBatteryLow = false;
        this.matInit = false;

        this.noBaby = false;
        this.babyMoving = false;
        this.babyAbsence = false;
        this.babyApneaAlarmCleared = false;
        this.babyWakeUp = false;
        this.babyApnea = false;
        this.babyToggle = false;
        this.babySleeping = false;
        this.babyBreathRate = -1;
        this.babyAbnormalSlowBreath = false;
        this.babyAbnormalRapidBreath = false;
        this.babyStatus = MatBabyStatus.BABY_STATUS_DEFAULT;
    }

    public static final Creator<MatStatus> CREATOR = new Creator<MatStatus>() {
        @Override
        public MatStatus createFromParcel(Parcel in) {
            return new MatStatus(in);
        }

        @Override
        public MatStatus[] newArray(int size) {
            return new MatStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(matRssi);
        dest.writeInt(matErrorCode);
        dest.writeByte((byte) (matError ? 1 : 0));
        dest.writeByte((byte) (matBatteryLow ? 1 : 0));
        dest.writeByte((byte) (matInit ? 1 : 0));
        dest.writeByte((byte) (noBaby ? 1 : 0));
        dest.writeByte((byte) (babyMoving ? 1 : 0));
        dest.writeByte((byte) (babyAbsence ? 1 : 0));
        dest.writeByte((byte) (babyWakeUp ? 1 : 0));
        dest.writeByte((byte) (babyApnea ? 1 : 0));
        dest.writeByte((byte) (babyApneaAlarmCleared ? 1 : 0));
        dest.writeByte((byte) (babyToggle ? 1 : 0));
        dest.writeInt(babyBreathRate);
        dest.writeByte((byte) (babyAbnormalSlowBreath ? 1 : 0));
        dest.writeByte((byte) (babyAbnormalRapidBreath ? 1 : 0));
        dest.writeByte((byte) (babySleeping ? 1 : 0));
        // babyStatus goes last, matching the read order in the Parcel constructor.
        dest.writeParcelable(babyStatus, flags);
    }
}
