/*
 * One day's sleep log, a year, month and day plus a list of SleepLogRecord entries, passed between
 * components as a Parcelable.
 */
package com.solnolix.sleepmat.matDataObject;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SleepLog implements Parcelable {
    public int year;
    public int month;
    public int day;
    public List<SleepLogRecord> sleepLogRecords;

    public SleepLog() {
    }

    public SleepLog(Parcel in) {
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
        // readList fills the given list rather than returning one, so a new ArrayList is made
        // first; the class loader lets the records be recreated.
        sleepLogRecords = new ArrayList<>();
        in.readList(sleepLogRecords, SleepLogRecord.class.getClassLoader());
    }

    public static final Creator<SleepLog> CREATOR = new Creator<SleepLog>() {
        @Override
        public SleepLog createFromParcel(Parcel in) {
            return new SleepLog(in);
        }

        @Override
        public SleepLog[] newArray(int size) {
            return new SleepLog[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        // writeList stores the count and then each record; the Parcel constructor reads them back
        // in the same order after the three date ints.
        dest.writeList(sleepLogRecords);
    }
}
