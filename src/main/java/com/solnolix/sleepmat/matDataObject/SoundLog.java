/*
 * Groups one day's sound readings into average and peak lists, with the day given as separate
 * fields.
 */
package com.solnolix.sleepmat.matDataObject;

import java.util.List;

public class SoundLog {
    public int month;
    public int day;
    public int year;

    public List<SoundLogRecord> soundAverage;

    public List<SoundLogRecord> soundPeak;
}
