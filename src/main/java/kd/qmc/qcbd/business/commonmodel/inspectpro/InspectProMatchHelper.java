/*
 * Finds the quality inspection scheme (qcbd_inspectpro) that fits a bill or each selected bill
 * row, and hands it to the valuation factory. The matching dimensions on the bill's transaction
 * type drive a QFilter built from the scheme permission filter, the optional material/supplier
 * priority step in oldPriorityDeal, and one filter per remaining dimension. Candidates are then
 * kept only when their dimension set equals the transaction type's. A priority rule, levelSort or
 * a material-first sort, plus any registered InspectProPriorityPlugin, picks one scheme. Results
 * of lookups are memoised in the InspectProGlobalCache passed through every call. The static
 * billValueAllDefault flag is shared between getInspectPro and its helpers.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.qmc.qcbd.business.commonmodel.inspectpro.match.MatchQfilterArgs;
import kd.qmc.qcbd.business.commonmodel.inspectpro.match.factory.InspectProDimenFactory;
import kd.qmc.qcbd.business.commonmodel.inspectpro.match.impl.InspectProDimenBase;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.InspproVoluationKeyModel;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.factory.InspectProVoluationFactory;
import kd.qmc.qcbd.business.inspectpro.InspectProPriorityPlugin;
import kd.qmc.qcbd.common.platform.basedata.PlatformBasedateServiceHelper;
import kd.qmc.qcbd.common.platform.org.PlatformOrgUnitServiceHelper;
import kd.qmc.qcbd.common.util.UserUtil;

/**
 * 质检方案匹配帮助类
 */
public class InspectProMatchHelper {
    /**
     * Id column of each row in a multi-select base data collection such as promatchdimen; every
     * dimension id set below is built from it.
     */
    private static final String FBASEDATAID = "fbasedataid_id";
    private static final String TRANSACTYPE = "transactype";
    /**
     * Separator placed after each filter value in the scheme cache key; getInspectPro trims the
     * trailing one before the lookup.
     */
    private static final String XIAHUAXIAN = "_";
    private static final String XIAOSHUDIAN = ".";
    /**
     * Set to true at the start of getInspectPro and cleared as soon as any dimension value is not
     * the default one. Only the synchronized matching methods write it, and it is read once per
     * match.
     */
    private static boolean billValueAllDefault;


    /**
     * 得到质检方案的查询条件，有分录时取首个选中行
     * @param args 质检方案处理参数
     * @param inspectProGlobalCache 质检方案多个维度缓存数据容器
     * @return 质检方案查询条件，质检组织或事务类型为空时返回null
     */
    public static QFilter getInspectProQFilter(InspectDealArgs args, InspectProGlobalCache inspectProGlobalCache){
        // Stays null and is returned as is when the inspection org or the transaction type is
        // empty, so callers must accept a null filter.
        QFilter inspectProQfilter = null;
        InspproVoluationKeyModel keyModel = args.getVoluationKeyModel();
        DynamicObject billData = args.getBillData();
        DynamicObject inspectOrg = billData.getDynamicObject(keyModel.getInspectOrgKey());
        if(Objects.isNull(inspectOrg) || Objects.isNull(billData.get(TRANSACTYPE))){
            return inspectProQfilter;
        }
        long inspectOrgId = inspectOrg.getLong("id");
        String entryKey = keyModel.getEntryKey();
        if(StringUtils.isNotBlank(entryKey)){
            DynamicObjectCollection entrys = billData.getDynamicObjectCollection(entryKey);
            // Only the first index of the row set is used. Its iteration order depends on the Set
            // implementation that args supplies.
            int rowIndex = args.getRowIndexSet().stream().findFirst().get();
            DynamicObject entry = entrys.get(rowIndex);
            inspectProQfilter = getInspectProFilter(billData, entry, inspectProGlobalCache, inspectOrgId);
        }else {
            inspectProQfilter = getInspectProFilter(billData, null, inspectProGlobalCache, inspectOrgId);
        }
        return inspectProQfilter;
    }


