/*
 * Drives the three push-down conversion plug-ins through one platform event at a time (row
 * condition, draw filter, source data, field mapping and after convert) and checks what each
 * leaves in the event arguments or on the bills. A class-level setup stores the shared orgs, org
 * relations, business types and material inspection info once. Each test then stores its own
 * bills, with ids drawn from a static counter so they never reuse an id already stored. A plug-in
 * is first given its source entity, target entity and operation type, and only then is an event
 * fired, because the expected results depend on all three. Tests that rely on the login org set it
 * on the request context beforehand.
 */
package kd.qmc.qcbd.business.commonmodel.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The three push-down plug-ins run event by event as the platform runs them, with the selected rows, source
 * rows and target bills of the platform's part built here.
 */
public class ConvertPlugInTest {

    /**
     * Entity keys of the apply bill, the inspection bill and the joint-inspection bill. Push runs
     * from apply to inspection or to joint inspection, and from the bad-deal bill to apply.
     */
    private static final String APPLY = "qcp_inspecapplypbill";
    private static final String INSPECT = "qcnp_invbalinspec";
    private static final String JOIN = "qcp_joininspbill";

    /**
     * Apply orgs A1..A4 (A4 related to Q2 first, then Q1), inspection orgs Q1, Q2, Q3 (Q3 has no relation),
     * login orgs L1 (functions 01,06) and L2 (01, related to Q2).
     */
    private static final long A1 = 6_000_011L, A2 = 6_000_012L, A3 = 6_000_013L, A4 = 6_000_014L;
    private static final long Q1 = 6_000_021L, Q2 = 6_000_022L, Q3 = 6_000_023L;
    private static final long L1 = 6_000_031L, L2 = 6_000_032L;
    /**
     * Two business types; BT2 only appears as the non-matching type in the apply draw-filter test.
     */
    private static final long BT1 = 6_000_041L, BT2 = 6_000_042L;
    /** Material with inspection info for A1; with info for A2 only; with disabled info for A1. */
    private static final long M_OK = 6_000_051L, M_OTHER = 6_000_052L, M_OFF = 6_000_053L;

    /**
     * Counter for every id not fixed above (relations, info rows, bills, schemes, links). It
     * starts above all the fixed ids, so the two ranges never overlap.
     */
    private static long nextId = 6_000_500L;

    /**
     * Runs once before all tests, so every test shares these records. Tests only add records and
     * never delete any, which is why their ids must come from the shared counter.
     */
    @BeforeClass
    public static void baseData() {
        List<DynamicObject> data = new ArrayList<>();
        for (long org : new long[]{A1, A2, A3, A4, Q1, Q2, Q3, L2}) {
            data.add(org(org, "01"));
        }
        // L1 alone has function 06 as well as 01; the join source-data test expects L1 to be taken
        // as inspection org and L2 not.
        data.add(org(L1, "01,06"));
        data.add(relation(A1, Q1));
        data.add(relation(A2, Q2));
        data.add(relation(L2, Q2));
        // A4's relation to Q2 is stored before its relation to Q1 and so gets the lower counter
        // id. The draw-filter test expects A4's bill to be left out for Q1, so only an apply org's
        // first related inspection org counts.
        data.add(relation(A4, Q2));
        data.add(relation(A4, Q1));
        for (long biztype : new long[]{BT1, BT2}) {
            DynamicObject type = newObject("bd_biztype", biztype);
            type.set("number", "bt" + biztype);
            data.add(type);
        }
        // For a bill of A1 only M_OK passes the material filter: M_OTHER's info belongs to A2, and
        // M_OFF's info is disabled.
        data.add(matInfo(M_OK, A1, true));
        data.add(matInfo(M_OTHER, A2, true));
        data.add(matInfo(M_OFF, A1, false));
        // The materials themselves were already saved one by one inside matInfo; this call stores
        // the orgs, relations, types and info rows.
        SaveServiceHelper.save(data.toArray(new DynamicObject[0]));
    }

