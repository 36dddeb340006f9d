/*
 * Keeps inventory inspection plans and inventory inspection records in step when inventory balance
 * inspection bills (qcnp_invbalinspec) or bad-deal bills (qcnp_invbalbaddeal) are audited or
 * unaudited, and also holds helpers for inventory inspection schemes. In updateInspPlanInfo,
 * source bill ids flow from the operation JSON to bill rows, then through qcbd_insobj_other
 * records back to plan material rows, whose subentry quantities are raised or lowered before the
 * plans are saved. An extension proxy can add fields to the plan load and adjust the plans just
 * before that save. updateInvIncheck flips the incheck flag on qcnp_invinsp_info records and on
 * the t_qcnp_appinsentry table. The other public methods delete middle-table data, open the plan
 * list, load schemes, write a scheme execution log and run a permission precheck. All methods are
 * static, and the only shared fields are constants and the logger.
 */
package kd.qmc.qcbd.business.commonmodel.helper.invhelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.qmc.qcbd.business.commonmodel.custom.ext.IUpdateInspPlanExt;
import kd.qmc.qcbd.business.commonmodel.custom.ext.UpdateInspPlanExt;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;
import kd.qmc.qcbd.common.util.StringQMCUtil;

/**
 * 描述：库存检服务类
 */
public class InventoryInspHelper {

    private static final Log logger = LogFactory.getLog(InventoryInspHelper.class);

    /**
     * Entity number of the check-object records read by getCheckObjInfo; each record's srcbillid
     * and srcentryid point back to a plan and its material row.
     */
    private static final String QCBD_INSOBJ_OTHER = "qcbd_insobj_other";
    /**
     * Bad-deal rows whose newhandmode id equals this fixed id are skipped by setBadDealRowInfo, so
     * they leave the plan unchanged.
     */
    public static final Long PICK = 1452922898665748480L;
    /**
     * Subentry inspresult codes: rows with A are matched or created by setInspectRowInfo, and rows
     * with B by setBadDealRowInfo.
     */
    public static final String QUALIFY = "A";
    public static final String UNQUALIFY = "B";

    /**
     * 更新检验方案检验记录
     * @param srcObjArray 单据数据
     * @param entity 实体
     */
    public static void updateInspPlanInfo(JSONArray srcObjArray, String entity) {
        // Any other entity makes the whole update a silent no-op.
        if (!StringQMCUtil.inside(entity, new String[]{"qcnp_invbalinspec", "qcnp_invbalbaddeal"})) {
            return;
        }
        // 获取到库存检单据数据id
        Set<Object> srcBillIds = getSrcBillIds(srcObjArray, entity);
        // Empty when no element of srcObjArray has a metaKey equal to entity.
        if (srcBillIds.isEmpty()) {
            // 没有源单据数据时直接返回
            return;
        }
        // 获取到库存检单的行数据
        DynamicObjectCollection billRowInfos = getBillRowInfos(srcBillIds, entity);
        // 获取下游动态表单，构建map获取关联检验项目组业务对象Id
        Map<Long, List<DynamicObject>> inspObjInfoMap = getCheckObjInfo(srcBillIds, billRowInfos);
        // Empty when no check-object record both matches a row's chkobjid and points back to one
        // of the source bills, so there is nothing to load or save.
        if (inspObjInfoMap.isEmpty()) {
            return;
        }
        // The default implementation is wrapped with any extensions registered under this key, and
        // both callAfter calls below go through this one proxy.
        IUpdateInspPlanExt defaultPlugin = new UpdateInspPlanExt();
        PluginProxy<IUpdateInspPlanExt> pluginProxy = PluginProxy
                .create(defaultPlugin, IUpdateInspPlanExt.class, "QMC_QCBD_UPDATE_INSPPLAN_EXT", null);
        // Extensions fill this list so the fields they later change in beforeSaveBills are part of
        // the plan load.
        List<String> appendFields = new LinkedList<>();
        pluginProxy.callAfter(ext -> {
            ext.appendInspPlanQueryFields(appendFields);
            return null;
        });
        // 查询出关联的检验方案的明细数据
        Map<Long, DynamicObject> inspPlanInfoMap = getInspPlanInfo(inspObjInfoMap, appendFields.toArray(new String[0]));
        // The operation is read only from the first element, so all elements are assumed to carry
        // the same one; the array is non-empty here because srcBillIds was not empty.
        String operate = srcObjArray.getJSONObject(0).getString("operate");
        // Rows whose chkobjid has no check-object record are skipped, and only the first record of
        // each group is used.
        for (DynamicObject billRow : billRowInfos) {
            Long checkObjId = billRow.getLong("chkobjid");
            if (!inspObjInfoMap.containsKey(checkObjId)) {
                continue;
            }
            DynamicObject inspObj = inspObjInfoMap.get(checkObjId).get(0);
            // Plans are changed in place inside inspPlanInfoMap, so several bill rows that point
            // to the same plan add up on one object, which is saved once below.
            setInspInfo(inspObj, inspPlanInfoMap, billRow, entity, operate);
        }
        pluginProxy.callAfter(ext -> {
            ext.beforeSaveBills(srcObjArray, entity, inspPlanInfoMap);
            return null;
        });
        // 保存连接的质检检验计划中的单据
        SaveServiceHelper.save(inspPlanInfoMap.values().toArray(new DynamicObject[0]));
    }

