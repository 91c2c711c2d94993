package uk.co.gardaza.bluetoothlelib.util;

/**
 * Stand-in for the Bluetooth LE library's byte helpers (the library is not served).
 */
public class ByteUtils {

    /** Each byte as two uppercase hex digits, separated by ", ", e.g. "02, 01, 9B". */
    public static String byteArrayToHexString(byte[] array) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) hex.append(", ");
            hex.append(String.format("%02X", array[i] & 0xFF));
        }
        return hex.toString();
    }

    /** Reverses the array in place. */
    public static void invertArray(byte[] array) {
        for (int i = 0, j = array.length - 1; i < j; i++, j--) {
            byte b = array[i];
            array[i] = array[j];
            array[j] = b;
        }
    }

    /** The bytes as one unsigned big-endian number. */
    public static int getIntFrom2ByteArray(byte[] array) {
        int value = 0;
        for (byte b : array) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
