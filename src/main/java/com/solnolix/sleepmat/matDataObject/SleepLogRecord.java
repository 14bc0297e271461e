/*
 * Holds one timed entry of hour, minute, second and a SleepLogState. Android passes it between
 * components by writing the four fields to a Parcel and reading them back in the same order
 * through CREATOR.
 */
package com.solnolix.sleepmat.matDataObject;

import android.os.Parcel;
import android.os.Parcelable;

public class SleepLogRecord implements Parcelable {
    public int hour;
    public int minute;
    public int second;
    public SleepLogState state;

    public SleepLogRecord(){

    }

    /**
     * Reads must mirror writeToParcel's order; changing one alone misaligns every field after it.
     */
    public SleepLogRecord(Parcel in) {
        hour = in.readInt();
        minute = in.readInt();
        second = in.readInt();
        // The state is rebuilt through SleepLogState's own CREATOR, found via its class loader.
        state = in.readParcelable(SleepLogState.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeInt(second);
        dest.writeParcelable(state, flags);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public SleepLogRecord createFromParcel(Parcel in) {
            return new SleepLogRecord(in);
        }

        @Override
        public SleepLogRecord[] newArray(int size) {
            return new SleepLogRecord[size];
        }
    };
}