    /**
     *更新库存信息中的是否检验
     * @param srcObjArray
     * @param entityNumber
     */
    public static void updateInvIncheck(JSONArray srcObjArray, String entityNumber){
        // Same entity guard as updateInspPlanInfo; other entities do nothing.
        if (!StringQMCUtil.inside(entityNumber, new String[]{"qcnp_invbalinspec", "qcnp_invbalbaddeal"})) {
            return;
        }
        // The first element must be a JSONObject, otherwise the cast fails.
        String operate = ((JSONObject) srcObjArray.get(0)).getString("operate");
        QFilter filter = null;
        String sqlStr = null;
        // On audit, rows already complete (checkcomstatus A) that are still flagged incheck 1 are
        // cleared. On unaudit, rows with a blank status and incheck 0 are flagged again.
        if ("audit".equals(operate)) {
            filter =  new QFilter("materialentry.checkcomstatus", "=", "A")
                    .and("materialentry.incheck", "=", "1");
            sqlStr = "update t_qcnp_appinsentry set fincheck = '0' where fcheckcomstatus = 'A' and fincheck = '1'";
        }else if ("unaudit".equals(operate)){
            filter =  new QFilter("materialentry.checkcomstatus", "=", " ")
                    .and("materialentry.incheck", "=", "0");
            sqlStr = "update t_qcnp_appinsentry set fincheck = '1' where fcheckcomstatus = ' ' and fincheck = '0'";
        }
        // Any operation other than audit or unaudit leaves both values null, so nothing is
        // written.
        if (null != filter && null != sqlStr){
            // 1.反写库存信息是否检验
            String selectField = "materialentry.nowinvid nowinvid, materialentry.materialid materialid";
            DynamicObjectCollection idInfos = QueryServiceHelper.query("qcnp_invinspectplan",
                    selectField, filter.toArray());
            // 提取出库存信息id和物料id集合并分类
            Set<Long> invIdSet = idInfos.stream().filter(x -> x.getLong("nowinvid") > 0)
                    .map(x -> x.getLong("nowinvid")).collect(Collectors.toSet());

            Set<Long> materialIdSet = idInfos.stream().filter(x -> x.getLong("nowinvid") == 0)
                    .map(x -> x.getLong("materialid")).collect(Collectors.toSet());
            // incheck becomes true on unaudit and false on audit; ignoreBillIds is null, so
            // lastinspdate is left alone.
            updateInvInspInfos(invIdSet, materialIdSet, "unaudit".equals(operate), null);

            // 2.反写中间表
            DBRoute dbRoute = DBRoute.of(MetadataServiceHelper.getDataEntityType("qcnp_invinspectplan").getDBRouteKey());
            DB.execute(dbRoute, sqlStr);
        }
    }