    /**
     * 匹配质检方案并按场景（界面/操作）赋值
     * @param args 质检方案处理参数
     * @param inspectProGlobalCache 质检方案多个维度缓存数据容器
     */
    public static void inspectProDeal(InspectDealArgs args, InspectProGlobalCache inspectProGlobalCache){
        // The scene decides which valuation method gets the matched scheme; for any other scene
        // value the match is still computed but nothing is applied.
        InspectProVoluationFactory factory = args.getFactory();
        InspproVoluationKeyModel keyModel = args.getVoluationKeyModel();
        InspectDealArgs.VOLUSTIONSCENE volustionScene = args.getVolustionScene();
        DynamicObject billData = args.getBillData();
        DynamicObject inspectOrg = billData.getDynamicObject(keyModel.getInspectOrgKey());
        if(Objects.isNull(inspectOrg) || Objects.isNull(billData.get(TRANSACTYPE))){
            return;
        }
        long inspectOrgId = inspectOrg.getLong("id");
        String entryKey = keyModel.getEntryKey();
        if(StringUtils.isNotBlank(entryKey)){
            DynamicObjectCollection entrys = billData.getDynamicObjectCollection(entryKey);
            // Each selected row is matched on its own, because dimension values such as material
            // can differ per row; a null scheme is still passed on to the factory.
            for (Integer rowIndex : args.getRowIndexSet()) {
                DynamicObject entry = entrys.get(rowIndex);
                DynamicObject inspectPro = getInspectPro(billData, entry, inspectProGlobalCache, inspectOrgId);
                if(Objects.equals(volustionScene, InspectDealArgs.VOLUSTIONSCENE.FORM)){
                    factory.voluationFormDeal(args, inspectProGlobalCache, inspectPro, rowIndex);
                }else if(Objects.equals(volustionScene, InspectDealArgs.VOLUSTIONSCENE.OPERATE)){
                    factory.voluationOperateDeal(args, inspectProGlobalCache, inspectPro, rowIndex);
                }
            }
        }else {
            // Without an entry key the header alone supplies the dimension values, and a null row
            // index tells the factory to write to the header.
            DynamicObject inspectPro = getInspectPro(billData, null, inspectProGlobalCache, inspectOrgId);
            if(Objects.equals(volustionScene, InspectDealArgs.VOLUSTIONSCENE.FORM)){
                factory.voluationFormDeal(args, inspectProGlobalCache, inspectPro,null);
            }else if(Objects.equals(volustionScene, InspectDealArgs.VOLUSTIONSCENE.OPERATE)){
                factory.voluationOperateDeal(args, inspectProGlobalCache, inspectPro, null);
            }
        }

    }

    /**
     * 构造查询符合条件的质检方案的qfilter
     * @param billData 单据数据包
     * @param entry 单据分录行
     * @param inspectProGlobalCache 质检方案多个维度缓存数据容器
     * @param orgId 质检组织id
     * @return 质检方案查询条件
     */
    public static synchronized QFilter getInspectProFilter(DynamicObject billData ,DynamicObject entry, InspectProGlobalCache inspectProGlobalCache, Long orgId){
        // 质检方案基础资料权限
        QFilter inspectProQfilter = getInspectProOrgQfilter(inspectProGlobalCache, orgId);
        // Unlike getInspectPro, this method does not reset billValueAllDefault, and it never reads
        // it.
        DynamicObject transacType = billData.getDynamicObject(TRANSACTYPE);
        DynamicObjectCollection proMatchDimenMuls = transacType.getDynamicObjectCollection("promatchdimen");
        StringBuilder proCacheKey = new StringBuilder();
        // Runs first so that, when material priority is on, the material/supplier conditions and
        // their cache-key parts come before the other dimensions.
        oldPriorityDeal(billData, entry, inspectProGlobalCache, inspectProQfilter, proMatchDimenMuls, proCacheKey);
        // allMatch is true on an empty stream, so a transaction type with no dimensions also gets
        // the filter that matches nothing.
        boolean isBizType = proMatchDimenMuls.stream().allMatch(m -> "BIZTYPE".equals(m.getDynamicObject("fbasedataid").getString("number")));
        if(isBizType){
            // 匹配维度全为业务类型时不查询
            return new QFilter("1","!=",1);
        }
        // Each dimension adds one AND condition; the first dimension whose value builds no filter
        // ends the method with a filter that matches no scheme.
        for (DynamicObject proMatchDimenMul : proMatchDimenMuls) {
            DynamicObject proMatchDimen = getDimenDetail(inspectProGlobalCache, proMatchDimenMul.getLong(FBASEDATAID));
            long dimenPk = proMatchDimen.getLong("id");
            // These two ids are the dimensions oldPriorityDeal already added, in its widened form,
            // so adding them again would undo the material-group and empty-supplier alternatives.
            if(transacType.getBoolean("matchpriority")){
                // 如果交易类型有启用物料优先 且为物料或供应商则跳过，已在oldPriorityDeal中处理
                if(1599303399160004608L == dimenPk || 1599887438686307328L == dimenPk){
                    continue;
                }
            }
            MatchQfilterArgs args = new MatchQfilterArgs(billData, entry);
            InspectProDimenFactory factory = new InspectProDimenBase();
            // A new MatchQfilterArgs and factory are made per dimension, so no state from one
            // dimension's build carries into the next.
            QFilter qFilter = factory.buildQfilter(args, inspectProGlobalCache, proMatchDimen);
            if(Objects.nonNull(qFilter)){
                inspectProQfilter.and(qFilter);
                // 缓存key
                proCacheKey.append(qFilter.getValue());
                proCacheKey.append(XIAHUAXIAN);
            }else {
                //匹配值不能为空，若为空，则返回不匹配任何方案的条件
                return new QFilter("1","!=",1);
            }
        }
        // 只取启用、已审核
        inspectProQfilter.and("enable", QCP.equals,"1");
        // The same enable and status conditions are also added inside getInspro, so both paths
        // only return enabled, audited schemes.
        inspectProQfilter.and("status", QCP.equals,"C");
        HashSet<Long> inspectProIdSet = new HashSet<>(16);
        // Only id and promatchdimen are loaded, which is all the dimension-set comparison needs.
        // Example: the type has dimensions {a,b}; a scheme with {a,b} is kept, {a} fails the size
        // check and {a,c} fails containsAll.
        DynamicObject[] queryInspectPros = BusinessDataServiceHelper.load("qcbd_inspectpro", "id,promatchdimen", inspectProQfilter.toArray());
        for (DynamicObject queryInspectPro : queryInspectPros) {
            Set<Long> billDimenIdSet = proMatchDimenMuls.stream().map(o -> o.getLong(FBASEDATAID)).collect(Collectors.toSet());
            Set<Long> proDimenIdSet = queryInspectPro.getDynamicObjectCollection("promatchdimen").stream().map(o -> o.getLong(FBASEDATAID)).collect(Collectors.toSet());
            // Equal size plus containsAll on two sets means the sets are equal.
            if(billDimenIdSet.size() == proDimenIdSet.size()){
                if(billDimenIdSet.containsAll(proDimenIdSet)){
                    // 只保留匹配维度与事务类型完全一致的方案
                    inspectProIdSet.add(queryInspectPro.getLong("id"));
                }
            }
        }
        // When no scheme passes, this is an IN over an empty set, so the list shown with this
        // filter has no rows.
        inspectProQfilter.and("id",QCP.in,inspectProIdSet);
        return inspectProQfilter;
    }


