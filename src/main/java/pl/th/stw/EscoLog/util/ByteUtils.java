package pl.th.stw.EscoLog.util;

/**
 * The Bluetooth LE library's byte helpers (hex text "XX, XX, ...") plus the one the scanners use
 * to read a flag byte.
 */
public class ByteUtils extends uk.co.gardaza.bluetoothlelib.util.ByteUtils {

    /** The byte as an unsigned value, 0..255; 0 means the flag is off. */
    public static int getIntFromByte(byte value) {
        return value & 0xFF;
    }
}
