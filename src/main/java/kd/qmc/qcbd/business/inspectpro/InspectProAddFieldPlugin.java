package kd.qmc.qcbd.business.inspectpro;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * Extension point QMC_QCBD_INSPECTPROADDFIELD: copies extra fields from the matched plan onto the
 * bill.
 */
public interface InspectProAddFieldPlugin {

    /**
     * @param view     the form view, null on the operation path
     * @param inspectPro the matched inspection plan
     * @param billData the bill
     * @param rowIndex the entry row
     */
    void doUpdateBillData(IFormView view, DynamicObject inspectPro, DynamicObject billData, int rowIndex);
}
