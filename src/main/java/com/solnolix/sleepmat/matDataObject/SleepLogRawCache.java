/*
 * Keeps one SleepLogRaw per day in a process-wide map and persists it as two files in a folder on
 * external storage. The first file holds the raw text under the day key. The second, named key
 * plus "marker", holds ffMarker as decimal text. getSleepLogRaw returns the cached object or
 * creates, caches and loads one. saveSleepLog overwrites both files. getFile creates any missing
 * file empty, so reads and writes both leave files behind.
 */
package com.solnolix.sleepmat.matDataObject;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SleepLogRawCache
{

    public static String root = Environment.getExternalStorageDirectory().toString();
    public static String folder = "/STSData/";

    private static volatile SleepLogRawCache sleepLogRawCache = null;
    /**
     * Keyed by the zero-padded year-month-day string that getKey and getSleepLogRaw build alike.
     */
    public Map<String, SleepLogRaw> sleepLogRaws = new HashMap<String, SleepLogRaw>();

    public static SleepLogRawCache getInstance()
    {
        // The storage folder is created only when the instance is first made.
        if (sleepLogRawCache == null) {
            sleepLogRawCache = new SleepLogRawCache();

            File dir = new File (root + folder);
            dir.mkdirs();
        }

        return sleepLogRawCache;
    }

    public static void saveSleepLog(SleepLogRaw sleepLogRaw) throws IOException {
        // Both files are named by getKey, so getSleepLogRaw with the same year, month and day
        // finds them.
        writeDataToFile(sleepLogRaw.getKey(), sleepLogRaw.raw);
        writeTextToFile(sleepLogRaw.getKey(), ""+ sleepLogRaw.ffMarker);
    }

    public static SleepLogRaw getSleepLogRaw(int year, int month, int day)
    {
        String key = String.format("%04d%02d%02d",year , month, day) ;

        SleepLogRaw sleepLogRaw = getInstance().sleepLogRaws.get(key);

        if(sleepLogRaw != null) {
            return sleepLogRaw;
        } else {
            sleepLogRaw = new SleepLogRaw();

            sleepLogRaw.year = year;
            sleepLogRaw.month = month;
            sleepLogRaw.day = day;

            // Cached before loading; a failed read leaves it empty, so the day is fetched whole.
            getInstance().sleepLogRaws.put(key, sleepLogRaw);

            // Only the data file's existence is checked; a marker file that a save cut short left
            // missing or empty fails to parse.
            if(getFileExist(key)) {
                try {
                    sleepLogRaw.raw = readDataFromFile(key);
                    // When parsing fails ffMarker keeps its default of -1, and raw is reset below.
                    sleepLogRaw.ffMarker = Integer.parseInt(readTextFromFile(key));
                } catch (IOException | NumberFormatException e) {
                    sleepLogRaw.raw = "";
                    e.printStackTrace();
                }
            }

            return sleepLogRaw;
        }
    }

    public static String getFileName(String key)
    {
        return root + folder + key;
    }

    /**
     * Creates an empty file when absent, so reading an unknown key yields "" and makes
     * getFileExist true afterwards.
     */
    public static File getFile(String key) throws IOException
    {
        File logFile =new File(getFileName(key));

        if (!logFile.exists()){
            logFile.createNewFile();
        }

        return logFile;
    }

    /**
     * Checks without creating, unlike getFile.
     */
    public static boolean getFileExist(String key)
    {
        File logFile =new File(getFileName(key));
        return logFile.exists();
    }

    public static void writeDataToFile(String key, String data) throws IOException {
        File logFile = getFile(key);

        //BufferedWriter for performance, overwrites the file
        FileWriter fw = new FileWriter(logFile.getAbsoluteFile());
        BufferedWriter bw = new BufferedWriter(fw);
        try {
            bw.write(data);
        } finally {
            bw.close();
        }
    }

    public static String readDataFromFile(String key) throws IOException {

        File logFile = getFile(key);

        FileReader reader = new FileReader(logFile);
        // Buffer sized by file length in bytes, which equals the character count for single-byte
        // text such as hex digits.
        char[] chars = new char[(int) logFile.length()];
        reader.read(chars);
        String data = new String(chars);
        reader.close();

        return data;
    }

    public static void writeTextToFile(String key, String data) throws IOException {
        // Same folder as the data file, with "marker" appended to the key.
        File logFile = getFile(key + "marker");

        //BufferedWriter for performance, overwrites the file
        FileWriter fw = new FileWriter(logFile.getAbsoluteFile());
        BufferedWriter bw = new BufferedWriter(fw);
        try {
            bw.write(data);
        } finally {
            bw.close();
        }
    }

    public static String readTextFromFile(String key) throws IOException {

        File logFile = getFile(key+ "marker");

        FileReader reader = new FileReader(logFile);
        char[] chars = new char[(int) logFile.length()];
        reader.read(chars);
        String data = new String(chars);
        reader.close();

        return data;
    }
}
