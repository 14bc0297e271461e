/*
 * Converts between numbers, hex digits, character codes and bytes, mostly as strings of two hex
 * digits per byte. getAsciiFromString writes each character as its hex code, and
 * getStringFromAscii turns hex pairs back into characters. The two ...ToAsciiString methods chain
 * number to hex digits to character codes, then left-pad to a width. Byte-array conversions use
 * Apache Commons Codec or a manual loop.
 */
package com.solnolix.sleepmat.util;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.BinaryCodec;
import org.apache.commons.codec.binary.Hex;

public class ParseUtil {

    /**
     * Input must have even length or the last substring throws; "4103" yields "A" because 0x03 is
     * dropped. Also prints the input to standard output.
     */
    public static String getStringFromAscii(String text) {
        System.out.println(text);
        StringBuilder sBuilder = new StringBuilder();
        for (int i = 0; i < text.length(); i += 2) {
            final int in = Integer.parseInt(text.substring(i, i + 2), 16);
            if (in != 0x03)//skip 0x03 bytes
                sBuilder.append((char) in);
        }

        return sBuilder.toString();
    }

    public static String longToHex(long num) {
        return Long.toHexString(num);
    }

    /**
     * Pads only single digits: 5 gives "05", 255 gives "ff", 300 gives "12c" and negatives give
     * eight digits.
     */
    public static String intToHex(int num) {
        String hexString = Integer
                .toHexString(num);
        if (num < 16 && num >= 0) {
            hexString = "0" + hexString;
        }
        return hexString;
    }

    /**
     * Keeps the last two digits, so 300 gives "2c" and -1 gives "ff".
     */
    public static String intToHex1B(int num) {
        String hexString = Integer
                .toHexString(num);
        if (num < 16 && num >= 0) {
            hexString = "0" + hexString;
        }

        return hexString.substring(hexString.length() - 2, hexString.length());
    }

    public static String longTohexToAsciiString(long num, int totalLength) {
        String asciiString = longToHex(num).toLowerCase();

        asciiString = getAsciiFromString(asciiString);

        // 10 becomes "a", then "61"; width 4 gives "  61", and each double space becomes "30",
        // giving "3061".
        return String.format("%" + (totalLength) + "s", asciiString).replace("  ", "30");
    }

    public static String intTohexToAsciiString(int num, int totalLength) {
        String asciiString = intToHex(num);

        System.out.println(asciiString);
        asciiString = getAsciiFromString(asciiString);

        // 10 becomes "0a", then "3061"; width 6 pads with '0' characters to "003061".
        return String.format("%" + (totalLength) + "s", asciiString).replace(" ", "0");
    }

    public static String getAsciiFromString(String asciiString) {
        String ascii = "";
        for (int i = 0; i < asciiString.length(); i++) {
            char c = asciiString.charAt(i);

            int dig = c;
            // Codes below 16 get a leading zero, so "a1" gives "6131"; codes above 255 give more
            // than two digits.
            if (dig < 16)
                ascii = ascii + "0" + Integer.toHexString(dig);
            else
                ascii = ascii + Integer
                        .toHexString(dig);
        }
        return ascii;
    }

    public static byte[] hexToByteArray(String hexString) throws DecoderException {
        // Throws DecoderException on odd length or non-hex characters.
        return Hex.decodeHex(hexString.toCharArray());
    }

    public static String byteArrayToHex(byte[] bytes) {
        return new String(Hex.encodeHex(bytes));
    }

    public static byte[] binaryToByteArray(String binaryString) {
        // Takes '0' and '1' characters, eight per byte.
        return BinaryCodec.fromAscii(binaryString.toCharArray());
    }

    public static String byteArrayToBinary(byte[] bytes) {
        return new String(BinaryCodec.toAsciiChars(bytes));
    }

    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair of digits becomes one byte, e.g. "1f" gives 31; an odd length throws on
            // the missing second digit.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }


}