    /**
     * 更新库存检验信息
     * @param invIdSet 库存id
     * @param materialidSet 物料id
     */
    public static void updateInvInspInfos(Set<Long> invIdSet, Set<Long> materialidSet, Boolean status, Set<Long> ignoreBillIds) {
        // Records with datasource A are keyed by inventoryid; those with datasource B (below) are
        // keyed by materialid.
        QFilter invFilter = new QFilter("datasource", "=",
                "A").and("inventoryid", "in", invIdSet);
        DynamicObject[] invObjs = BusinessDataServiceHelper.load("qcnp_invinsp_info",
                "inventoryid,lastinspdate,incheck", invFilter.toArray());
        // Both date maps stay empty unless ignoreBillIds holds ids and records were loaded.
        Map<Long, Date> invDateMap = getInvDateMap(invIdSet, ignoreBillIds, invObjs);

        QFilter matFilter = new QFilter("datasource", "=",
                "B").and("materialid", "in", materialidSet);
        DynamicObject[] matObjs = BusinessDataServiceHelper.load("qcnp_invinsp_info",
                "materialid,lastinspdate,incheck", matFilter.toArray());
        Map<Long, Date> matDateMap = getMatDateMap(materialidSet, ignoreBillIds, matObjs);

        // Inventory records and material records are copied into one array so a single save call
        // writes both groups.
        int invLength = invObjs.length;
        int matLength = matObjs.length;
        int updateLength = invLength + matLength;
        DynamicObject[] updateObjs = new DynamicObject[updateLength];
        for (int i = 0; i < invLength; i++) {
            updateObjs[i] = invObjs[i];
            updateObjs[i].set("incheck", status);
            // With ignoreBillIds given, lastinspdate becomes the latest createtime among plans
            // that are not ignored, or null when none remain, since get returns null for a missing
            // key. Example: plans for inventory 101 created at t1 < t2, neither ignored, give t2.
            if (!CollectionUtils.isEmpty(ignoreBillIds)){
                Long inventoryid = updateObjs[i].getLong("inventoryid");
                updateObjs[i].set("lastinspdate", invDateMap.get(inventoryid));
            }
        }
        for (int i = 0; i < matLength; i++) {
            int updateIndex = i + invLength;
            updateObjs[updateIndex] = matObjs[i];
            updateObjs[updateIndex].set("incheck", status);
            if (!CollectionUtils.isEmpty(ignoreBillIds)){
                Long materialid = updateObjs[updateIndex].getLong("materialid");
                updateObjs[updateIndex].set("lastinspdate", matDateMap.get(materialid));
            }
        }
        // 更新到库存信息表
        SaveServiceHelper.save(updateObjs);
    }

    /**
     * 删除中间表数据
     * @param billIdSet 中间表数据单据ID集合
     * @param entryidSet 中间表数据分录ID集合
     */
    public static void deleteImminvEntry(Set<Long> billIdSet, Set<Long> entryidSet){
        QFilter filter = new QFilter("id", "in", billIdSet.toArray());
        // 1.判断是中间表数据单据还是中间表数据分录
        DynamicObjectCollection imminvInfos = QueryServiceHelper.query("qcnp_imminv_model",
                "id, exedetail.id entryid, exedetail.inspres inspres", filter.toArray());
        // Each query row is one exedetail entry, so grouping by head id collects each head's
        // entries.
        Map<Long, List<DynamicObject>> imminvInfosGroup = imminvInfos.stream()
                .collect(Collectors.groupingBy(x->x.getLong("id")));
        Set<Long> billIdDelSet = new HashSet<>(16);
        Set<Long> entryidDelSet = new HashSet<>(16);
        imminvInfosGroup.forEach((billId, rowList)->{
            Set<Long> singleObjEntryId = rowList.stream().map(x -> x.getLong("entryid"))
                    .collect(Collectors.toSet());
            // Selected entries are taken out of this head's entries; if none remain, all of them
            // were chosen. Example: head 1 with entries {11,12}; selecting {11,12} leaves nothing,
            // so the head is deleted, while selecting {11} leaves {12}, so only entries are
            // deleted.
            singleObjEntryId.removeAll(entryidSet);
            if (singleObjEntryId.isEmpty()) {
                // 子表数据被全部选择，因此归为待删除的单据
                billIdDelSet.add(billId);
            }else {
                // 子表数据只部分被选择，因此选择的子表数据归为待删除数据
                entryidDelSet.addAll(entryidSet);
            }
        });
        // 删除选择的单据数据，级联也全部删除
        if (!billIdDelSet.isEmpty()) {
            // Deleting through the ORM removes each head together with its entries.
            DeleteServiceHelper.delete(MetadataServiceHelper.
                    getDataEntityType("qcnp_imminv_model"), billIdDelSet.toArray());
        }
        // 删除子表数据
        if (!entryidDelSet.isEmpty()) {
            // Entries are deleted with raw SQL on the qmc route; appendIn builds the IN list from
            // the ids.
            SqlBuilder sqlBuilder = new SqlBuilder();
            sqlBuilder.append("delete from t_qcnp_iminv_entry where ");
            sqlBuilder.appendIn("fentryid", entryidDelSet.toArray());
            DB.execute(new DBRoute("qmc"), sqlBuilder);
        }
    }

