package kd.qmc.qcbd.business.commonmodel.baseplugin.insresult;

import kd.qmc.qcbd.business.commonmodel.plugin.AbstractInspResultOperationServicePlugIn;

/**
 * @description 删除检验结果
 */
public class DeleteResultBasePlugin extends AbstractInspResultOperationServicePlugIn {


}
