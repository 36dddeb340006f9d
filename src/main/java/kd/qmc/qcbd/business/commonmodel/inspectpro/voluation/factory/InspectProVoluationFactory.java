/*
 * Two per-row hooks apply a computed inspection scheme: one works through the form view, the other
 * on bill data during an operation. inspectPro may be null when nothing matched.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.factory;

import kd.bos.dataentity.entity.DynamicObject;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectDealArgs;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProGlobalCache;

public interface InspectProVoluationFactory {

    /**
     * 不同来源和类型算定页面操作
     */
    void voluationFormDeal(InspectDealArgs args, InspectProGlobalCache inspectProGlobalCache, DynamicObject inspectPro, Integer rowIndex);

    /**
     * 不同来源和类型算定后操作
     */
    void voluationOperateDeal(InspectDealArgs args, InspectProGlobalCache inspectProGlobalCache, DynamicObject inspectPro, Integer rowIndex);

}