    /**
     * 跳转到库存检验计划列表
     * @param view
     * @param targetIds
     */
    public static void showInspectPlanList(IFormView view, List targetIds){
        // Opens the plan list layout in a new main tab, filtered to the given ids.
        ListShowParameter listShowParameter =
                ShowFormHelper.createShowListForm("qcnp_invinspectpla_layout", true, 0, false);
        //主页面
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        //加上过滤条件
        listShowParameter.getListFilterParameter().setFilter(new QFilter("id", "in", targetIds));
        Map<String, Object> customParams = listShowParameter.getCustomParams();
        // Custom parameter passed to the opened list form.
        customParams.put("fromInvScheme", true);
        view.showForm(listShowParameter);
    }

    /**
     * 获取检验项目组业务对象信息构建Map
     * @param srcBillIds 源单据id
     * @param billInfos 单据行信息
     * @return Map 以检验项目组业务对象id为键的查询结果
     */
    public static Map<Long, List<DynamicObject>> getCheckObjInfo(Set<Object> srcBillIds,
            DynamicObjectCollection billInfos){
        // Collects the chkobjid of every bill row, with duplicates collapsed.
        Set<Long> checkObjIdSet = billInfos.stream().map(x -> x.getLong("chkobjid"))
                .collect(Collectors.toSet());
        // ass_billid is compared as text, so the source ids are turned into strings first.
        Set<String> srcBillIdStrs = srcBillIds.stream().map(x->x.toString()).collect(Collectors.toSet());
        // 根据单据标识构建过滤条件
        QFilter checkObjFilter = new QFilter("id", "in", checkObjIdSet)
                .and("srcentitynumber", "=", "qcnp_invinspectplan")
                .and(String.format("%s.%s", "entryentity", "ass_billid"), "in",
                        srcBillIdStrs);
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%s,", "id"));
        sb.append(String.format("%s,", "srcbillid"));
        sb.append(String.format("%s", "srcentryid"));
        DynamicObjectCollection insObjInfos = QueryServiceHelper.query(QCBD_INSOBJ_OTHER,
                sb.toString(), checkObjFilter.toArray());
        // No match gives an empty map, which updateInspPlanInfo treats as nothing to do.
        if (insObjInfos.isEmpty()) {
            return new HashMap<>(16);
        } else {
            // 每条检验项目组业务对象只关联一条检验项目组业务对象分录，所以这里也构建成以查询结果为元素的集合
            return insObjInfos.stream().collect(Collectors.groupingBy(x -> x.getLong("id")));
        }
    }

    /**
     * 根据检验项目组业务对象信息获取库存检验计划信息
     * @param inspObjInfoMap
     * @return
     */
    public static Map<Long, DynamicObject> getInspPlanInfo(Map<Long, List<DynamicObject>> inspObjInfoMap, String... otherFields){
        // srcbillid is stored as text and parsed to a long; a non-numeric value throws
        // NumberFormatException. Several records that point to one plan collapse into one id.
        Set<Long> inspPlanIdSet = inspObjInfoMap.values().stream().map(x->
            Long.parseLong(x.get(0).getString("srcbillid"))).collect(Collectors.toSet());
        // Only subentry fields are listed; setInspInfo reaches them through the materialentry rows
        // that contain them and matches those rows by primary key.
        String selectProperties = String.join(",", String.format("%s.%s", "subentryentity", "seq"),
                "inspresult", "handmethod", "dealqty", "dealqtybase", "newarrdate", "invmodqty", "invmodqtybase");
        //加上需要加载的外框架字段配置
        if (ArrayUtils.isNotEmpty(otherFields)){
            String appendFields = String.join(",", otherFields);
            selectProperties += "," + appendFields;
        }
        DynamicObject[] inspPlanObjArr = BusinessDataServiceHelper.load("qcnp_invinspectplan",
                selectProperties,
                new QFilter("id", "in", inspPlanIdSet).toArray());
        // The map is keyed by plan id, which is unique because plans are loaded by primary key.
        return Arrays.stream(inspPlanObjArr).collect(Collectors.toMap(x -> x.getLong("id"), x -> x));
    }

