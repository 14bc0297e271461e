/*
 * Lists the states an entry can take and parcels each one as its ordinal, rebuilding it by
 * indexing values().
 */
package com.solnolix.sleepmat.matDataObject;

import android.os.Parcel;
import android.os.Parcelable;

public enum SleepLogState implements Parcelable {
    BABY_NONE_STATE, BABY_ABSENCE, BABY_MOVING, BABY_SLEEPING, BABY_SLEEPING_MANUAL;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
            // Reordering or inserting constants changes which state a parcelled number means.
            out.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<SleepLogState> CREATOR = new Parcelable.Creator<SleepLogState>() {
        public SleepLogState createFromParcel(Parcel in) {
            // A number outside 0 to 4 throws ArrayIndexOutOfBoundsException.
            return SleepLogState.values()[in.readInt()];
        }

        public SleepLogState[] newArray(int size) {
            return new SleepLogState[size];
        }
    };
}