    /**
     * 获取质检方案
     *
     * @param billData 单据数据包
     * @param entry 单据分录行
     * @param inspectProGlobalCache 质检方案多个维度缓存数据容器
     * @param orgId 质检组织id
     * @return 质检方案
     */
    public static synchronized DynamicObject getInspectPro(DynamicObject billData, DynamicObject entry, InspectProGlobalCache inspectProGlobalCache, Long orgId) {
        // 质检方案基础资料权限
        QFilter inspectProQfilter = getInspectProOrgQfilter(inspectProGlobalCache, orgId);
        // Stays null when all dimension values are defaults, when a dimension yields no filter, or
        // when no candidate scheme fits.
        DynamicObject inspectPro = null;
        DynamicObject transacType = billData.getDynamicObject(TRANSACTYPE);
        DynamicObjectCollection proMatchDimenMuls = transacType.getDynamicObjectCollection("promatchdimen");
        StringBuilder proCacheKey = new StringBuilder();
        // This static flag is shared by every caller, and dealDefaultValueAndCacheKey in
        // oldPriorityDeal can clear it, so it must be reset here before oldPriorityDeal runs.
        // This method and getInspectProFilter are synchronized, so matches on other threads wait
        // instead of writing the same flag.
        billValueAllDefault = true;
        // oldPriorityDeal may return early without adding any filter when its material filter is
        // null. The loop below then still runs, but it skips those two dimension ids.
        oldPriorityDeal(billData, entry, inspectProGlobalCache, inspectProQfilter, proMatchDimenMuls, proCacheKey);
        // Same per-dimension build as getInspectProFilter. Here a missing filter means no scheme
        // at all, rather than a no-match filter.
        for (DynamicObject proMatchDimenMul : proMatchDimenMuls) {
            DynamicObject proMatchDimen = getDimenDetail(inspectProGlobalCache, proMatchDimenMul.getLong(FBASEDATAID));
            long dimenPk = proMatchDimen.getLong("id");
            if(transacType.getBoolean("matchpriority")){
                //如果交易类型有启用物料优先 且为物料或供应商则跳过，已在oldPriorityDeal中处理
                if(1599303399160004608L == dimenPk || 1599887438686307328L == dimenPk){
                    continue;
                }
            }
            MatchQfilterArgs args = new MatchQfilterArgs(billData, entry);
            InspectProDimenFactory factory = new InspectProDimenBase();
            QFilter qFilter = factory.buildQfilter(args, inspectProGlobalCache, proMatchDimen);
            if(Objects.nonNull(qFilter)){
                inspectProQfilter.and(qFilter);
                // 缓存key
                proCacheKey.append(qFilter.getValue());
                proCacheKey.append(XIAHUAXIAN);
                // One dimension with a real bill value is enough to leave the default path and
                // query schemes.
                if (!args.getValueDefault()){
                    billValueAllDefault = false;
                }
            }else {
                //匹配值不能为空，若为空，则直接返回null,不走质检
                return null;
            }
        }
        // Whenever the flag is false, at least one value and separator have been appended, so the
        // substring below never sees an empty key.
        if(billValueAllDefault){
            //单据全是默认值走默认方案
            inspectPro = null;
        }else{
            // 质检方案维度，值默认QCBD-None，或后台选中值，或某个单据字段值
            inspectPro = getInspro(billData, inspectProGlobalCache, inspectProQfilter, proMatchDimenMuls, proCacheKey.substring(0, proCacheKey.lastIndexOf(XIAHUAXIAN)));
        }
        return inspectPro;
    }

