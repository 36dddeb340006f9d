/*
 * Exercises the sampling and judging helper on in-memory inspection bills built by
 * InspectTestData, whose base data is stored once for the class. Most tests follow one path: build
 * a bill, create sample rows, add measured values for each sample and item, then call
 * refreshSampAndInsp so sample, item and lot results are worked out again from those rows. The
 * order matters because createSample supplies the sample ids that measure links value rows to. The
 * last test calls judgmentResultMain directly through a calculation model with fixed bounds 4 and
 * 6.
 */
package kd.qmc.qcbd.business.commonmodel.helper.inspect;

import static kd.qmc.qcbd.business.commonmodel.helper.inspect.InspectTestData.assertQty;
import static kd.qmc.qcbd.business.commonmodel.helper.inspect.InspectTestData.measure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.qmc.qcbd.common.model.inspbill.project.CheckProjectCaleModel;

public class InspectServiceHelperTest {

    @BeforeClass
    public static void data() {
        // The base-quantity assertions need the stored 1 BOX = 10 PCS conversion, and the scheme
        // test needs the stored scheme.
        InspectTestData.ensureBase();
    }

    /**
     * Every bill from InspectTestData has exactly one material row, so index 0 is the row all
     * assertions read.
     */
    private static DynamicObject mat(DynamicObject bill) {
        return bill.getDynamicObjectCollection("matintoentity").get(0);
    }

    private static DynamicObjectCollection rows(DynamicObject mat, String entry) {
        return mat.getDynamicObjectCollection(entry);
    }

    /**
     * Reads the generated id of the i-th sample row, which measure rows point at, so it can only
     * be read after createSample has run.
     */
    private static long samp(DynamicObject mat, int i) {
        return rows(mat, "subsampleresentity").get(i).getLong("samplenumid");
    }

    /** Two samples by two items: one measured bill with Y/N judgements. */
    private static DynamicObject measuredBill() {
        DynamicObject bill = InspectTestData.bill(2);
        DynamicObject mat = mat(bill);
        InspectServiceHelper.createSample(bill, 0);
        measure(mat, samp(mat, 0), "u1", "1", "Y");
        measure(mat, samp(mat, 0), "u2", "1", "Y");
        // This single N judgement, on u1 of the second sample, is what makes that sample, item u1
        // and the lot fail in the tests that use this bill.
        measure(mat, samp(mat, 1), "u1", "9", "N");
        measure(mat, samp(mat, 1), "u2", "1", "Y");
        InspectServiceHelper.refreshSampAndInsp(mat, true);
        return bill;
    }

    @Test
    public void createSampleAddsNumberedRowsUpToTheSampleQuantity() {
        DynamicObject bill = InspectTestData.bill(2);
        DynamicObject mat = mat(bill);
        assertTrue(InspectServiceHelper.createSample(bill, 0));
        // Raising the sample quantity to 3 lets the next call add just one row, and the call after
        // that has nothing to add and returns false.
        mat.set("rinsqty", 3);
        assertTrue(InspectServiceHelper.createSample(bill, 0));
        assertFalse(InspectServiceHelper.createSample(bill, 0));
        DynamicObjectCollection samps = rows(mat, "subsampleresentity");
        assertEquals(3, samps.size());
        // The label of the third row ends in its position, 3.
        assertEquals("样本3", samps.get(2).getString("samplenum"));
        // Ids must be positive and distinct because measure rows find their sample by id.
        assertTrue(samp(mat, 0) > 0 && samp(mat, 0) != samp(mat, 1) && samp(mat, 1) != samp(mat, 2));
    }

    @Test
    public void refreshSampAndInspJudgesSamplesItemsAndLot() {
        DynamicObject bill = measuredBill();
        DynamicObject mat = mat(bill);
        DynamicObjectCollection samps = rows(mat, "subsampleresentity");
        // Sample 0 has two Y rows and is Y; sample 1 has one N among its two and is N, and its
        // sampckval is 2, the number of its measured rows.
        assertEquals("Y", samps.get(0).getString("sampleres"));
        assertEquals("N", samps.get(1).getString("sampleres"));
        assertQty(2, samps.get(1).getBigDecimal("sampckval"));
        DynamicObject u1 = rows(mat, "inspsubentity").get(0);
        // For u1, one qualified and one unqualified sample out of 2 chosen; with the accept number
        // 0 set by the bill, one failure gives N.
        assertQty(1, u1.getBigDecimal("projqualifiyqty"));
        assertQty(1, u1.getBigDecimal("projunqualifiyqty"));
        assertQty(2, u1.getBigDecimal("choosesampqty"));
        assertEquals("N", u1.getString("projckresult"));
        assertEquals("Y", rows(mat, "inspsubentity").get(1).getString("projckresult"));
        // One good and one bad sample give the lot result C; basesampqlyqty is the qualified count
        // in base units, 1 BOX times 10 = 10 PCS.
        assertQty(1, mat.getBigDecimal("sampqualqty"));
        assertQty(1, mat.getBigDecimal("samunqualqty"));
        assertEquals("C", mat.getString("samplingresult"));
        assertQty(10, mat.getBigDecimal("basesampqlyqty"));

        // Row 2 is the u1 value of sample 1, the only N; turning it to Y makes every sample pass,
        // so the lot result becomes B and the base quantity 2 × 10 = 20. The same samps and u1
        // objects are read again, so the refresh is expected to update the existing rows in place.
        rows(mat, "submeasuredvalentity").get(2).set("measuredval_judge", "Y");
        InspectServiceHelper.refreshSampAndInsp(mat, true);
        assertEquals("Y", samps.get(1).getString("sampleres"));
        assertEquals("Y", u1.getString("projckresult"));
        assertEquals("B", mat.getString("samplingresult"));
        assertQty(20, mat.getBigDecimal("basesampqlyqty"));
    }