    /**
     * 设置库存检验计划行的信息
     * @param inspObj 下游单据行
     * @param inspPlanInfoMap 检验计划信息
     * @param billRow 存检验单据行
     * @param entity 实体标识
     */
    private static void setInspInfo(DynamicObject inspObj,
                                    Map<Long, DynamicObject> inspPlanInfoMap, DynamicObject billRow, String entity,
                                    String operate){
        // Both ids are stored as text on the check-object record and parsed here.
        Long srcBillId = Long.parseLong(inspObj.getString("srcbillid"));
        Long srcEntryId = Long.parseLong(inspObj.getString("srcentryid"));
        // The plan must be in the map; it was loaded from the same srcbillid values.
        DynamicObject inspPlanObj = inspPlanInfoMap.get(srcBillId);
        DynamicObjectCollection materialentry = inspPlanObj.getDynamicObjectCollection("materialentry");
        int size = materialentry.size();
        for (int i = 0; i < size; i++) {
            DynamicObject matRow = materialentry.get(i);
            // equals only matches when the row's primary key is a Long equal to srcEntryId. The
            // entity then decides whether qualified or bad-deal quantities are applied.
            if (srcEntryId.equals(matRow.getPkValue())) {
                if ("qcnp_invbalinspec".equals(entity)) {
                    setInspectRowInfo(matRow, billRow, operate);
                }else if ("qcnp_invbalbaddeal".equals(entity)) {
                    setBadDealRowInfo(matRow, billRow, operate);
                }
            }
        }
    }

    /**
     * 设置合格品处理信息
     * @param matRow 检验计划物料行
     * @param inspectRow 库存检处理行
     * @param operate 操作
     */
    private static void setInspectRowInfo(DynamicObject matRow, DynamicObject inspectRow, String operate){
        // 1.获取到接收日期
        Date newArrDate = inspectRow.getDate("newarrdate");
        // 2.获取到合格数量，若为0；直接跳过，不需要处理
        BigDecimal qualiQty = inspectRow.getBigDecimal("qualiqty");
        // Rows with a null or zero qualified quantity are skipped, so zero-quantity rows never
        // create subentries.
        if (null != qualiQty && 0 != BigDecimal.ZERO.compareTo(qualiQty)) {
            // 3.获取检验计划的子表集合，并过滤出当前处理结果为合格的行和相同接收日期的行
            DynamicObjectCollection subentryentity = matRow.getDynamicObjectCollection("subentryentity");
            // A subentry matches when its result is A and its arrival date equals the bill row's;
            // two null dates also count as equal.
            Optional<DynamicObject> first = subentryentity.stream()
                    .filter(x -> QUALIFY.equals(x.getString("inspresult")) &&
                            ((null == newArrDate && null == x.getDate("newarrdate")) ||
                                    (null != newArrDate && newArrDate.equals(x.getDate("newarrdate"))))).findFirst();
            if (first.isPresent()) {
                DynamicObject matchRow = first.get();
                // 审核，则添加上合格量
                if ("audit".equals(operate)) {
                    // Example on audit: dealqty 10 plus qualiqty 4 gives 14; the base quantity is
                    // raised by basequaliqty in the same way.
                    matchRow.set("dealqty", matchRow.getBigDecimal("dealqty").add(qualiQty));
                    matchRow.set("dealqtybase", matchRow.getBigDecimal("dealqtybase").add(
                            inspectRow.getBigDecimal("basequaliqty")));
                } else if ("unaudit".equals(operate)) {
                    // 反审核，如果处理数量为0，则删除该行
                    BigDecimal dealQty = matchRow.getBigDecimal("dealqty").subtract(qualiQty);
                    matchRow.set("dealqty", dealQty);
                    matchRow.set("dealqtybase", matchRow.getBigDecimal("dealqtybase").subtract(
                            inspectRow.getBigDecimal("basequaliqty")));
                    if (dealQty.compareTo(BigDecimal.ZERO) == 0) {
                        subentryentity.remove(matchRow);
                    }
                }
            } else {
                // With no matching row, audit adds one; unaudit with no match changes nothing.
                if ("audit".equals(operate)){
                    // seq is worked out before addNew, because addNew grows the collection.
                    // Example: two rows give seq 3.
                    int seq = subentryentity.size() + 1;
                    DynamicObject newRow = subentryentity.addNew();
                    newRow.set("seq", seq);
                    newRow.set("inspresult", "A");
                    newRow.set("newarrdate", newArrDate);
                    newRow.set("dealqty", qualiQty);
                    newRow.set("dealqtybase", inspectRow.getBigDecimal("basequaliqty"));
                    // The fixed handmethod id is set only when the row has an arrival date.
                    if (null != newArrDate) {
                        newRow.set("handmethod", 1458731434154988544L);
                    }
                }
            }
        }
    }

