package pl.th.stw.EscoLog.util;

/**
 * The CsvWriterHelper class helps to prepare string in the appropriate format to
 * save file in csv format.
 */

public class CsvWriterHelper {
    private static final String QUOTE = "\"";

    /**
     * Each addStuff wraps the value in double quotes and adds a comma, so a row built from them
     * ends with a trailing comma.
     */
    public static String addStuff(Integer toBeAdded) {
        return QUOTE+toBeAdded+QUOTE+",";
    }

    public static String addStuff(Long toBeAdded) {
        return QUOTE+toBeAdded+QUOTE+",";
    }

    public static String addStuff(boolean toBeAdded) {
        return QUOTE+toBeAdded+QUOTE+",";
    }

    /**
     * A null string becomes "<blank>". Embedded double quotes become single quotes so the field
     * stays quoted, e.g. a "b" becomes "a 'b'",
     */
    public static String addStuff (String toBeAdded) {
        if (toBeAdded == null) {
            toBeAdded = "<blank>";
        }
        toBeAdded = toBeAdded.replace(QUOTE, "'").trim();
        return QUOTE+toBeAdded+QUOTE+",";

    }

}