    @Test
    public void itemIsNOnlyOverItsAcceptNumber() {
        DynamicObject bill = measuredBill();
        DynamicObject mat = mat(bill);
        DynamicObject u1 = rows(mat, "inspsubentity").get(0);
        // With accept number 1, u1's single unqualified sample is within the limit and the item
        // turns Y; row 0 is u1 of sample 0, and failing it makes two unqualified samples, one over
        // the limit.
        u1.set("projacceptqty", 1);
        InspectServiceHelper.refreshSampAndInsp(mat, false);
        assertEquals("Y", u1.getString("projckresult"));
        rows(mat, "submeasuredvalentity").get(0).set("measuredval_judge", "N");
        InspectServiceHelper.refreshSampAndInsp(mat, false);
        assertEquals("N", u1.getString("projckresult"));
    }

    @Test
    public void deleteSubMeasuresLeavesSamplesWithFewerRowsThanItemsBlank() {
        DynamicObject bill = measuredBill();
        DynamicObject mat = mat(bill);
        // The assertions show the two u2 rows going: four measure rows drop to two and u2 counts
        // no chosen samples. Sample 0, left with one row for two items, gets a blank result and a
        // check count of 1, while sample 1 keeps its N from u1.
        InspectServiceHelper.deleteSubMeasures(bill, 0, 1);
        assertEquals(2, rows(mat, "submeasuredvalentity").size());
        DynamicObjectCollection samps = rows(mat, "subsampleresentity");
        assertEquals("", samps.get(0).getString("sampleres"));
        assertEquals("N", samps.get(1).getString("sampleres"));
        assertQty(1, samps.get(0).getBigDecimal("sampckval"));
        assertQty(0, rows(mat, "inspsubentity").get(1).getBigDecimal("choosesampqty"));
    }

    @Test
    public void rinsQtyPropChangeClearsDetailsBelowTheSampleCount() {
        DynamicObject bill = measuredBill();
        DynamicObject mat = mat(bill);
        // A new quantity of 2 equals the current sample count and keeps the rows; 1 drops below it
        // and clears the samples, the measure rows and the item results, with projckresult back to
        // null and projckvalstr empty.
        InspectServiceHelper.rinsQtyPropChange(bill, BigDecimal.valueOf(2), 0);
        assertEquals(2, rows(mat, "subsampleresentity").size());
        InspectServiceHelper.rinsQtyPropChange(bill, BigDecimal.ONE, 0);
        assertTrue(rows(mat, "subsampleresentity").isEmpty());
        assertTrue(rows(mat, "submeasuredvalentity").isEmpty());
        DynamicObject u1 = rows(mat, "inspsubentity").get(0);
        assertNull(u1.get("projckresult"));
        assertEquals("", u1.getString("projckvalstr"));
    }

