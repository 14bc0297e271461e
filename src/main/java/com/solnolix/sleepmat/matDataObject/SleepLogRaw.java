/*
 * Builds one day's log as text with two characters per byte (compared against "ff") from chunks
 * that each carry a byte offset and length. appendData replaces the log at offset 0, appends at
 * the current end, patches earlier positions and ignores offsets past the end. It returns true
 * once a chunk shows the log has ended. detectDataEnd trims each new chunk at the first pair of
 * consecutive "ff" bytes, which mark the end. getKey gives the name under which the cache stores
 * and finds the day.
 */
package com.solnolix.sleepmat.matDataObject;

public class SleepLogRaw {

    public String raw = "";
    /**
     * Not read or set by this class; the cache saves and restores it alongside raw.
     */
    public int ffMarker = -1;

    public int month;
    public int day;
    public int year;

    public int recordCount;
    public int hourCount;


    public int[] temperature;

    public int[] soundAvg;

    public int[] soundMax;

    /**
     * Counts 2 per hour, 5 per record plus 9, then doubles; hourCount 3 and recordCount 4 give
     * (6+20+9)*2 = 70.
     */
    public int getOffset() {
        return ((hourCount * 2) + (recordCount * 5) + 9) * 2;
    }

    /**
     * Year, month and day zero-padded to 4, 2 and 2 digits, e.g. year 7, month 3, day 9 give
     * "00070309", matching the cache's lookup key.
     */
    public String getKey() {
        return String.format("%04d%02d%02d", year, month, day);
    }

    /**
     * offset and leng count bytes and are compared with raw.length()/2. The result is true when
     * the end marker was found or fewer than leng bytes were kept.
     */
    public boolean appendData(int offset, int leng, String data) {

        boolean complete = false;
        if (offset == 0) {
            //overwrites
            String added = detectDataEnd(data, true, leng);
            if (added != null) {
                raw = added;
                // Fewer bytes kept than announced means the chunk was cut at the end marker.
                if (leng != (raw.length() / 2)) {
                    complete = true;
                    return complete;
                }
            } else {
                // Null in head mode means at most one usable byte before the marker, so the log
                // counts as finished.
                complete = true;
                return complete;
            }
        } else {
            // Only here is raw known to be non-empty, which detectDataEnd's append mode needs to
            // read raw's last byte.
            if ((raw.length() / 2) == offset) {
                //append if desired
                String added = detectDataEnd(data, false, leng);
                if (added != null) {
                    raw = raw + added;
                    if (leng != (added.length() / 2)) {
                        complete = true;
                    }
                } else {
                    // The marker began the chunk or spanned the boundary with raw's last byte,
                    // which detectDataEnd has already removed.
                    complete = true;
                    return complete;
                }
            } else if ((raw.length() / 2) < offset) {
                //offset beyond current data: ignored
            } else if ((raw.length() / 2) > offset) {
                //replace desire
                if ((raw.length() / 2) > offset) {
                    // Patches in place without end detection; raw keeps its length when data fits
                    // inside it, and ends with data when data runs past its end.
                    raw = raw.substring(0, offset * 2) + data + raw.substring(Math.min(offset * 2 + data.length(), raw.length()), raw.length());
                }
            }
        }
        return complete;
    }

    private String detectDataEnd(String data, boolean head, int leng) {

        // Number of whole bytes in the chunk; index ends as the last byte kept.
        int max = data.length() / 2;
        int index = -1;

        for (int i = 0; i < max; i++) {
            if (head) {
                // The last byte has no successor to pair with, so it is kept when no pair was
                // found earlier.
                if (i != (max - 1)) {

                    boolean curr = false;
                    // Bytes at positions 4 and 5 of a head chunk never count as "ff", so those
                    // values there never end the log.
                    if (data.substring(i * 2, (i * 2) + 2).equalsIgnoreCase("ff") && i != 4 && i != 5) {
                        curr = true;
                    }

                    boolean next = false;
                    if (data.substring((i + 1) * 2, ((i + 1) * 2) + 2).equalsIgnoreCase("ff") && (i + 1) != 4 && (i + 1) != 5) {
                        next = true;
                    }

                    if (curr && next) {
                        break;
                    }
                }

            } else {
                if (i == 0) {
                    String lastChar = raw.substring(raw.length() - 2, raw.length());
                    // An "ff" at the chunk start after an "ff" at raw's end forms a pair across
                    // the boundary; breaking leaves index at -1.
                    if (data.substring(0, 2).equalsIgnoreCase("ff") && lastChar.equalsIgnoreCase("ff")) {
                        break;
                    }
                    // A pair starting the chunk: the log ended with raw, nothing to add.
                    if (max > 1 && data.substring(0, 4).equalsIgnoreCase("ffff")) {
                        return null;
                    }
                } else if (i != max - 1) {
                    boolean curr = data.substring(i * 2, (i * 2) + 2).equalsIgnoreCase("ff");
                    boolean next = data.substring((i + 1) * 2, ((i + 1) * 2) + 2).equalsIgnoreCase("ff");
                    if (curr && next) {
                        break;
                    }
                }
            }
            index = i;
        }

        // Trims only when something was kept; "0102ffff03" keeps bytes 0 and 1, so index 1 and
        // leng 5 give "0102".
        if (leng != (index + 1) && (index > 0 || index == 0 && !head)) {
            data = data.substring(0, ((index + 1) * 2));
        }

        // One byte kept is data when appended, but no usable head.
        if (index == 0 && head) {
            data = null;
        } else if (index == -1 && !head) {
            // Drops raw's trailing "ff", the first half of the boundary pair.
            raw = raw.substring(0, raw.length() - 2);
            data = null;
        } else if (index == -1 && head) {
            data = null;
        }

        return data;
    }

}
