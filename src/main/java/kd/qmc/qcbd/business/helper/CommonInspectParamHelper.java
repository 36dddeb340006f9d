package kd.qmc.qcbd.business.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Inspection parameters read from the transaction type.
 */
public class CommonInspectParamHelper {

    /**
     * Whether the transaction type uses "one material, several inspection items" (its
     * inspitemmodflg).
     */
    public static boolean isInspItemMod(DynamicObject transactType) {
        // The flag is read directly, so a null transaction type throws.
        return transactType.getBoolean("inspitemmodflg");
    }
}
