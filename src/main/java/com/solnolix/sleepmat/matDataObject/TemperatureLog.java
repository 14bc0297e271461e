/*
 * Holds one day's temperature readings as a list, with the day given as separate fields.
 */
package com.solnolix.sleepmat.matDataObject;

import java.util.List;

public class TemperatureLog {
    public int month;
    public int day;
    public int year;

    public List<TemperatureLogRecord> temperatureLog;
}