    /**
     * 获取质检方案表基础资料权限过滤条件
     * @param inspectProGlobalCache 质检方案多个维度缓存数据容器
     * @param orgId 组织id
     * @return 质检方案表基础资料权限过滤条件
     */
    private static QFilter getInspectProOrgQfilter(InspectProGlobalCache inspectProGlobalCache, Long orgId) {
        // The permission filter depends only on the org, so one entry per org id is kept in the
        // shared cache.
        String cacheKey = "inspectpro_org_qfilter_" + orgId;
        Map<String, QFilter> orgBaseDataAuthCacheMap = inspectProGlobalCache.getOrgBaseDataAuthCacheMap();
        QFilter filterCache = orgBaseDataAuthCacheMap.get(cacheKey);
        QFilter qFilter;
        if(Objects.nonNull(filterCache)){
            qFilter = filterCache;
        }else {
            qFilter = PlatformBasedateServiceHelper.getBaseDataFilter("qcbd_inspectpro", orgId);
            orgBaseDataAuthCacheMap.put(cacheKey, qFilter);
        }
        // A copy is returned because callers AND more conditions onto the result; handing out the
        // cached instance would let one match's conditions leak into the next.
        return qFilter.copy();
    }
    /**
     * 根据维度id获取质检方案匹配维度资料
     * @param inspectProGlobalCache 质检方案多个维度缓存数据容器
     * @param dimenId 维度id
     * @return 质检方案匹配维度资料
     */
    private static DynamicObject getDimenDetail(InspectProGlobalCache inspectProGlobalCache, Long dimenId) {
        // Dimension records are cached by id as Object and cast back; getInspectPro can look up
        // the same dimension many times per bill.
        Map<Long, Object> dimenCacheMap = inspectProGlobalCache.getDimenCacheMap();
        Object dimenDyo = dimenCacheMap.get(dimenId);
        DynamicObject result;
        if (Objects.nonNull(dimenDyo)) {
            result = (DynamicObject) dimenDyo;
        }else{
            // Only id and profield are read, which is what the dimension factory receives to build
            // its filter.
            result = QueryServiceHelper.queryOne("qcbd_pro_matchdimen", "id,profield", new QFilter("id", QCP.equals, dimenId).toArray());
            dimenCacheMap.put(dimenId, result);
        }
        return result;
    }

