package com.wt.smallprint.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The checksums and byte helpers of MainAct's own printer link and the raw print screens.
 */
public class CrcOperateUtil {

    /**
     * CRC-16 of the bytes (polynomial 0x8005 reflected, start 0xFFFF, the MODBUS form), low byte
     * first: the two bytes that follow a frame's payload.
     */
    public static byte[] getCrc16(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return new byte[]{(byte) crc, (byte) (crc >>> 8)};
    }

    /** "65,66,67" gives ["A", "B", "C"]: each comma-separated character code as a one-letter string. */
    public static List<String> asciiToString(String codes) {
        List<String> letters = new ArrayList<>();
        for (String code : codes.split(",")) {
            if (!code.trim().isEmpty()) {
                letters.add(String.valueOf((char) Integer.parseInt(code.trim())));
            }
        }
        return letters;
    }

    /** The arrays joined in order. */
    public static byte[] concatAll(byte[] first, byte[]... rest) {
        int length = first.length;
        for (byte[] array : rest) {
            length += array.length;
        }
        byte[] result = Arrays.copyOf(first, length);
        int offset = first.length;
        for (byte[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }
}
