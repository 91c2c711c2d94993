package pl.th.stw.EscoLog.util;

import java.text.DecimalFormat;

/**
 * Constants used in the program.
 * Currently it contains 2 constants (date format and decimal format).
 */
public class Constants {

    /**
     * 24-hour date-time pattern, for example "HH" gives 13 rather than 1 PM.
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Rounds to at most two decimals and drops trailing zeros: 3.14159 gives "3.14", 2.50 gives
     * "2.5".
     */
    public static final DecimalFormat DOUBLE_TWO_DIGIT_ACCURACY = new DecimalFormat("#.##");
}