    /**
     * 根据查询参数查询质检方案
     * @param billData 单据数据包
     * @param inspectProGlobalCache 质检方案多个维度缓存数据容器
     * @param qFilter 参数
     * @param proMatchDimenMuls 匹配维度
     * @param proCacheKey 质检方案缓存key
     * @return 质检方案
     */
    private static DynamicObject getInspro(DynamicObject billData, InspectProGlobalCache inspectProGlobalCache,
                                           QFilter qFilter, DynamicObjectCollection proMatchDimenMuls, String proCacheKey) {
        // This flag selects between the material-first sort and levelSort below.
        boolean matchPriority = billData.getDynamicObject(TRANSACTYPE).getBoolean("matchpriority");
        DynamicObject result = null;
        Map<String, DynamicObject> proCacheMap = inspectProGlobalCache.getProCacheMap();
        // The key is the joined filter values of all dimensions, so bills with identical values
        // share a cache entry. This method reads the map but does not write to it.
        DynamicObject cacheValue = proCacheMap.get(proCacheKey);
        if(Objects.nonNull(cacheValue)){
            result = cacheValue;
        }else {
            // 只取启用、已审核
            qFilter.and("enable", QCP.equals,"1");
            qFilter.and("status", QCP.equals,"C");
            String selectProperties = "id,entryentity.id entryid,entryentity.materielid materielid";
            DynamicObjectCollection queryInspectPros = QueryServiceHelper.query("qcbd_inspectpro", selectProperties, qFilter.toArray());
            // The query returns one row per scheme entry; the full objects are loaded by the ids
            // from those rows so that promatchdimen and all entries are available.
            DynamicObject[] loadInspectPros = BusinessDataServiceHelper.load(queryInspectPros.stream().map(o -> o.getLong("id")).toArray(), MetadataServiceHelper.getDataEntityType("qcbd_inspectpro"));
            List<DynamicObject> inspectProList = new ArrayList<>(10);
            // 只保留匹配维度与事务类型完全一致的方案
            for (DynamicObject loadInspectPro : loadInspectPros) {
                // Same exact-dimension-set rule as in getInspectProFilter, applied to the fully
                // loaded schemes.
                Set<Long> billDimenIdSet = proMatchDimenMuls.stream().map(o -> o.getLong(FBASEDATAID)).collect(Collectors.toSet());
                Set<Long> proDimenIdSet = loadInspectPro.getDynamicObjectCollection("promatchdimen").stream().map(o -> o.getLong(FBASEDATAID)).collect(Collectors.toSet());
                if(billDimenIdSet.size() == proDimenIdSet.size()){
                    if(billDimenIdSet.containsAll(proDimenIdSet)){
                        inspectProList.add(loadInspectPro);
                    }
                }
            }
            // Returning here skips both the entry trimming and the priority plugins.
            if(CollectionUtils.isEmpty(inspectProList)){
                return null;
            }
            // The nested conditions of the final filter are read back below to recover the
            // material and supplier ids used in the match.
            List<QFilter.QFilterNest> nests = qFilter.getNests(true);
            // 过滤结果inspectProList非空
            if (!matchPriority){
                // Sorting entry rows by materielid in descending order puts rows with a material
                // before rows without one (id 0). Example: rows for scheme S1 with 0 and S2 with
                // 100 give S2 first, so the first kept scheme in this order wins.
                List<DynamicObject> queryInspectProsSorted = queryInspectPros.stream().sorted(Comparator.comparing(o -> o.getLong("materielid"), Comparator.reverseOrder())).collect(Collectors.toList());
                for (DynamicObject queryInspectPro : queryInspectProsSorted) {
                    long id = queryInspectPro.getLong("id");
                    Optional<DynamicObject> resultOpt = inspectProList.stream().filter(o -> o.getLong("id") == id).findFirst();
                    if (resultOpt.isPresent()) {
                        result = resultOpt.get();
                        break;
                    }
                }
            } else {
                // Zero means no value was found; levelSort then only matches entries whose
                // material or supplier id is also compared against zero.
                Long matPk = 0L;
                Long supPk = 0L;
                for (QFilter.QFilterNest nest : nests) {
                    QFilter filter2 = nest.getFilter();
                    String property = filter2.getProperty();
                    if (StringUtils.equals("entryentity.materielid", property)) {
                        matPk = (Long) filter2.getValue();
                    } else if (StringUtils.equals("entryentity.supplier", property)) {
                        Long value = (Long) filter2.getValue();
                        // A supplier condition with value 0 is the empty-supplier alternative
                        // added in oldPriorityDeal, so it must not overwrite a real supplier id.
                        if (value > 0){
                            supPk = value;
                        }
                    }
                }
                // When no entry fits any of levelSort's four cases, the result stays null, though
                // the plugins below may still supply one.
                result = levelSort(inspectProGlobalCache, matPk, supPk, inspectProList);
            }
            // 过滤出匹配的行，如果匹配的行不为空
            if(!inspectProList.isEmpty()) {
                for (DynamicObject inspectPro : inspectProList) {
                    long resultId = inspectPro.getLong("id");
                    // Rows of other schemes map to 0L, which also lands in the set; entry ids are
                    // real keys, so only this scheme's matched entries survive the removeIf.
                    Set<Long> inspectProEntryId = queryInspectPros.stream().map(o -> {
                        if(o.getLong("id") == resultId){
                            return o.getLong("entryid");
                        }
                        return 0L;
                    }).collect(Collectors.toSet());
                    if(!inspectProEntryId.isEmpty()){
                        DynamicObjectCollection entrys = inspectPro.getDynamicObjectCollection("entryentity");
                        entrys.removeIf(o -> !inspectProEntryId.contains(o.getLong("id")));
                    }
                }
            }
            // 将每一行变成单行的质检方案 扩展
            List<DynamicObject> inspectProNewList = new ArrayList<>(10);
            // Each scheme is split into one clone per remaining entry. Plugins then see every
            // candidate entry as a separate single-entry scheme.
            for (DynamicObject inspectPro : inspectProList) {
                for (DynamicObject entryEntity : inspectPro.getDynamicObjectCollection("entryentity")) {
                    // A new CloneUtils per clone. The inspected scheme itself keeps all its
                    // filtered entries, because only the clone's collection is trimmed.
                    CloneUtils cloneUtils = new CloneUtils(false, false);
                    DynamicObject newData = (DynamicObject) cloneUtils.clone(inspectPro);
                    DynamicObjectCollection entrys = newData.getDynamicObjectCollection("entryentity");
                    entrys.removeIf(o -> o.getLong("id") != entryEntity.getLong("id"));
                    inspectProNewList.add(newData);
                }
            }
            // 质检方案优先级处理
            PluginProxy<InspectProPriorityPlugin> pluginProxy =  getDimensPluginProxy(null);
            // Plugins come from the QMC_QCBD_INSPECTPROPRIORITY extension point; without any, the
            // result from the sort or from levelSort stands.
            if(!CollectionUtils.isEmpty(pluginProxy.getPlugins())) {
                DynamicObject finalResult = result;
                List<DynamicObject> inspectProDynList = pluginProxy.callReplace((plugin) -> {
                    return plugin.doPriorityMatching(billData, inspectProNewList, finalResult);
                });
                // Only the first element returned by callReplace is used, and a null there keeps
                // the earlier result.
                DynamicObject inspectPro = inspectProDynList.get(0);
                if (inspectPro != null) {
                    result = inspectPro;
                }
            }
        }
        return result;
    }

    /**
     * 得到物料对应的物料组id集合
     * @param inspectProGlobalCache 质检方案多个维度缓存数据容器
     * @param matPk 物料id
     * @return 物料组id集合
     */
    public static List<Long> getMatType(InspectProGlobalCache inspectProGlobalCache, Long matPk) {
        // Groups are cached per material id, including empty lists, so a material with no group is
        // queried only once per cache.
        Map<Long, List<Long>> matTypeCacheMap = inspectProGlobalCache.getMatTypeCacheMap();
        List<Long> value = matTypeCacheMap.get(matPk);
        List<Long> matTypeIds;
        if(Objects.nonNull(value)){
            matTypeIds = value;
        }else {
            QFilter mattypeFilter = new QFilter("material", QCP.equals, matPk);
            DynamicObjectCollection matTypes = QueryServiceHelper.query("bd_materialgroupdetail", "group" , new QFilter[]{mattypeFilter});
            // One material can sit in several groups, so all group ids from bd_materialgroupdetail
            // are collected.
            matTypeIds = matTypes.stream().map(o -> o.getLong("group")).collect(Collectors.toList());
            matTypeCacheMap.put(matPk, matTypeIds);
        }
        return matTypeIds;
    }




