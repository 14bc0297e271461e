package com.solnolix.sleepmat.matDataObject;

/**
 * One temperature reading at hour and minute: the log's raw byte in °C, or -99 for no data.
 */
public class TemperatureLogRecord {
    public int hour;
    public int minute;

    public int temperature;
}
