package kd.qmc.qcbd.business.inspbill.project;

import kd.qmc.qcbd.common.model.inspbill.project.CheckProjectCaleModel;

/**
 * Judgement strategy for one compare sign and norm type.
 */
public interface ICheckProjectCaleStrategy {

    /**
     * @return the judgement result
     */
    String judgmentResultMain(CheckProjectCaleModel model);
}