    /**
     * 老的优先级的处理
     * 如果交易类型设置物料优先 则取当前物料及物料对应物料组所使用的方案
     * 如果交易类型设置物料优先 且 供应商不为空 则取当前物料及物料对应物料组及供应商所使用的方案
     * @param billData 单据数据包
     * @param entry 单据分录
     * @param inspectProGlobalCache 质检方案各个维度缓存数据容器
     * @param inspectProQfilter 查询条件
     * @param proMatchDimenMuls 匹配维度
     * @param proCacheKey 缓存质检方案的key
     */
    private static void oldPriorityDeal(DynamicObject billData, DynamicObject entry, InspectProGlobalCache inspectProGlobalCache,
                                        QFilter inspectProQfilter, DynamicObjectCollection proMatchDimenMuls, StringBuilder proCacheKey) {
        // Does nothing unless material priority is on for the transaction type, so the cache key
        // then starts with the other dimensions.
        if(billData.getDynamicObject(TRANSACTYPE).getBoolean("matchpriority")){
            Set<Long> fbasedataIds = proMatchDimenMuls.stream().map(o -> o.getLong(FBASEDATAID)).collect(Collectors.toSet());
            // The supplier step below runs only inside this branch, so the supplier condition is
            // added only together with the material one.
            if(fbasedataIds.contains(1599303399160004608L)){
                InspectProDimenBase inspectProDimen = new InspectProDimenBase();
                MatchQfilterArgs args = new MatchQfilterArgs(billData, entry);
                DynamicObject proMatchDimen = getDimenDetail(inspectProGlobalCache, 1599303399160004608L);
                QFilter qFilterMat = inspectProDimen.buildQfilter(args, inspectProGlobalCache, proMatchDimen);
                // Returning here adds nothing. The caller's loop then skips this dimension id and
                // still continues with the others.
                if(Objects.isNull(qFilterMat)){
                    return;
                }
                dealDefaultValueAndCacheKey(proCacheKey, args, qFilterMat);
                // The material is read from the row when there is one, otherwise from the header,
                // using the field that args.getBillField() names.
                DynamicObject matDyo = (Objects.nonNull(entry) ? entry : billData).getDynamicObject(args.getBillField());
                // ORs the material's groups onto the material filter, so an entry fits by exact
                // material or by any of its groups.
                buildMatTypeQfilter(inspectProGlobalCache, qFilterMat, matDyo);
                // 添加qfilterMat
                inspectProQfilter.and(qFilterMat);
                // The supplier condition is added as a separate AND. The material/group
                // alternative and the supplier alternative are therefore each kept intact.
                if(fbasedataIds.contains(1599887438686307328L)){
                    proMatchDimen = getDimenDetail(inspectProGlobalCache, 1599887438686307328L);
                    QFilter qFilterSup = inspectProDimen.buildQfilter(args, inspectProGlobalCache, proMatchDimen);
                    if(Objects.isNull(qFilterSup)){
                        return;
                    }
                    dealDefaultValueAndCacheKey(proCacheKey, args, qFilterSup);
                    // 当前物料有供应商时，查询Qfilter需要查供应商为空的
                    if(Objects.nonNull((Objects.nonNull(entry) ? entry : billData).getDynamicObject(args.getBillField()))){
                        qFilterSup.or("entryentity.supplier", QCP.equals, 0L);
                    }
                    inspectProQfilter.and(qFilterSup);
                }
            }
        }
    }


