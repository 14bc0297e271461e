/*
 * Holds one sound reading stamped with hour and minute. It is parcelled as three ints written and
 * read back in the same order.
 */
package com.solnolix.sleepmat.matDataObject;

import android.os.Parcel;
import android.os.Parcelable;

public class SoundLogRecord implements Parcelable {
    public int hour;
    public int minute;

    public int sound;

    public SoundLogRecord(){

    }

    /**
     * Must read in writeToParcel's order of hour, minute, sound.
     */
    public SoundLogRecord(Parcel in) {
        hour = in.readInt();
        minute = in.readInt();
        sound = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeInt(sound);
    }

    /**
     * Uses the raw Creator type, so callers of createFromParcel see SoundLogRecord only through
     * these overrides.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public SoundLogRecord createFromParcel(Parcel in) {
            return new SoundLogRecord(in);
        }

        @Override
        public SoundLogRecord[] newArray(int size) {
            return new SoundLogRecord[size];
        }
    };
}