    /**
     * 设置不合格品处理信息
     * @param matRow 检验计划物料行
     * @param badDealRow 不合格品处理行
     * @param operate 操作
     */
    private static void setBadDealRowInfo(DynamicObject matRow, DynamicObject badDealRow, String operate){
        // PICK is a Long, so getLong's result is boxed and compared by value.
        Long newHandModeLong = badDealRow.getLong("newhandmode");
        if (PICK.equals(newHandModeLong)){
            return;
        }
        // The bad handling mode is loaded by id from the cache; its primary key is used to match
        // subentries.
        DynamicObject newHandMode = BusinessDataServiceHelper.loadSingleFromCache(newHandModeLong, "qcbd_badhandmode");
        // 获取检验计划的子表集合，并过滤出当前处理结果为不合格且处理方式相同的行
        DynamicObjectCollection subentryentity = matRow.getDynamicObjectCollection("subentryentity");
        // A subentry matches when its result is B and the id held in its handmethod reference
        // equals the loaded mode's primary key.
        Optional<DynamicObject> first = subentryentity.stream()
                .filter(x -> UNQUALIFY.equals(x.getString("inspresult")))
                .filter(x -> newHandMode.getPkValue().
                        equals(DynamicObjDataUtil.getDynamicObjectLongData(x.getDynamicObject("handmethod"), "id")))
                .findFirst();
        if (first.isPresent()) {
            DynamicObject matchRow = first.get();
            if ("audit".equals(operate)) {
                // 审核
                matchRow.set("dealqty", matchRow.getBigDecimal("dealqty").add(badDealRow.getBigDecimal("unqualiqty")));
                matchRow.set("dealqtybase", matchRow.getBigDecimal("dealqtybase").add(badDealRow.getBigDecimal("baseqty")));
            } else if ("unaudit".equals(operate)) {
                // 反审核
                BigDecimal dealQty = matchRow.getBigDecimal("dealqty").subtract(badDealRow.getBigDecimal("unqualiqty"));
                matchRow.set("dealqty", dealQty);
                matchRow.set("dealqtybase", matchRow.getBigDecimal("dealqtybase").
                        subtract(badDealRow.getBigDecimal("baseqty")));
                // 数量为0时删除行
                if (dealQty.compareTo(BigDecimal.ZERO) == 0){
                    subentryentity.remove(matchRow);
                }
            }
        } else {
            if ("audit".equals(operate)) {
                // 审核添加一行
                int seq = subentryentity.size() + 1;
                DynamicObject newRow = subentryentity.addNew();
                newRow.set("seq", seq);
                newRow.set("inspresult", "B");
                newRow.set("handmethod", newHandMode);
                newRow.set("dealqty", badDealRow.getBigDecimal("unqualiqty"));
                newRow.set("dealqtybase", badDealRow.getBigDecimal("baseqty"));
            }
        }
    }

    /**
     * 构建库存id为键的时间为值的Map集合
     * @param invIdSet 库存信息id集合
     * @param ignoreBillIds 库存检验计划ID集合
     * @param invObjs 库存检验信息数据
     * @return Map<Long, Date> 库存id为键的时间为值的Map集合
     */
    private static Map<Long, Date> getInvDateMap(Set<Long> invIdSet, Set<Long> ignoreBillIds, DynamicObject[] invObjs) {
        // Stays empty unless some plans are ignored and inventory records exist;
        // updateInvInspInfos reads it only in that case.
        Map<Long, Date> inspectDateMap = new HashMap<>(16);
        // 需要排除被忽略的计划
        if (null != ignoreBillIds && !ignoreBillIds.isEmpty() && invObjs.length > 0){
            // 1.过滤掉被忽略的单据ID，只查询指定库存ID
            QFilter filter = new QFilter("id", "not in", ignoreBillIds).and("materialentry.nowinvid", "in", invIdSet);
            DynamicObjectCollection inspectInfos = QueryServiceHelper.query("qcnp_invinspectplan",
                    "materialentry.nowinvid,createtime", filter.toArray());
            // 2.获取到以库存id为键，创建时间为值的Map；
            Map<Long, List<DynamicObject>> inspectInfoMap = inspectInfos.stream()
                    .collect(Collectors.groupingBy(x->x.getLong("materialentry.nowinvid")));
            // 3.筛选出创建时间最大的那个
            inspectDateMap = getMaxDate(inspectInfoMap);
        }
        return inspectDateMap;
    }

