/*
 * Converts between hex strings and bytes, two digits per byte.
 */
package com.evdarix.foundation;

import java.io.ByteArrayOutputStream;

public class HexBin {

    public static byte[] decode(String hex) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Odd-length input makes the last substring throw, and non-hex digits throw
        // NumberFormatException; "0A1F" gives {0x0A, 0x1F}.
        for (int i = 0; i < hex.length(); i += 2) {
            baos.write(Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return baos.toByteArray();
    }

    public static String encode(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        for (byte aBuf : buf) {
            // A byte of -1 masks to 255 and prints "FF"; 10 prints "A", which is padded to "0A".
            sb.append(zeroPad(Integer.toHexString(0x00FF & (int) aBuf).toUpperCase()));
        }
        return sb.toString();
    }

    private static String zeroPad(String s) {
        if (s.length() == 1) {
            return "0" + s;
        }
        return s;
    }
}
