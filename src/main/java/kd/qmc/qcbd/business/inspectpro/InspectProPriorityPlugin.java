package kd.qmc.qcbd.business.inspectpro;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Extension point QMC_QCBD_INSPECTPROPRIORITY: picks one plan among the matched ones.
 */
public interface InspectProPriorityPlugin {

    /**
     * @param billData      the bill
     * @param inspectPros   single-entry copies of the matched plans
     * @param currentResult the plan chosen so far
     * @return the chosen plan, or null to keep currentResult
     */
    DynamicObject doPriorityMatching(DynamicObject billData, List<DynamicObject> inspectPros, DynamicObject currentResult);
}