    /**
     * 更细方案优先级
     * 最精细的优先目标方案满足以下2个条件之一：
     * 1、方案启用了 供应商 字段，且 方案的物料 = 单据的物料、供应商 = 单据的供应商；
     * 2、方案没有启用 供应商 字段，且 方案的物料 = 单据的物料；
     *
     * 较精细的优先目标方案（如：井盖、管件类方案）满足以下2个条件之一：
     * 1、方案启用了 供应商 字段，且 方案的物料组 = 单据的物料组、供应商 = 单据的供应商；
     * 2、方案没有启用 供应商 字段，且 方案的物料组 = 单据的物料组；
     *
     * 优先级规则如下：
     * 最精细的优先目标方案 > 较精细的优先目标方案 > 默认方案；
     * @param inspectProGlobalCache 质检方案多个维度缓存数据容器
     * @param matPk 单据物料id
     * @param supPk 单据供应商id
     * @param inspros 候选质检方案
     * @return 优先级最高的质检方案
     */
    private static DynamicObject levelSort(InspectProGlobalCache inspectProGlobalCache, Long matPk, Long supPk, List<DynamicObject> inspros) {
        // Four cases are checked in order per entry. Example: scheme X has a group+supplier entry
        // and scheme Y an exact-material entry without supplier; in either list order Y wins,
        // because level3 blocks later group+supplier picks and a later exact-material pick always
        // replaces them.
        DynamicObject insproResult = null;
        boolean level1 = false;
        boolean level2 = false;
        boolean level3 = false;
        // The groups of the bill material drive the two group-based cases; with matPk 0 they are
        // the groups of id 0.
        List<Long> matTypeIds = getMatType(inspectProGlobalCache, matPk);
        for (DynamicObject inspro : inspros) {
            DynamicObjectCollection entrys = inspro.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entrys) {
                // Once an exact material+supplier entry is found, every later entry of every
                // scheme is skipped, so that pick is final.
                if(level1){
                    break;
                }
                DynamicObject curMat = entry.getDynamicObject("materielid");
                long curMatPk = (Objects.nonNull(curMat) ? curMat.getLong("id") : 0);
                DynamicObject curSup = entry.getDynamicObject("supplier");
                long curSupPk = (Objects.nonNull(curSup) ? curSup.getLong("id") : 0);
                DynamicObject curMatType = entry.getDynamicObject("materieltype");
                long curMatTypePk = (Objects.nonNull(curMatType) ? curMatType.getLong("id") : 0);
                // Both ids must be positive, so a bill with no supplier (supPk 0) can never reach
                // this case.
                if (curMatPk > 0 && curSupPk > 0 && matPk == curMatPk && supPk == curSupPk){
                    // 对应物料且供应商不为空
                    level1 = true;
                    insproResult = inspro;
                }else if (matTypeIds.contains(curMatTypePk) && curSupPk > 0 && supPk == curSupPk) {
                    // A group+supplier entry replaces the result only while no
                    // exact-material-without-supplier pick exists.
                    if (!level3) {
                        insproResult = inspro;
                        level2 = true;
                    }
                }else if((curMatPk > 0 && matPk == curMatPk && curSupPk == 0)) {
                    insproResult = inspro;
                    level3 = true;
                }else if(matTypeIds.contains(curMatTypePk) && curSupPk == 0){
                    // A group-only entry is the weakest case and is taken only when no level2 or
                    // level3 pick exists yet.
                    if(!level2 && !level3){
                        insproResult = inspro;
                    }
                }
            }
        }
        // Returns null when no entry fits any case.
        return insproResult;
    }


    /**
     * 构造匹配维度信息相同的查询条件
     * @param dimens 匹配维度
     * @param qFilter 查询条件
     */
    public static void buildDimenSameQfilter(DynamicObjectCollection dimens, QFilter qFilter){
        // An empty or null collection leaves the filter unchanged instead of adding a NOT EXISTS
        // over an empty set.
        if(CollectionUtils.isEmpty(dimens)){
            return;
        }
        Set<Long> dimenIds = dimens.stream().map(o -> o.getLong(FBASEDATAID)).collect(Collectors.toSet());
        for (Long dimenId : dimenIds) {
            // One EXISTS per id makes every bill dimension required on the scheme.
            qFilter.and(QFilter.exists("promatchdimen", new QFilter(FBASEDATAID, QCP.equals, dimenId)));
        }
        // Together with the EXISTS conditions, this makes the scheme's dimension set equal to the
        // given one. Example: ids {a,b} match a scheme with {a,b} and reject one with {a,b,c}.
        qFilter.and(QFilter.notExists("promatchdimen", new QFilter(FBASEDATAID, QCP.not_in, dimenIds)));
    }
    /**
     * 构造物料组字段query
     * @param inspectProGlobalCache 质检方案多个维度缓存数据容器
     * @param qFilter 查询条件
     * @param matDyo 物料
     */
    public static void buildMatTypeQfilter(InspectProGlobalCache inspectProGlobalCache, QFilter qFilter, DynamicObject matDyo){
        // A null material becomes id 0, which is still looked up and cached.
        long matId = (Objects.nonNull(matDyo) ? matDyo.getLong("id") : 0);
        List<Long> matTypeIds = getMatType(inspectProGlobalCache, matId);
        if(!CollectionUtils.isEmpty(matTypeIds)){
            // OR is applied to the passed filter itself, so the caller must AND it into the full
            // filter only after this call.
            qFilter.or("entryentity.materieltype", QCP.in, matTypeIds);
        }
    }


    /**
     * Appends one cache-key part and clears billValueAllDefault, just as getInspectPro does for
     * the other dimensions.
     */
    private static void dealDefaultValueAndCacheKey(StringBuilder proCacheKey, MatchQfilterArgs args, QFilter qFilter){
        // 缓存key
        proCacheKey.append(qFilter.getValue());
        proCacheKey.append(XIAHUAXIAN);
        // The flag is only ever cleared here; resetting it is left to getInspectPro.
        if (!args.getValueDefault()){
            billValueAllDefault = false;
        }
    }

    /**
     * 判断组织下是否包含部门
     * @param org 组织
     * @param dept 部门
     * @param deptsOfOrg 组织对应部门id集合
     * @return 是否包含
     */
    public static boolean isContainDept(DynamicObject org, DynamicObject dept, Map<Long,List<Long>> deptsOfOrg){
        // The org id comes from getPkValue and is cast to Long, so the primary key must be a Long.
        List<Long> deptids;
        Long orgId = (Long) org.getPkValue();
        // The map is only read; ids fetched from the platform on a miss are not stored in it.
        if(deptsOfOrg.containsKey(orgId)){
            deptids = deptsOfOrg.get(orgId);
        }else{
            deptids = PlatformOrgUnitServiceHelper.getAllToOrg(OrgViewTypeEnum.IS_ORGUNIT.getViewType(), OrgViewTypeEnum.IS_ADMINISTRATIVE.getViewType(), orgId, false);
        }
        // No department list for the org counts as containing every department, including a null
        // one.
        if (CollectionUtils.isEmpty(deptids)) {
            return true;
        }
        // A null department becomes a null id, which a list of ids does not contain, unless the
        // list is empty as handled above.
        Long deptId = Objects.isNull(dept) ? null : dept.getLong("id");
        return deptids.contains(deptId);
    }

    /**
     * 判断组织下包含用户
     * @param org 组织
     * @param user 用户
     * @return 是否包含
     */
    public static boolean isContainUser(DynamicObject org, DynamicObject user){
        // Users come from the quality-org user filter of UserUtil, queried for their ids only.
        QFilter qFilter = UserUtil.getQualityOrgUserByOrgid((Long) org.getPkValue());
        DynamicObjectCollection users = QueryServiceHelper.query("bos_user", "id", new QFilter[]{qFilter});
        // An org with no users contains nobody, so the result is false even for a null user.
        if (!CollectionUtils.isEmpty(users)) {
            List<Long> userIds = users.stream().map(o -> o.getLong("id")).collect(Collectors.toList());
            Long userId = Objects.isNull(user) ? null : user.getLong("id");
            return userIds.contains(userId);
        }
        return false;
    }


    /**
     * Opens a single-select lookup of schemes, limited by the same filter the automatic match
     * would use. The close callback named inspectpro is to be handled with updateInspectPro.
     */
    public static void selectInspectPro(IFormView view, IDataModel model, AbstractFormPlugin plugin, int[] selectRows, InspectDealArgs args){
        // 选择质检方案
        if(selectRows.length == 0){
            view.showTipNotification(ResManager.loadKDString("请先选择一条物料信息。",
                    "InspectProMatchHelper_0", "qmc-qcbd-business-commonmodel", new Object[0]));
            return;
        }
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObject tranSacType = dataEntity.getDynamicObject(TRANSACTYPE);
        if(tranSacType == null){
            view.showTipNotification(ResManager.loadKDString("请选择质检事务类型。",
                    "InspectProMatchHelper_1", "qmc-qcbd-business-commonmodel", new Object[0]));
            return;
        }
        // A new cache is used for each call. A null result from getInspectProQFilter, when there
        // is no inspection org, leaves the list without this restriction.
        QFilter qFilter = InspectProMatchHelper.getInspectProQFilter(args,new InspectProGlobalCache());
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId("qcbd_inspectpro");
        showParameter.setFormId("bos_templatetreelistf7");
        ListFilterParameter lfp = new ListFilterParameter();
        // The filter comes from the rows in args, not from selectRows, so the caller must keep the
        // two in step.
        lfp.setFilter(qFilter);
        showParameter.setListFilterParameter(lfp);
        StyleCss inlineStyleCss = new StyleCss();
        inlineStyleCss.setHeight("580");
        inlineStyleCss.setWidth("960");
        showParameter.getOpenStyle().setInlineStyleCss(inlineStyleCss);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setShowTitle(false);
        // Lookup mode with multi-select off returns one selected row to the close callback.
        showParameter.setLookUp(true);
        showParameter.setMultiSelect(false);
        showParameter.setCustomParam("ismergerows", false);
        // The action id passed to CloseCallBack is what the caller checks before calling
        // updateInspectPro.
        showParameter.setCloseCallBack(new CloseCallBack(plugin, "inspectpro"));
        view.showForm(showParameter);
    }


    /**
     * Applies the scheme row chosen in the lookup to the first selected bill row through the form
     * valuation path.
     */
    public static void updateInspectPro(ClosedCallBackEvent closedCallBackEvent, int[] selectRows, InspectDealArgs args){
        ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
        // Return data is null when the lookup closes without a selection, and then nothing
        // changes.
        if (returnData != null) {
            Object primaryKeyValue = returnData.get(0).getPrimaryKeyValue();
            Object entryPrimaryKeyValue = returnData.get(0).getEntryPrimaryKeyValue();
            DynamicObject inspectPro = BusinessDataServiceHelper.loadSingle(primaryKeyValue, "qcbd_inspectpro");
            // Only the chosen entry is kept, so the valuation sees a single-entry scheme just like
            // the clones built in getInspro.
            inspectPro.getDynamicObjectCollection("entryentity").removeIf(o -> !o.getPkValue().equals(entryPrimaryKeyValue));
            InspectProVoluationFactory factory = args.getFactory();
            // Only selectRows[0] is used, which matches the single-select lookup.
            factory.voluationFormDeal(args, new InspectProGlobalCache(), inspectPro, selectRows[0]);
        }
    }




    /**
     * Builds the proxy for the QMC_QCBD_INSPECTPROPRIORITY extension point; getInspro passes null
     * and so uses only the registered plugins.
     */
    public static PluginProxy<InspectProPriorityPlugin> getDimensPluginProxy(InspectProPriorityPlugin customDeal) {
        PluginProxy<InspectProPriorityPlugin> pluginProxy = PluginProxy.create(InspectProPriorityPlugin.class, "QMC_QCBD_INSPECTPROPRIORITY");
        // A non-null customDeal replaces the first proxy with one created from customDeal for the
        // same extension point.
        if (null != customDeal){
            pluginProxy = PluginProxy.create(customDeal, InspectProPriorityPlugin.class, "QMC_QCBD_INSPECTPROPRIORITY", null);
        }
        return pluginProxy;
    }


}
