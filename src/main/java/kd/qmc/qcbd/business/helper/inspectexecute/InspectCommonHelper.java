package kd.qmc.qcbd.business.helper.inspectexecute;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.qmc.qcbd.business.commonmodel.helper.inspect.InspectServiceHelper;

/**
 * Common inspection helper.
 */
public class InspectCommonHelper {

    /**
     * The bill's sample-number rule, from its transaction type; null without one.
     */
    public static String getSampNumRule(DynamicObject bill) {
        DynamicObject transacType = bill.getDynamicObject("transactype");
        // A null rule means getSampleInfo caps nothing, since only rule A caps.
        return null == transacType ? null : transacType.getString("sampnumrule");
    }

    /**
     * Running maximum of the item sample sizes; a null side is ignored.
     */
    public static BigDecimal getMaxSampQty(BigDecimal current, BigDecimal sampleSize) {
        // Both null gives null. Current 5 and size 8 give 8.
        if (null == current) {
            return sampleSize;
        }
        if (null == sampleSize) {
            return current;
        }
        return current.max(sampleSize);
    }

    /**
     * Form version: recomputes sample and project sample quantities of a material row on the
     * model's bill, then shows the row's sample quantity and its sample and measure entries.
     */
    public static void updateSampAndProjSampQtyCommon(int rowIndex, IDataModel model, IFormView view, BigDecimal maxSampQty, boolean ignoreJoinInsp) {
        // The data is recomputed before the views refresh, so they show the new values. Both
        // sub-entries are refreshed whole, not only this row.
        InspectServiceHelper.updateSampAndProjSampQtyCommon(rowIndex, model.getDataEntity(true), maxSampQty, ignoreJoinInsp);
        view.updateView("rinsqty", rowIndex);
        view.updateView("subsampleresentity");
        view.updateView("submeasuredvalentity");
    }
}
