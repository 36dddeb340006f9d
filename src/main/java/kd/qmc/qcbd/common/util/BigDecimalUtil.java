package kd.qmc.qcbd.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * BigDecimal conversions that never throw.
 */
public class BigDecimalUtil {

    /**
     * @return the value as a BigDecimal, or null when it is null, blank or not numeric
     */
    public static BigDecimal toBigDecimalNull(Object value) {
        if (null == value) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        // Other types go through toString, so a Double 0.1 parses as "0.1". An object with
        // non-numeric text gives null.
        return parse(value.toString());
    }

    /**
     * @return the text as a BigDecimal; zero when it is null, blank or not numeric
     */
    public static BigDecimal toBigDecimal(String value) {
        BigDecimal result = parse(value);
        return null == result ? BigDecimal.ZERO : result;
    }

    /**
     * @return whether the text is a number
     */
    public static boolean stringIsDouble(String value) {
        return null != parse(value);
    }

    /**
     * Rounds numeric text to the given number of decimals and strips trailing zeros ("1.50" ->
     * "1.5"). Null gives ""; non-numeric text comes back unchanged.
     */
    public static String parserBigDecimalStr(String value, int digits) {
        if (null == value) {
            return "";
        }
        BigDecimal number = parse(value);
        if (null == number) {
            return value;
        }
        // HALF_UP: "2.345" at 2 digits gives 2.35.
        BigDecimal scaled = number.setScale(digits, RoundingMode.HALF_UP);
        // A value that rounds to zero is returned as "0". For example, "0.001" at 2 digits gives
        // "0", not "0.00".
        if (scaled.signum() == 0) {
            return "0";
        }
        // Plain form avoids exponents. "100" strips to 1E+2 but prints as "100".
        return scaled.stripTrailingZeros().toPlainString();
    }

    private static BigDecimal parse(String value) {
        if (null == value) {
            return null;
        }
        // Surrounding spaces are ignored, so " 12 " parses as 12.
        String text = value.trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            // Uses BigDecimal syntax, so "1e3" is accepted and "1,000" is not.
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
