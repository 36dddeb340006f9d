package kd.qmc.qcbd.common.util;

/**
 * System parameters of the module.
 */
public class ParameterUtil {

    /**
     * @return the parameter text, or null when absent
     */
    public static String getQmcSystemProp(String group, String key) {
        throw new UnsupportedOperationException("not yet: Inventory inspection, result log and split rows");
    }
}
