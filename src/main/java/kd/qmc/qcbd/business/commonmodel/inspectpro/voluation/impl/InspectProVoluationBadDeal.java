/*
 * Adds no steps of its own to scheme computation. Both hooks pass their arguments unchanged to
 * InspectProVoluationBase, so all behavior comes from that class unless an override is added here.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectDealArgs;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProGlobalCache;

public class InspectProVoluationBadDeal extends InspectProVoluationBase {

    @Override
    public void voluationFormDeal(InspectDealArgs args, InspectProGlobalCache inspectProGlobalCache, DynamicObject inspectPro, Integer rowIndex) {
        super.voluationFormDeal(args, inspectProGlobalCache, inspectPro, rowIndex);

    }

    @Override
    public void voluationOperateDeal(InspectDealArgs args, InspectProGlobalCache inspectProGlobalCache, DynamicObject inspectPro, Integer rowIndex) {
        super.voluationOperateDeal(args, inspectProGlobalCache, inspectPro, rowIndex);
    }
}