    /**
     * Builds an unsaved object with its id set explicitly, so tests can refer to records by known
     * ids.
     */
    private static DynamicObject newObject(String entity, long id) {
        DynamicObject object = new DynamicObject(MetadataServiceHelper.getDataEntityType(entity));
        object.set("id", id);
        return object;
    }

    private static DynamicObject org(long id, String functions) {
        DynamicObject org = newObject("bos_org", id);
        org.set("orgfunctions", functions);
        return org;
    }

    /**
     * Relation from an org's view 01 to another org's view 06. The id is taken from the counter,
     * so call order decides which of an org's relations has the lower id.
     */
    private static DynamicObject relation(long from, long to) {
        DynamicObject relation = newObject("bos_org_relation", nextId++);
        relation.set("fromorg", from);
        relation.set("fromview", "01");
        relation.set("toorg", to);
        relation.set("toview", "06");
        return relation;
    }

    /**
     * Saves the material at once and returns only the unsaved inspection-info row, which the
     * caller saves together with the other base data.
     */
    private static DynamicObject matInfo(long material, long org, boolean enable) {
        DynamicObject material0 = newObject("bd_material", material);
        material0.set("name", "mat" + material);
        SaveServiceHelper.save(new DynamicObject[]{material0});
        DynamicObject info = newObject("qcbd_matinspectinfo", nextId++);
        info.set("material", material);
        info.set("org", org);
        info.set("enable", enable);
        return info;
    }

