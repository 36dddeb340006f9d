package kd.qmc.qcbd.business.commonmodel.helper;

import static kd.qmc.qcbd.business.commonmodel.inspectpro.MatchData.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.PlainFormView;

/**
 * The bill-type change of an apply bill form: the business type follows the bill type's parameter.
 */
public class BillTypeHelperTest {

    private static final String BILL = "qcp_inspecapplypbill";

    /** Stores the parameter of a bill type: one row per business type, the flagged one (0 = none) default. */
    static void billTypePara(long billType, long flagged, long... bizTypes) {
        // The parameter's id is the bill type id plus 9, so calling again with the same bill type
        // overwrites it.
        DynamicObject para = newObject("qcbd_billtypepara", "id", billType + 9, "billtype", billType);
        for (long bizType : bizTypes) {
            // Only the flagged type is default; a flag of 0 matches no row, so none is.
            addRow(para, "entryentity", "biztypenumber", bizType, "isdefault", bizType == flagged);
        }
        save(para);
    }

    /** A form over a stored apply bill with this bill type and business type (null = none). */
    static PlainFormView form(long id, Long billType, Long bizType) {
        // Saved, then loaded again, so the form sees the bill as stored, with null leaving the
        // field empty.
        save(newObject(BILL, "id", id, "billtype", billType, "biztype", bizType));
        return new PlainFormView(BusinessDataServiceHelper.loadSingle(id, BILL));
    }

    @Test
    public void billTypeChangeSetsTheFlaggedBizType() {
        // The flagged 7_001_012 wins over 7_001_011, which is listed first and is the bill's
        // current type.
        billTypePara(7_001_010L, 7_001_012L, 7_001_011L, 7_001_012L);
        PlainFormView view = form(7_001_100L, 7_001_010L, 7_001_011L);
        BillTypeHelper.billTypeChange(view);
        assertEquals(7_001_012L, id(view.getModel().getDataEntity(true), "biztype"));
    }

    @Test
    public void defaultBizTypeWithoutFlagOrSettings() {
        billTypePara(7_001_020L, 0L, 7_001_013L, 7_001_014L);
        // With no row flagged, the first listed type is the default.
        assertEquals(Long.valueOf(7_001_013L), BizTypeHelper.getDefaultBizType(BILL, 7_001_020L, "qcbd_billtypepara"));
        // a bill type without settings gives business type 0, which empties the bill's; so does no bill type
        assertEquals(Long.valueOf(0L), BizTypeHelper.getDefaultBizType(BILL, 7_001_030L, "qcbd_billtypepara"));
        for (Long billType : new Long[]{7_001_030L, null}) {
            PlainFormView view = form(7_001_200L, billType, 7_001_011L);
            BillTypeHelper.billTypeChange(view);
            assertEquals(0L, id(view.getModel().getDataEntity(true), "biztype"));
        }
    }
}
