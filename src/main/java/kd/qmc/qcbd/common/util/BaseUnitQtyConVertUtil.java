package kd.qmc.qcbd.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Converts a quantity from a unit into the material's base unit by the material's unit conversion
 * (bd_measureunitconv: one unit = numerator / denominator base units).
 */
public class BaseUnitQtyConVertUtil {

    /**
     * @return the quantity in the base unit; unchanged when the unit is the base unit or has no conversion
     */
    public static BigDecimal getQtyConvert(Long materialId, Long unitId, BigDecimal qty, DynamicObject baseUnit) {
        // Null ids cannot feed the long overload, so the quantity comes back as given.
        if (null == materialId || null == unitId) {
            return qty;
        }
        // Each call gets a fresh cache. Callers converting many rows can pass one shared map to
        // the other overload.
        return getQtyConvert(materialId.longValue(), unitId.longValue(), qty, baseUnit, new HashMap<>(4));
    }

    /**
     * Same conversion with a conversion cache shared between calls.
     */
    public static BigDecimal getQtyConvert(long materialId, long unitId, BigDecimal qty, DynamicObject baseUnit, Map<String, DynamicObject> cacheMap) {
        if (null == qty || null == baseUnit) {
            return qty;
        }
        long baseUnitId = baseUnit.getLong("id");
        if (unitId == baseUnitId) {
            return qty;
        }
        // The base unit is part of the key, so one cache map can serve rows with different base
        // units.
        String key = materialId + "_" + unitId + "_" + baseUnitId;
        if (!cacheMap.containsKey(key)) {
            QFilter filter = new QFilter("material", "=", materialId).and("unit", "=", unitId).and("baseunit", "=", baseUnitId);
            DynamicObject[] convs = BusinessDataServiceHelper.load("bd_measureunitconv", "numerator,denominator", filter.toArray());
            // A missing conversion is cached as null so the same key is not queried again.
            // containsKey, not get, tells it apart from an unseen key.
            cacheMap.put(key, convs.length == 0 ? null : convs[0]);
        }
        DynamicObject conv = cacheMap.get(key);
        if (null == conv) {
            return qty;
        }
        // Ten decimals, HALF_UP. For example, 3 with numerator 1 and denominator 3 gives
        // 1.0000000000. A zero denominator throws ArithmeticException.
        return qty.multiply(conv.getBigDecimal("numerator")).divide(conv.getBigDecimal("denominator"), 10, RoundingMode.HALF_UP);
    }
}