    @Test
    public void updateSampQtyFromSchemeRefusesALowerQuantityWhileAMeasureHoldsAValue() {
        DynamicObject bill = InspectTestData.bill(0);
        DynamicObject mat = mat(bill);
        // Lot quantity 50 falls in the 11 to 100 band; the bill's unit is BOX, so u1 gets 5
        // samples and accept 1 from the row with unit 0, not 8 and 2 from the PCS row.
        mat.set("materialqty", 50);
        DynamicObject u1 = rows(mat, "inspsubentity").get(0);
        u1.set("projsamp", InspectTestData.SCHEME);
        InspectServiceHelper.updateSampAndProjSampQtyCommon(0, bill, BigDecimal.ZERO, false);
        assertQty(5, u1.getBigDecimal("projsampqty"));
        assertQty(1, u1.getBigDecimal("projacceptqty"));
        // u2 has no scheme, so its sample quantity of 2 from the bill is reset to 0, while rinsqty
        // becomes u1's 5.
        assertQty(0, rows(mat, "inspsubentity").get(1).getBigDecimal("projsampqty"));
        assertQty(5, mat.getBigDecimal("rinsqty"));

        InspectServiceHelper.createSample(bill, 0);
        // A measured value of 1 with no judgement still counts as a value and blocks lowering the
        // sample quantity.
        DynamicObject value = measure(mat, samp(mat, 0), "u1", "1", "");
        // Lot quantity 3 lands in the 1 to 10 band; u1 is expected to get 3, the lot size, rather
        // than that row's 5, but rinsqty stays 5 while the measured value exists.
        mat.set("materialqty", 3);
        InspectServiceHelper.updateSampAndProjSampQtyCommon(0, bill, BigDecimal.ZERO, false);
        assertQty(3, u1.getBigDecimal("projsampqty"));
        assertQty(5, mat.getBigDecimal("rinsqty"));
        // Once the value is emptied, the same call lowers rinsqty to 3 and removes the sample
        // rows.
        value.set("measuredval_rat", "");
        InspectServiceHelper.updateSampAndProjSampQtyCommon(0, bill, BigDecimal.ZERO, false);
        assertQty(3, mat.getBigDecimal("rinsqty"));
        assertTrue(rows(mat, "subsampleresentity").isEmpty());

        // With the scheme on the material row and unit PCS, lot 50 matches the PCS row, so the
        // row-level sample quantity is 8.
        mat.set("sampscheme", InspectTestData.SCHEME);
        mat.set("materialqty", 50);
        mat.set("unitfield", InspectTestData.PCS);
        assertQty(8, InspectServiceHelper.getSampInfoByMatRow(bill, 0).getRinsQty());
    }

    @Test
    public void dealSpecValueFormatsOnlyQuantitativeValues() {
        DynamicObject item = rows(mat(InspectTestData.bill(0)), "inspsubentity").get(0);
        // Type A values lose trailing zeros, 1.2500 to 1.25; type B values are left as typed.
        item.set("normtype", "A");
        item.set("specvalue", "1.2500");
        InspectServiceHelper.dealSpecValue(item, "specvalue");
        assertEquals("1.25", item.getString("specvalue"));
        item.set("normtype", "B");
        item.set("specvalue", "1.2500");
        InspectServiceHelper.dealSpecValue(item, "specvalue");
        assertEquals("1.2500", item.getString("specvalue"));
    }

    /**
     * Builds a model whose limits 4 and 6 serve the interval signs and whose spec value serves =
     * and ≠, and returns the judgement as Y, N or empty.
     */
    private static String judge(String sign, String normType, String spec, String measured) {
        CheckProjectCaleModel model = new CheckProjectCaleModel();
        model.setSpecValue(spec);
        model.setDownValue(new BigDecimal("4"));
        model.setTopValue(new BigDecimal("6"));
        model.setMeasuredValue(measured);
        return InspectServiceHelper.judgmentResultMain(sign, normType, model);
    }

    @Test
    public void judgmentResultMainJudgesEachSignAtItsBounds() {
        // Type A compares as numbers, so 5 equals 5.00; an empty measured value gives an empty
        // result, not N.
        assertEquals("Y", judge("=", "A", "5", "5.00"));
        assertEquals("N", judge("=", "A", "5", "5.01"));
        assertEquals("", judge("=", "A", "5", ""));
        assertEquals("Y", judge("≠", "A", "5", "5.01"));
        // Type B compares text exactly, so OK and ok differ and ≠ gives Y.
        assertEquals("Y", judge("=", "B", "OK", "OK"));
        assertEquals("Y", judge("≠", "B", "OK", "ok"));
        // Square brackets include a bound and round ones exclude it: [ ) takes 4 but not 6, ( ]
        // the reverse, [ ] takes both and rejects 3.99, and ( ) rejects both and takes 5.
        assertEquals("YN", judge("[ )", "A", "", "4") + judge("[ )", "A", "", "6"));
        assertEquals("NY", judge("( ]", "A", "", "4") + judge("( ]", "A", "", "6"));
        assertEquals("YYN", judge("[ ]", "A", "", "4") + judge("[ ]", "A", "", "6") + judge("[ ]", "A", "", "3.99"));
        assertEquals("NNY", judge("( )", "A", "", "4") + judge("( )", "A", "", "6") + judge("( )", "A", "", "5"));
        // An interval sign on type B, and a sign such as > that the judge does not handle, both
        // give an empty result.
        assertEquals("", judge("[ )", "B", "", "5"));
        assertEquals("", judge(">", "A", "", "5"));
    }
}