    /** A stored source bill of the entity, with one material row per material. */
    private static long storeBill(String entity, long biztype, long org, long inspecOrg, long... materials) {
        DynamicObject bill = newObject(entity, nextId++);
        bill.set("biztype", biztype);
        bill.set("org", org);
        // An inspecOrg of 0 leaves the field unset; the draw-filter tests need bills that have no
        // inspection org of their own.
        if (inspecOrg > 0L) {
            bill.set("inspecorg", inspecOrg);
        }
        // One material row per material passed; with none, the bill has no material rows.
        for (long material : materials) {
            bill.getDynamicObjectCollection("materialentry").addNew().set("materielid", material);
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill.getLong("id");
    }

    /**
     * Sets the source type, target type and operation type before an event is fired. The
     * draw-filter tests show the result depends on the operation type: BeforeDraw yields a filter,
     * while Push yields none.
     */
    private static <T extends AbstractConvertPlugIn> T plugin(T plugin, String src, String tgt, ConvertOpType opType) {
        plugin.setSrcMainType(MetadataServiceHelper.getDataEntityType(src));
        plugin.setTgtMainType(MetadataServiceHelper.getDataEntityType(tgt));
        plugin.setOpType(opType);
        return plugin;
    }

    /**
     * One selected row per id passed, each with the given bill status, then
     * beforeBuildRowCondition is fired. Passing the same id twice gives two rows for one bill.
     */
    private static BeforeBuildRowConditionEventArgs rowCondition(AbstractConvertPlugIn plugin, String status, long... billIds) {
        List<ListSelectedRow> rows = new ArrayList<>();
        for (long billId : billIds) {
            ListSelectedRow row = new ListSelectedRow(billId);
            row.setBillStatus(status);
            rows.add(row);
        }
        BeforeBuildRowConditionEventArgs e = new BeforeBuildRowConditionEventArgs(rows);
        plugin.beforeBuildRowCondition(e);
        return e;
    }

    /**
     * Expects exactly one custom filter, materielid.id in {M_OK}, together with the matching
     * expression text and a description containing the fixed text. This is the result for a bill
     * of org A1.
     */
    private static void assertMaterialFilter(BeforeBuildRowConditionEventArgs e) {
        assertEquals(1, e.getCustQFilters().size());
        QFilter filter = e.getCustQFilters().get(0);
        assertEquals("materielid.id in", filter.getProperty() + " " + filter.getCP());
        // The filter value holds the ids as strings, hence String.valueOf.
        assertEquals(Collections.singleton(String.valueOf(M_OK)), filter.getValue());
        assertEquals(" materielid.id in (" + M_OK + ")", e.getCustFilterExpression());
        assertTrue(e.getCustFilterDesc().contains("物料质检信息"));
    }

    /** The ids among the given bills that the filter lets through. */
    private static Set<Long> matching(String entity, QFilter filter, long... billIds) {
        // The id restriction keeps bills stored by other tests out of the result, so the set holds
        // only the listed bills that pass the filter.
        List<Long> ids = new ArrayList<>();
        for (long billId : billIds) {
            ids.add(billId);
        }
        Set<Long> result = new HashSet<>();
        for (DynamicObject bill : BusinessDataServiceHelper.load(entity, "id", new QFilter[]{filter, new QFilter("id", "in", ids)})) {
            result.add(bill.getLong("id"));
        }
        return result;
    }

    /**
     * The property map supplies the apply bill's inspecorg and org properties under those keys.
     * Rows are changed in place, and callers check them after the call.
     */
    private static AfterGetSourceDataEventArgs sourceData(AbstractConvertPlugIn plugin, List<DynamicObject> rows) {
        MainEntityType type = MetadataServiceHelper.getDataEntityType(APPLY);
        Map<String, DynamicProperty> props = new HashMap<>();
        props.put("inspecorg", type.getProperty("inspecorg"));
        props.put("org", type.getProperty("org"));
        AfterGetSourceDataEventArgs e = new AfterGetSourceDataEventArgs(rows, props);
        plugin.afterGetSourceData(e);
        return e;
    }

    /**
     * Unsaved apply-bill row; an inspecOrg of 0 is stored as is, and the tests treat it as having
     * no inspection org.
     */
    private static DynamicObject sourceRow(long org, long inspecOrg) {
        DynamicObject row = new DynamicObject(MetadataServiceHelper.getDataEntityType(APPLY));
        row.set("org", org);
        row.set("inspecorg", inspecOrg);
        return row;
    }

    /**
     * Bill of A1 carrying all three materials; only M_OK has enabled info for A1.
     */
    @Test
    public void inspectRowConditionKeepsOnlyPassingMaterials() {
        long bill = storeBill(APPLY, BT1, A1, 0L, M_OK, M_OTHER, M_OFF);
        assertMaterialFilter(rowCondition(plugin(new InSpecCommonbotp(), APPLY, INSPECT, ConvertOpType.Push), "C", bill));
    }

    /**
     * Status A rows are unaudited. Both plug-ins are expected to add the single billstatus = C
     * filter even though the bill is selected twice.
     */
    @Test
    public void unauditedRowsAddTheStatusFilterOnce() {
        long bill = storeBill(APPLY, BT1, A1, 0L, M_OK);
        for (AbstractConvertPlugIn plugin : Arrays.asList(new InSpecCommonbotp(), new JoinInspecCommonBotp())) {
            BeforeBuildRowConditionEventArgs e = rowCondition(plugin(plugin, APPLY, INSPECT, ConvertOpType.Push), "A", bill, bill);
            assertEquals(1, e.getCustQFilters().size());
            assertEquals("(billstatus = C)", e.getCustQFilters().get(0).toString());
            assertEquals(" billstatus ='C' ", e.getCustFilterExpression());
            assertEquals("单据未审核，无法下推。", e.getCustFilterDesc());
        }
    }

    /**
     * Target inspection org Q1. own passes through its inspecorg Q1 even though its apply org is
     * A2. byApplyOrg has no inspection org, and A1's relation leads to Q1. otherApplyOrg's A2
     * leads to Q2. otherInspOrg names Q2 although A1 leads to Q1. notFirstInspOrg's A4 relates to
     * Q2 first.
     */
    @Test
    public void inspectDrawFilterTakesInspectionOrgOrItsApplyOrgs() {
        long own = storeBill(APPLY, BT1, A2, Q1);
        long byApplyOrg = storeBill(APPLY, BT1, A1, 0L);
        long otherApplyOrg = storeBill(APPLY, BT1, A2, 0L);
        long otherInspOrg = storeBill(APPLY, BT1, A1, Q2);
        long notFirstInspOrg = storeBill(APPLY, BT1, A4, 0L);
        DynamicObject target = newObject(INSPECT, 0L);
        target.set("org", Q1);
        target.set("biztype", BT1);
        AfterBuildDrawFilterEventArgs e = new AfterBuildDrawFilterEventArgs(target);
        plugin(new InSpecCommonbotp(), APPLY, INSPECT, ConvertOpType.BeforeDraw).afterBuildDrawFilter(e);
        assertEquals(new HashSet<>(Arrays.asList(own, byApplyOrg)), matching(APPLY, e.getPlugFilter(), own, byApplyOrg, otherApplyOrg, otherInspOrg, notFirstInspOrg));
    }

    /**
     * Then the same target under Push: no draw filter is set at all.
     */
    @Test
    public void inspectDrawFilterRules() {
        DynamicObject target = newObject(INSPECT, 0L);
        target.set("org", Q3);
        target.set("biztype", BT1);
        AfterBuildDrawFilterEventArgs e = new AfterBuildDrawFilterEventArgs(target);
        plugin(new InSpecCommonbotp(), APPLY, INSPECT, ConvertOpType.BeforeDraw).afterBuildDrawFilter(e);
        // No apply org uses Q3: the filter is the inspection-org match alone.
        assertEquals("(inspecorg = " + Q3 + ")", e.getPlugFilter().toString());
        e = new AfterBuildDrawFilterEventArgs(target);
        plugin(new InSpecCommonbotp(), APPLY, INSPECT, ConvertOpType.Push).afterBuildDrawFilter(e);
        assertNull(e.getPlugFilter());
    }

    /**
     * Login org L2 relates to Q2. A3 has no relation of its own, so the second row can only get Q2
     * through the login org.
     */
    @Test
    public void inspectSourceRowsGetADefaultInspectionOrg() {
        RequestContext.get().setOrgId(L2);
        List<DynamicObject> rows = Arrays.asList(sourceRow(A1, 0L), sourceRow(A3, 0L), sourceRow(A2, Q3));
        sourceData(plugin(new InSpecCommonbotp(), APPLY, INSPECT, ConvertOpType.Push), rows);
        // From the row's org, from the login org, and the row's own one kept.
        assertEquals(Q1, rows.get(0).getLong("inspecorg"));
        assertEquals(Q2, rows.get(1).getLong("inspecorg"));
        assertEquals(Q3, rows.get(2).getLong("inspecorg"));
    }

    /**
     * Two join bills record pushes from the same apply row and standard entry. Only the audited
     * one (status C, result Y) is expected to be copied, and only into items flagged as joint
     * inspection whose stdentryid matches.
     */
    @Test
    public void inspectAfterConvertCopiesAuditedJoinInspectResults() {
        long applyId = nextId++;
        long applyEntryId = nextId++;
        long stdEntryId = nextId++;
        long audited = storeJoinBill(applyId, applyEntryId, stdEntryId, "C", "Y");
        storeJoinBill(applyId, applyEntryId, stdEntryId, "A", "N");
        DynamicObject inspect = newObject(INSPECT, 0L);
        DynamicObject matRow = inspect.getDynamicObjectCollection("matintoentity").addNew();
        matRow.set("srcbillid", applyId);
        matRow.set("srcbillentryid", applyEntryId);
        DynamicObject joined = inspItem(matRow, stdEntryId, true);
        DynamicObject notJoined = inspItem(matRow, stdEntryId, false);
        // A fresh stdentryid that no join item carries, so nothing is copied into it.
        DynamicObject otherStd = inspItem(matRow, nextId++, true);
        ExtendedDataEntitySet targets = new ExtendedDataEntitySet();
        targets.add(INSPECT, new ExtendedDataEntity(inspect));
        plugin(new InSpecCommonbotp(), APPLY, INSPECT, ConvertOpType.Push).afterConvert(new AfterConvertEventArgs(targets));
        // The single item of the audited bill: the copied item must reference its id in
        // srcitementryid.
        DynamicObject joinItem = BusinessDataServiceHelper.loadSingle(audited, JOIN).getDynamicObjectCollection("matintoentity")
                .get(0).getDynamicObjectCollection("inspsubentity").get(0);
        assertEquals("Y", joined.getString("projckresult"));
        assertEquals("3/3", joined.getString("projckvalstr"));
        assertEquals(0, new BigDecimal(3).compareTo(joined.getBigDecimal("projqualifiyqty")));
        assertEquals(joinItem.getLong("id"), joined.getLong("srcitementryid"));
        assertEquals("", notJoined.getString("projckresult"));
        assertEquals("", otherStd.getString("projckresult"));
    }

    /**
     * Stores a join bill with one material row pointing at the apply row and one item for the
     * standard entry carrying result, value text and qualified quantity 3. It also stores a
     * botp_bfrecord row that records a push from the apply bill to this bill.
     */
    private static long storeJoinBill(long applyId, long applyEntryId, long stdEntryId, String status, String result) {
        DynamicObject bill = newObject(JOIN, nextId++);
        bill.set("billstatus", status);
        DynamicObject matRow = bill.getDynamicObjectCollection("matintoentity").addNew();
        matRow.set("srcbillid", applyId);
        matRow.set("srcbillentryid", applyEntryId);
        DynamicObject item = matRow.getDynamicObjectCollection("inspsubentity").addNew();
        item.set("stdentryid", stdEntryId);
        item.set("projckresult", result);
        item.set("projckvalstr", "3/3");
        item.set("projqualifiyqty", 3);
        DynamicObject link = newObject("botp_bfrecord", nextId++);
        link.set("srcentity", APPLY);
        link.set("srcbillid", applyId);
        link.set("tgtentity", JOIN);
        link.set("tgtbillid", bill.getLong("id"));
        SaveServiceHelper.save(new DynamicObject[]{bill, link});
        return bill.getLong("id");
    }

    /**
     * Adds an item under the inspection bill's material row. The copy test expects results only on
     * items whose isjoininspect is true.
     */
    private static DynamicObject inspItem(DynamicObject matRow, long stdEntryId, boolean joinInspect) {
        DynamicObject item = matRow.getDynamicObjectCollection("inspsubentity").addNew();
        item.set("stdentryid", stdEntryId);
        item.set("isjoininspect", joinInspect);
        return item;
    }

    /**
     * Same material filter, pushing from the bad-deal bill to the apply bill; M_OFF is kept out by
     * its disabled info.
     */
    @Test
    public void applyRowConditionKeepsOnlyPassingMaterials() {
        long bill = storeBill("qcnp_invbalbaddeal", BT1, A1, 0L, M_OK, M_OFF);
        assertMaterialFilter(rowCondition(plugin(new InspecApplyCommonBotp(), "qcnp_invbalbaddeal", APPLY, ConvertOpType.Push), "C", bill));
    }

    /**
     * Target apply bill has biztype BT1 and inspecorg A1. Only the bad-deal bill with org A1 and
     * type BT1 passes, so the source org is matched against the target's inspection org.
     */
    @Test
    public void applyDrawFilterTakesBizTypeAndInspectionOrg() {
        long same = storeBill("qcnp_invbalbaddeal", BT1, A1, 0L);
        long otherOrg = storeBill("qcnp_invbalbaddeal", BT1, A2, 0L);
        long otherType = storeBill("qcnp_invbalbaddeal", BT2, A1, 0L);
        DynamicObject target = newObject(APPLY, 0L);
        target.set("biztype", BT1);
        target.set("inspecorg", A1);
        AfterBuildDrawFilterEventArgs e = new AfterBuildDrawFilterEventArgs(target);
        plugin(new InspecApplyCommonBotp(), "qcnp_invbalbaddeal", APPLY, ConvertOpType.BeforeDraw).afterBuildDrawFilter(e);
        assertEquals(Collections.singleton(same), matching("qcnp_invbalbaddeal", e.getPlugFilter(), same, otherOrg, otherType));
    }

    /**
     * L1 has function 06 and replaces the row's Q1. With L2, which lacks 06, the same row's
     * inspecorg ends up empty rather than keeping L1.
     */
    @Test
    public void joinSourceRowsTakeTheLoginOrgOnlyWithQualityFunction() {
        List<DynamicObject> rows = Collections.singletonList(sourceRow(A1, Q1));
        RequestContext.get().setOrgId(L1);
        sourceData(plugin(new JoinInspecCommonBotp(), APPLY, JOIN, ConvertOpType.Push), rows);
        assertEquals(L1, rows.get(0).getLong("inspecorg"));
        RequestContext.get().setOrgId(L2);
        sourceData(plugin(new JoinInspecCommonBotp(), APPLY, JOIN, ConvertOpType.Push), rows);
        assertNull(rows.get(0).getDynamicObject("inspecorg"));
    }

    /**
     * Login org L1 is expected to become the bill's org. The material row's lot of 6 falls within
     * the schemes' 1 to 100 range, and its rinsqty is expected to become 6. The row with no items
     * keeps its rinsqty of 7.
     */
    @Test
    public void joinFieldMappingSetsOrgAndItemSampleQuantities() {
        RequestContext.get().setOrgId(L1);
        DynamicObject rule = newObject("qcbd_transactype", nextId++);
        rule.set("sampnumrule", "A");
        SaveServiceHelper.save(new DynamicObject[]{rule});
        // Schemes of sample size 8 and 5; the null leaves the third item without a scheme.
        Long[] schemes = {scheme(8), scheme(5), null};
        DynamicObject bill = newObject(JOIN, 0L);
        // Points the bill at the stored rule whose sampnumrule is A.
        bill.set("transactype", rule.getLong("id"));
        DynamicObject matRow = bill.getDynamicObjectCollection("matintoentity").addNew();
        matRow.set("materialqty", 6);
        DynamicObject[] items = new DynamicObject[3];
        for (int i = 0; i < items.length; i++) {
            items[i] = matRow.getDynamicObjectCollection("inspsubentity").addNew();
            items[i].set("projsamp", schemes[i]);
            items[i].set("projsampqty", 2);
        }
        DynamicObject noItems = bill.getDynamicObjectCollection("matintoentity").addNew();
        noItems.set("rinsqty", 7);
        ExtendedDataEntitySet targets = new ExtendedDataEntitySet();
        targets.add(JOIN, new ExtendedDataEntity(bill));
        plugin(new JoinInspecCommonBotp(), APPLY, JOIN, ConvertOpType.Push).afterFieldMapping(new AfterFieldMappingEventArgs(targets));
        assertEquals(L1, bill.getLong("org"));
        // Scheme sizes 8 (capped at the lot of 6 by rule A) and 5; the row without a scheme keeps 2.
        assertEquals(0, new BigDecimal(6).compareTo(items[0].getBigDecimal("projsampqty")));
        assertEquals(0, BigDecimal.ONE.compareTo(items[0].getBigDecimal("projacceptqty")));
        assertEquals(0, new BigDecimal(5).compareTo(items[1].getBigDecimal("projsampqty")));
        assertEquals(0, new BigDecimal(2).compareTo(items[2].getBigDecimal("projsampqty")));
        assertEquals(0, new BigDecimal(6).compareTo(matRow.getBigDecimal("rinsqty")));
        assertEquals(0, new BigDecimal(7).compareTo(noItems.getBigDecimal("rinsqty")));
    }

    /** Stores a sampling scheme with one row for lots of 1 to 100 (the given sample size, accept 1); returns its id. */
    private static long scheme(int sampQty) {
        // A single lot range from 1 to 100, which covers the lot of 6 used by the field-mapping
        // test; acceptqty 1 is what shows up as projacceptqty.
        DynamicObject scheme = newObject("qcbd_sampscheme", nextId++);
        DynamicObject row = scheme.getDynamicObjectCollection("entryentity").addNew();
        row.set("lotqtyfrom", 1);
        row.set("lotqtyto", 100);
        row.set("sampqty", sampQty);
        row.set("acceptqty", 1);
        SaveServiceHelper.save(new DynamicObject[]{scheme});
        return scheme.getLong("id");
    }
}
