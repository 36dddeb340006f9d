package kd.qmc.qcbd.common.util;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Converts a quantity from a unit into the material's base unit.
 */
public class BaseUnitQtyConVertUtil {

    public static BigDecimal getQtyConvert(Long materialId, Long unitId, BigDecimal qty, DynamicObject baseUnit) {
        throw new UnsupportedOperationException("not yet: Sampling, measuring and judging");
    }

    /**
     * Same conversion with a unit cache shared between calls.
     */
    public static BigDecimal getQtyConvert(long materialId, long unitId, BigDecimal qty, DynamicObject baseUnit, Map<String, DynamicObject> cacheMap) {
        throw new UnsupportedOperationException("not yet: Sampling, measuring and judging");
    }
}
