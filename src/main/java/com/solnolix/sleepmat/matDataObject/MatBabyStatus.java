package com.solnolix.sleepmat.matDataObject;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelled by ordinal, so adding, removing or reordering constants changes what an already
 * written value decodes to.
 */
public enum MatBabyStatus implements Parcelable {
    BABY_STATUS_DEFAULT,
    BABY_STATUS_MOVING,         // baby moving
    BABY_STATUS_ABSENCE,        // baby absence
    BABY_STATUS_APNEA ,         // baby apnea
    BABY_STATUS_APNEA_CLEARED,  // baby apnea alarm cleared
    BABY_STATUS_WAKEUP,         // baby wakeup
    BABY_STATUS_CLEARED,        // baby alarm cleared
    BABY_STATUS_SLEEPING,       // baby sleeping
    BABY_STATUS_NOBABY,         // there is no baby on the bed
    BABY_STATUS_INITIALIZEING,  // initializing
    BABY_STATUS_ERROR,          // mat error
    BABY_STATUS_MUSICPLAYING,   // music playing
    BABY_STATUS_INDETERMINATE,  // indeterminate
    BABY_STATUS_BR_RAPID,       // baby breath rate too rapid
    BABY_STATUS_BR_SLOW,        // baby breath rate too slow
    ;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.ordinal());
    }

    public static final Creator<MatBabyStatus> CREATOR = new Creator<MatBabyStatus>() {
        public MatBabyStatus createFromParcel(Parcel in) {
            // An ordinal outside the current constants throws ArrayIndexOutOfBoundsException.
            return MatBabyStatus.values()[in.readInt()];
        }

        public MatBabyStatus[] newArray(int size) {
            return new MatBabyStatus[size];
        }
    };
}
