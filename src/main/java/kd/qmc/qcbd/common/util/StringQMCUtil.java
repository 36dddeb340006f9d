package kd.qmc.qcbd.common.util;

/**
 * String helpers.
 */
public class StringQMCUtil {

    /**
     * @return whether value equals one of the candidates; false for a null value
     */
    public static boolean inside(String value, String... candidates) {
        if (null == value || null == candidates) {
            return false;
        }
        for (String candidate : candidates) {
            // Exact, case-sensitive match. A null candidate never matches, and no candidates gives
            // false.
            if (value.equals(candidate)) {
                return true;
            }
        }
        return false;
    }
}