    /**
     * Works like getInvDateMap but for material rows without an inventory id (nowinvid 0), which
     * match the datasource B records.
     */
    private static Map<Long, Date> getMatDateMap(Set<Long> matIdSet, Set<Long> ignoreBillIds, DynamicObject[] matObjs) {
        Map<Long, Date> inspectDateMap = new HashMap<>(16);
        // 需要排除被忽略的计划
        if (null != ignoreBillIds && !ignoreBillIds.isEmpty() && matObjs.length > 0){
            // 1.过滤掉被忽略的单据ID，只查询无库存ID的指定物料ID
            QFilter filter = new QFilter("id", "not in", ignoreBillIds)
                    .and("materialentry.nowinvid", "=", 0L)
                    .and("materialentry.materialid", "in", matIdSet);
            DynamicObjectCollection inspectInfos = QueryServiceHelper.query("qcnp_invinspectplan",
                    "materialentry.materialid,createtime", filter.toArray());
            // 2.获取到以物料id为键，创建时间为值的Map；
            Map<Long, List<DynamicObject>> inspectInfoMap = inspectInfos.stream()
                    .collect(Collectors.groupingBy(x->x.getLong("materialentry.materialid")));
            // 3.筛选出创建时间最大的那个
            inspectDateMap = getMaxDate(inspectInfoMap);
        }
        return inspectDateMap;
    }

    /**
     * Reduces each key's rows to their latest createtime. Example: key 8 with rows created at t1
     * and t2, where t1 < t2, maps to t2.
     */
    private static Map<Long, Date> getMaxDate(Map<Long, List<DynamicObject>> inspectInfoMap) {
        Set<Map.Entry<Long, List<DynamicObject>>> entrySet = inspectInfoMap.entrySet();
        Map<Long, Date> inspectMaxDate = new HashMap<>(16);
        for (Map.Entry<Long, List<DynamicObject>> entry : entrySet){
            Long keyId = entry.getKey();
            List<DynamicObject> inspInfoList = entry.getValue();
            Optional<Date> maxOption = inspInfoList.stream().map(x -> x.getDate("createtime"))
                    .max(Comparator.naturalOrder());
            if (maxOption.isPresent()){
                inspectMaxDate.put(keyId, maxOption.get());
            }else {
                inspectMaxDate.put(keyId, null);
            }
        }
        return inspectMaxDate;
    }

    /**
     * 获取源单据id的集合
     * @param srcObjArray
     * @param entity 单据标识
     * @return Set<Object> 库存检的源单据数据集合
     *
     * 1.过滤出入库存检数据
     * 2.获取到其外键
     * 3.获取到该外键的主表ID数组
     * 4.获取到主表的id的集合
     */
    private static Set<Object> getSrcBillIds(JSONArray srcObjArray, String entity){
        // 1.过滤出入库存检数据
        List<JSONArray> srcBillIdList = srcObjArray.stream()
                .filter(x -> x instanceof JSONObject && entity.equals(((JSONObject) x).getString("metaKey")))
                .map(x-> ((JSONObject) x).getJSONObject("dockParam").getJSONArray("srcBillIDs"))
                .collect(Collectors.toList());
        if (srcBillIdList.isEmpty()){
            return new HashSet<>(16);
        }
        // All arrays are merged into one set, so an id sent twice is kept once. Values keep their
        // JSON types, hence Set<Object>.
        Set<Object> srcBillIds = new HashSet<>(16);
        for (JSONArray srcBillIdArr : srcBillIdList){
            srcBillIds.addAll(srcBillIdArr);
        }
        return srcBillIds;
    }

    /**
     * 根据库存检的主表id获取到行数据
     * @param srcBillIds 库存检的主表id集合
     * @param entity 单据标识
     * @return 库存检的行数据集合
     */
    private static DynamicObjectCollection getBillRowInfos(Set<Object> srcBillIds, String entity){
        // Each field is aliased to its bare name so callers can read chkobjid and the quantities
        // without the entry prefix. Each returned row is one entry row.
        StringBuilder sb = new StringBuilder();
        QFilter billFilter = new QFilter("id", "in", srcBillIds);
        // Any other entity leaves the select list empty; both callers guard against that earlier.
        if ("qcnp_invbalinspec".equals(entity)) {
            sb.append(String.format("%s.%s %s,", "matintoentity", "chkobjid", "chkobjid"));
            sb.append(String.format("%s.%s %s,", "matintoentity", "srcunitid", "srcunitid"));
            sb.append(String.format("%s.%s %s,", "matintoentity", "qualiqty", "qualiqty"));
            sb.append(String.format("%s.%s %s,", "matintoentity", "basequaliqty", "basequaliqty"));
            sb.append(String.format("%s.%s %s", "matintoentity", "newarrdate", "newarrdate"));
        }else if ("qcnp_invbalbaddeal".equals(entity)){
            sb.append(String.format("%s.%s %s,", "materialentry", "chkobjid", "chkobjid"));
            sb.append(String.format("%s.%s %s,", "materialentry", "newhandmode", "newhandmode"));
            sb.append(String.format("%s.%s %s,", "materialentry", "srcunitid", "srcunitid"));
            sb.append(String.format("%s.%s %s,", "materialentry", "unqualiqty", "unqualiqty"));
            sb.append(String.format("%s.%s %s", "materialentry", "baseqty", "baseqty"));
        }
        return QueryServiceHelper.query(entity, sb.toString(), billFilter.toArray());
    }

    /**
     * 查询库存检验方案
     * @param schemeFilter
     * @return DynamicObject[]
     */
    public static DynamicObject[] getInvSchemes(QFilter schemeFilter, String... orderby){
        // Loads the scheme fields used by scheme processing, including the fields of the execution
        // log entry written by setExeLog.
        String selectFileds = String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
                "name", "datasource", "filterstring_tag", "exectime", "execstep",
                "execres", "execlog_tag", "inspectcyscle", "longmon", "longday", "quaorg", "applyorg",
                "splitreason", "matergrpsel", "materialsel", "inspectnumstyle",
                "firstinspectdate", "setdate",
                "inspectleadtime");
        // With sort fields given, they are joined with commas into one order-by clause.
        if (ArrayUtils.isEmpty(orderby)){
            return BusinessDataServiceHelper.load("qcbd_invimpschem", selectFileds, schemeFilter.toArray());
        }else {
            return BusinessDataServiceHelper.load("qcbd_invimpschem", selectFileds, schemeFilter.toArray(),
                    String.join(",", orderby) );
        }
    }

    /**
     * 设置库存检验方案的日志信息
     * @param invScheme 库存检验方案单据信息
     * @param execRes 执行结果
     * @param execLogTag 执行结果信息
     */
    public static void setExeLog(DynamicObject invScheme, String execRes, String execLogTag){
        // The log is cleared first, so only the latest run is kept, always with step C. Nothing is
        // saved here, so callers must save the scheme.
        Date exeTime = KDDateUtils.now();
        DynamicObjectCollection entryLog = invScheme.getDynamicObjectCollection("entryentitylog");
        entryLog.clear();
        DynamicObject logRow = entryLog.addNew();
        logRow.set("exectime", exeTime);
        logRow.set("execstep", "C");
        logRow.set("execres", execRes);
        logRow.set("execlog_tag", execLogTag);
    }

    /**
     * 生成库存检验计划单据权限预检
     * @param schemeIds  方案ids
     * @param orgId  组织ID
     */
    public static Map<String, Object> permissionCheck(Collection schemeIds, Long orgId) {
        // An empty map means the check passed; an errInvSb entry means it failed.
        Map<String, Object> retMap = new HashMap<>(16);
        Long userId = RequestContext.get().getCurrUserId();
        //管理员直接返回
        if (PermissionServiceHelper.isAdminUser(userId)) {
            return retMap;
        }
        logger.info("查询库存请检单权限userId" + userId);
        logger.info("查询库存请检单权限orgId" + orgId);
        // Checks one permission item on the qcnp_invinspectplan entity in app qcnp for the given
        // org; 0 means it is not granted.
        int permission = PermissionServiceHelper.checkPermission(userId, orgId, "qcnp",
                "qcnp_invinspectplan", "47156aff000000ac");
        logger.info("查询库存请检单权限permission" + permission);
        if (0 == permission) {
            String errMsg = ResManager.loadKDString("当前用户无库存请检单的新增权限，请联系管理员。", "InventoryInspHelper_0",
                            "qmc-qcbd-business-commonmodel", new Object[0]);
            retMap.put("errInvSb", errMsg);
            // On refusal every given scheme gets a failed log (result B) with the same message and
            // is saved, and the message is also returned to the caller.
            DynamicObject[] invSchemes = getInvSchemes(new QFilter("id",
                    "in", schemeIds));
            for (DynamicObject invScheme: invSchemes){
                setExeLog(invScheme, "B", errMsg);
            }
            //保存日志
            SaveServiceHelper.save(invSchemes);
        }
        return retMap;
    }

}
