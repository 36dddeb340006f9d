/*
 * Keeps the quantities and results of one material row of an inspection bill consistent with its
 * three sub-entries: sample rows, inspection item rows and measure point rows. refreshSampAndInsp
 * is the central path. It tidies and renumbers the measure rows, then groups them by sample id and
 * by item uuid. From those groups it recomputes each sample's value count and result, then each
 * item's counts and result, and finally the material row's qualified counts, sampling result and
 * base-unit quantities. setRinsQty, createSample, rinsQtyPropChange and the clear methods adjust
 * the sampling quantity and the sample rows around that path. All state lives in the DynamicObject
 * rows passed in; a form view is used only to push changes to the screen.
 */
package kd.qmc.qcbd.business.commonmodel.helper.inspect;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.qmc.qcbd.business.helper.inspectexecute.InspectBillSampleHelper;
import kd.qmc.qcbd.business.helper.inspectexecute.InspectCkvalHelper;
import kd.qmc.qcbd.business.helper.inspectexecute.InspectCommonHelper;
import kd.qmc.qcbd.business.inspbill.project.CheckProjectCaleFactory;
import kd.qmc.qcbd.business.inspbill.project.ICheckProjectCaleStrategy;
import kd.qmc.qcbd.common.constant.basedata.inspectstd.InspectstdConst;
import kd.qmc.qcbd.common.model.inspbill.project.CheckProjectCaleModel;
import kd.qmc.qcbd.common.model.inspbill.project.CkSampleCaleModel;
import kd.qmc.qcbd.common.model.inspbill.project.CkSampleCaleResModel;
import kd.qmc.qcbd.common.util.BaseUnitQtyConVertUtil;
import kd.qmc.qcbd.common.util.BigDecimalUtil;

public class InspectServiceHelper{
    /**
     * 主判定
     * @param compareStr 比较字符串
     * @param normtype 规范代码
     * @param calcDetermineResModel 计算入参对象
     * @return 判定结果，无对应策略时为空字符串
     */
    public static String judgmentResultMain(String compareStr, String normtype, CheckProjectCaleModel calcDetermineResModel) {

        // The factory picks a strategy from the compare string and norm type pair; a pair it does
        // not know yields null, and the caller then gets an empty string instead of a judgment.
        ICheckProjectCaleStrategy strategy = CheckProjectCaleFactory.getInstance().getCkProjectStrategy(compareStr, normtype);
        if(null == strategy){
            return "";
        }
        return strategy.judgmentResultMain(calcDetermineResModel);
    }

    /**
     * 根据实体Id和数量返回样品Id
     * @param mainEntityId 业务实体Id 如：检验单-qim_inspectbill
     * @param count 获取数量
     * @return
     */
    public static long []getSampIds(String mainEntityId, int count) {
        return InspectCkvalHelper.getSampIds(mainEntityId, count);
    }

    /**
     * 检验实体数据变更，刷新样本结果的变化
     * 1、样本:检验结果、检验值
     * 2、检验项目：合格数、不合格数、检验值字符串
     * 3、物料信息：合格数、不合格数、抽样结果
     * @param matRow 检验单 - 物料分录行
     * @param refreshMatRow 是否刷新物料分录行
     */
    public static void refreshSampAndInsp(DynamicObject matRow, Boolean refreshMatRow){

        DynamicObjectCollection measureEntry = matRow.getDynamicObjectCollection("submeasuredvalentity");
        // 1格式化 检验点分录
        formatMeasureEntry(measureEntry);

        // Grouping happens after formatting, so rows removed by formatMeasureEntry never reach the
        // sample or item calculations. Rows with the same sample id, or the same project uuid,
        // fall into one list.
        Map<Long,List<DynamicObject>> sampMeasureGroup = measureEntry.stream().collect(Collectors.groupingBy(x -> x.getLong("exmapleid")));
        Map<String,List<DynamicObject>> projMeasureGroup = measureEntry.stream().collect(Collectors.groupingBy(x -> x.getString("projuuid")));


        /** 样品分录 **/
        DynamicObjectCollection subSampEntry = matRow.getDynamicObjectCollection("subsampleresentity");
        /** 检验项目分录 **/
        DynamicObjectCollection inspSubEntry = matRow.getDynamicObjectCollection("inspsubentity");
        // The item count is the bar for a Y sample result: a sample is Y only when it has exactly
        // one measure row per inspection item.
        int inspSize = inspSubEntry.size();

        // 2刷新 样本分录
        refreshSampEntry(sampMeasureGroup, subSampEntry, inspSize);

        // 3刷新 检验项目分录
        refreshInspEntry(projMeasureGroup, inspSubEntry);
        // 4刷新 物料分录
        if(refreshMatRow){
            // This must run after refreshSampEntry, because it counts the sampleres values that
            // call has just written.
            refreshMatRow(matRow, subSampEntry);
        }

    }

    /**
     * 清空 检验项目数量相关字段
     * @param matRow 检验单 - 物料分录行
     * @param view 表单
     */
    public static void clearInspInfo(DynamicObject matRow, IFormView view){

        DynamicObjectCollection inspEntrys = matRow.getDynamicObjectCollection("inspsubentity");
        int size = inspEntrys.size();
        for (int i = 0; i < size; i++) {
            DynamicObject inspEntry = inspEntrys.get(i);
            // 清空  检验项目数量相关字段
            clearInspitemCkValInfo(inspEntry);
        }
        // With a null view only the data is cleared; rinsQtyPropChange and setRinsQty call it that
        // way, and the cache and screen are then left to the caller.
        if(null != view){
            IDataModel model = view.getModel();
            model.updateEntryCache(inspEntrys);
            view.updateView("inspsubentity");
        }
    }

    /**
     * 清空 样品分录和检验点检验结果分录
     *
     * @param matRow 检验单 - 物料分录行
     * @param view   表单
     */
    public static void clearExampleInfo(DynamicObject matRow, IFormView view) {
        // 样品分录
        DynamicObjectCollection subSampEntry = matRow.getDynamicObjectCollection("subsampleresentity");
        // Both entries are cleared together because measure rows point at samples by sample id;
        // leaving either one would keep rows that refer to nothing.
        subSampEntry.clear();
        // 检验点检验结果分录
        DynamicObjectCollection subMeasureEntry = matRow.getDynamicObjectCollection("submeasuredvalentity");
        subMeasureEntry.clear();
        if(null != view){
            // 单据界面更新
            IDataModel model = view.getModel();
            model.updateEntryCache(subSampEntry);
            view.updateView("subsampleresentity");

            model.updateEntryCache(subMeasureEntry);
            view.updateView("submeasuredvalentity");
        }
    }

    /**
     * 处理物料分录 抽样量变化时，内部明细的变化
     * 抽样量小于样品分录行数时，清空检验项目数量相关字段
     * 并清空样品分录和检验点检验结果分录
     * @param pcDataEntity 单据数据
     * @param rinsQty 抽样量
     * @param matRowIndex 物料分录Index
     */
    public static void rinsQtyPropChange(DynamicObject pcDataEntity, Object rinsQty, int matRowIndex) {

        // A value that is not a BigDecimal, null included, counts as 0, so any existing sample row
        // then triggers the clear. intValue truncates, so 2.7 becomes 2.
        int rinsQtyIntValue = 0;
        if(rinsQty instanceof BigDecimal){
            rinsQtyIntValue = ((BigDecimal)rinsQty).intValue();
        }
        DynamicObject matRow = pcDataEntity.getDynamicObjectCollection("matintoentity").get(matRowIndex);
        DynamicObjectCollection subSampEntry = matRow.getDynamicObjectCollection("subsampleresentity");
        // 判断 抽样量 < 样品结果分录 大小
        if(rinsQtyIntValue < subSampEntry.size()){
            DynamicObjectCollection inspSubEntrys = matRow.getDynamicObjectCollection("inspsubentity");
            int size = inspSubEntrys.size();
            for (int i = 0; i < size; i++) {
                DynamicObject inspEntry = inspSubEntrys.get(i);
                clearInspitemCkValInfo(inspEntry);
            }
            clearExampleInfo(matRow, null);
        }
    }

    /**
     * 新增样品
     * @param pcEntityFromCache 检验单实体
     * @param matRowIndex 检验单当前物料行号
     * @return 是否新增了样品
     */
    public static boolean createSample(DynamicObject pcEntityFromCache, int matRowIndex) {
        DynamicObject pcMatRow = pcEntityFromCache.getDynamicObjectCollection("matintoentity").get(matRowIndex);
        // 抽样量
        int rinsQty = pcMatRow.getBigDecimal("rinsqty").intValue();
        // 样品分录
        DynamicObjectCollection pcSampSubEntry = pcMatRow.getDynamicObjectCollection("subsampleresentity");
        int pcSampSize = pcSampSubEntry.size();

        // Sample rows are only ever added here, never removed: a sampling quantity of 5 with 2
        // rows adds 3, and a quantity of 1 with 2 rows adds nothing and returns false.
        boolean create = rinsQty > pcSampSize;
        if(create){
            // 实际新增行数 = 抽样量 - 样品分录大小
            int addRowCount = rinsQty - pcSampSize;
            // All new ids come from one call keyed by the bill's entity type name, and the array
            // is read at index i, so it must hold at least addRowCount ids.
            long[] longIds = getSampIds(pcEntityFromCache.getDataEntityType().getName(), addRowCount);
            // 索引从0开始
            for (int i = 0; i < addRowCount; i++) {
                DynamicObject sampRow = pcSampSubEntry.addNew();
                sampRow.set("samplenumid", Long.valueOf(longIds[i]));

                // 序号
                sampRow.set("seq", i+pcSampSize+1);
                // 样品编号
                String sampleNumPrefix = ResManager.loadKDString("样本","MeasureValueServiceHelper_0",
                        "qmc-qcbd-business-commonmodel", new Object[0]);
                // The number continues after the existing rows: with 2 rows present, the new ones
                // become prefix+3, prefix+4 and prefix+5, as does the seq set above.
                sampRow.set("samplenum", sampleNumPrefix + (i+pcSampSize+1));
            }
        }
        return create;

    }

    /**
     * 删除检验项目对应的检验结果分录
     * @param pcDataEntity
     * @param matRowIndex 物料分录index
     * @param inspRowIndex 检验项目分录index
     */
    public static void deleteSubMeasures(DynamicObject pcDataEntity, int matRowIndex, int inspRowIndex) {

        DynamicObject matRow = pcDataEntity.getDynamicObjectCollection("matintoentity").get(matRowIndex);
        // 检验项目分录
        DynamicObject inspRow = matRow.getDynamicObjectCollection("inspsubentity").get(inspRowIndex);
        // 已选样品数量 为0或空不处理

        BigDecimal chooseSampqty = inspRow.getBigDecimal("choosesampqty");
        // No selected samples means no measure rows for this item to remove, so the entries and
        // counts are left exactly as they are.
        if(null == chooseSampqty || chooseSampqty.compareTo(BigDecimal.ZERO)<=0){
            return;
        }
        // 过滤出相关检验项数据, 并删除
        String uqUuid = inspRow.getString("uquuid");
        // 检验点检验结果分录
        DynamicObjectCollection subMeasureEntry = matRow.getDynamicObjectCollection("submeasuredvalentity");
        // A measure row belongs to an item when its projuuid equals the item's uquuid.
        List<DynamicObject> removeList = subMeasureEntry.stream()
                .filter(x -> uqUuid.equals(x.getString("projuuid")))
                .collect(Collectors.toList());
        subMeasureEntry.removeAll(removeList);

        // 找到删除检验数据包含检验值的样品ID
        Set<String> sampIdSet = removeList.stream()
                .filter(x -> (StringUtils.isNotEmpty(x.getString("measuredval_deter")) || StringUtils.isNotEmpty(x.getString("measuredval_rat"))))
                .map(x -> x.getString("exmapleid"))
                .collect(Collectors.toSet());
        // 样品分录
        DynamicObjectCollection sampEntry = matRow.getDynamicObjectCollection("subsampleresentity");
        for(DynamicObject sampRow : sampEntry){
            // exmapleid was read as a string, so samplenumid is turned into a string to compare.
            // Because the ids sit in a set, each sample is decremented at most once, however many
            // of its removed rows had values.
            if(sampIdSet.contains(String.valueOf(sampRow.get("samplenumid")))){
                sampRow.set("sampckval", sampRow.getBigDecimal("sampckval").subtract(BigDecimal.ONE));
            }
        }
        // 刷新项目检验结果分录-》刷新样品分录
        refreshSampAndInsp(matRow, true);
    }

    /**
     * 非比规范检验值格式化为10位数，（"-"号不算）
     * @param inspSubRow 检验项目行
     * @param fieldKey 检验值字段Key
     */
    public static void dealSpecValue(DynamicObject inspSubRow, String fieldKey){
        String normType = inspSubRow.getString("normtype");
        String specValue = inspSubRow.getString("specvalue");
        String formatSpecValue = BigDecimalUtil.parserBigDecimalStr(specValue, 10);
        // Norm type B, an empty spec value, or a value already equal to its 10-digit form leaves
        // the target field untouched.
        if(InspectstdConst.NORMTYPEENUM.B.name().equals(normType) || StringUtils.isEmpty(specValue) || formatSpecValue.equals(specValue)){
            return;
        }
        // The formatted spec value is written to fieldKey, which need not be the specvalue field
        // itself.
        inspSubRow.set(fieldKey, formatSpecValue);
    }

    /**
     * 刷新 抽样结果
     * @param matRow
     */
    public static void refreshSamplingResult(DynamicObject matRow) {
        // 1、可抽样批质量
        BigDecimal rinsQty = matRow.getBigDecimal("rinsqty");
        // 2、接收数
        BigDecimal acNum = BigDecimalUtil.toBigDecimal(matRow.getString("acstr"));
        // 3、抽检合格数量
        BigDecimal sampQualQty = matRow.getBigDecimal("sampqualqty");
        // 4、抽检不合格数量
        BigDecimal samUnqualQty = matRow.getBigDecimal("samunqualqty");

        // 抽检合格数量+抽检不合格数量 <= 可抽样批质量
        if( sampQualQty.add(samUnqualQty).compareTo(rinsQty) > 0 ){
            // If the qualified and unqualified counts add up to more than the sampling quantity,
            // the existing result is kept.
            return;
        }
        // With a sampling quantity of 5 and an accept number of 1: 2 unqualified gives C, and 4
        // qualified with 0 unqualified gives B (5-4=1, not above 1). 2 qualified with 1
        // unqualified matches neither branch, so the previous result stays.
        if (samUnqualQty.compareTo(acNum) > 0){
            // 抽检不合格数量 > 接收数
            matRow.set("samplingresult", "C");
        }else if(rinsQty.subtract(sampQualQty).compareTo(acNum) <= 0){
            // 可抽样批质量 - 抽检合格数量 <= 接收数
            matRow.set("samplingresult", "B");
        }
    }

    /**
     * 设置物料辅助单位转基本单位后的数据
     * @param srcField 物料辅助单位数量字段
     * @param baseField 物料基本单位数量字段
     * @param matRow 物料
     * @param cacheMap 单位缓存对象
     */
    public static void setBaseqty(String srcField, String baseField, DynamicObject matRow, Map<String, DynamicObject> cacheMap) {
        // 1、物料
        DynamicObject materialObj = matRow.getDynamicObject("materialid");
        // 2、辅助单位
        DynamicObject unitObj = matRow.getDynamicObject("unitfield");
        // 3、基本单位
        DynamicObject baseUnit = matRow.getDynamicObject("baseunit");

        // If the material, the auxiliary unit or the base unit is missing, the base quantity field
        // keeps its old value.
        if (null != materialObj && null != unitObj && null != baseUnit) {
            long materialid = materialObj.getLong("id");
            long unitId = unitObj.getLong("id");
            // 辅助单位数量
            BigDecimal srcValue = matRow.getBigDecimal(srcField);
            // The cache map is passed through so that repeated conversions, such as the two in
            // refreshMatRow, can reuse looked-up unit data.
            BigDecimal baseValue = BaseUnitQtyConVertUtil.getQtyConvert(materialid, unitId, srcValue, baseUnit, cacheMap);
            matRow.set(baseField, baseValue);
        }
    }



    /**
     * 更新检验项目样本量及物料抽样量
     * @param matRowIndex
     * @param pcDataEntity
     */
    public static void updateSampAndProjSampQtyCommon(int matRowIndex, DynamicObject pcDataEntity, BigDecimal maxSampQty, Boolean ignoreJoinInsp) {
        DynamicObject matRow = pcDataEntity.getDynamicObjectCollection("matintoentity").get(matRowIndex);

        // Rows that have a unitfield property use it; otherwise the unit property is read.
        DynamicObject unit = matRow.containsProperty("unitfield") ? matRow.getDynamicObject("unitfield") : matRow.getDynamicObject("unit");
        BigDecimal matQty = matRow.getBigDecimal("materialqty");

        // 检验项目分录
        DynamicObjectCollection inspSubEntry = matRow.getDynamicObjectCollection("inspsubentity");

        // The sample number rule is read once per bill and applied to every item row.
        String rule = InspectCommonHelper.getSampNumRule(pcDataEntity);

        for (DynamicObject inspSubRow : inspSubEntry) {
            // The flag is unboxed here, so it must not be null.
            if(ignoreJoinInsp){
                // 参与检验且有来源检验项目行,跳过处理
                if(inspSubRow.getBoolean("isjoininspect") && inspSubRow.getLong("srcitementryid") > 0){
                    continue;
                }
            }
            // 样品明细
            CkSampleCaleResModel resModel = InspectCkvalHelper.getSampInfoByInspRow(inspSubRow.getDynamicObject("projsamp"), unit, matQty, rule);

            BigDecimal sampleSize = resModel.getRinsQty();
            inspSubRow.set("projsampqty", sampleSize);
            inspSubRow.set("projacceptqty", resModel.getAcceptyQty());
            // The running value starts from the caller's maxSampQty and is combined with each
            // processed item's sample size; skipped items do not take part.
            maxSampQty = InspectCommonHelper.getMaxSampQty(maxSampQty, sampleSize);
        }
        setRinsQty(matRow, maxSampQty);
    }

    /**
     * 更新样本量
     * @param matRow
     * @param maxSampQty
     */
    public static void setRinsQty(DynamicObject matRow, BigDecimal maxSampQty) {

        BigDecimal rinsQty = matRow.getBigDecimal("rinsqty");
        // 检验点检验结果分录
        DynamicObjectCollection subMeasures = matRow.getDynamicObjectCollection("submeasuredvalentity");

        DynamicObjectCollection inspSubEntry = matRow.getDynamicObjectCollection("inspsubentity");

        // This yields the largest item sample quantity, or 0 when there are no item rows.
        BigDecimal maxProjSampQty = inspSubEntry.stream()
                .map(x -> x.getBigDecimal("projsampqty"))
                .max(Comparator.comparing(x -> x))
                .orElse(BigDecimal.ZERO);
        // The target never falls below the largest item sample quantity: a request of 10 with an
        // item needing 13 becomes 13.
        if(maxSampQty.compareTo(maxProjSampQty) < 0){
            maxSampQty = maxProjSampQty;
        }
        // Without measure rows nothing depends on the old quantity, so the new value is set
        // directly.
        if(subMeasures.isEmpty()){
            matRow.set("rinsqty", maxSampQty);
        }else if(maxSampQty.compareTo(rinsQty)>0){
            matRow.set("rinsqty", maxSampQty);
        }else if(maxSampQty.compareTo(rinsQty)<0) {
            for (DynamicObject subMeasureObj : subMeasures) {
                String measureValueDeter = subMeasureObj.getString("measuredval_deter");
                if(StringUtils.isNotEmpty(measureValueDeter)){
                    return;
                }
                String measureValueRat = subMeasureObj.getString("measuredval_rat");
                if(StringUtils.isNotEmpty(measureValueRat)){
                    return;
                }
                String measureValueJudge = subMeasureObj.getString("measuredval_judge");
                if(StringUtils.isNotEmpty(measureValueJudge)){
                    return;
                }
                String measureComment = subMeasureObj.getString("measure_comment");
                if(StringUtils.isNotEmpty(measureComment)){
                    return;
                }

            }
            // After a shrink, the old samples and item counts no longer match the quantity, so
            // both are cleared; new samples come from createSample.
            matRow.set("rinsqty", maxSampQty);
            // 清空样品明细信息和检验项目数量
            clearExampleInfo(matRow, null);
            clearInspInfo(matRow, null);
        }
    }

    /**
     * 获取样品量抽样信息
     * @param pcDataEntity
     * @param matRowIndex
     * @return
     */
    public static CkSampleCaleResModel getSampInfoByMatRow(DynamicObject pcDataEntity, int matRowIndex){
        // When the row has no sampling scheme object, an empty result model is returned rather
        // than null.
        CkSampleCaleResModel resModel = new CkSampleCaleResModel();
        DynamicObject matRow = pcDataEntity.getDynamicObjectCollection("matintoentity").get(matRowIndex);
        String rule = InspectCommonHelper.getSampNumRule(pcDataEntity);

        Object sampScheme = matRow.get("sampscheme");
        if(sampScheme instanceof DynamicObject){
            CkSampleCaleModel sampleModel = new CkSampleCaleModel((DynamicObject) sampScheme, matRow.getBigDecimal("materialqty"), matRow.getDynamicObject("unitfield"), rule);
            resModel = InspectBillSampleHelper.getSampleInfo(sampleModel);
        }

        return resModel;
    }

    /**
     * 设置项目检验结果
     * @param inspSubObj 单据行对象
     * @param qualifyQty 合格数量
     * @param unqualifyQty 不合格数量
     */
    public static void setProjCkresult(DynamicObject inspSubObj, BigDecimal qualifyQty, BigDecimal unqualifyQty) {
        // 项目可接受数
        BigDecimal acQty = inspSubObj.getBigDecimal("projacceptqty");
        // 项目抽样数
        BigDecimal projSampQty = inspSubObj.getBigDecimal("projsampqty");

        // If the counts add up to more than the item's sample quantity, the previous item result
        // is kept.
        if( qualifyQty.add(unqualifyQty).compareTo(projSampQty)> 0 ){
            return ;
        }

        // With a sample quantity of 5 and an accept quantity of 0: 1 unqualified gives N, and 5
        // qualified gives Y (5-5=0). 3 qualified with 0 unqualified gives neither, so the previous
        // result stays.
        if (unqualifyQty.compareTo(acQty) > 0) {
            inspSubObj.set("projckresult", "N");
        } else if (projSampQty.compareTo(BigDecimal.ZERO)>0 && projSampQty.subtract(qualifyQty).compareTo(acQty) <= 0) {
            inspSubObj.set("projckresult", "Y");
        }
    }

    /**
     * 刷新物料数据
     * @param matRow
     * @param subSampEntry 样品分录
     */
    public static void refreshMatRow(DynamicObject matRow, DynamicObjectCollection subSampEntry) {

        // Rows without the qualified-count property are skipped entirely, including the sampling
        // result and base-unit updates.
        if(!matRow.containsProperty("sampqualqty")){
            return;
        }
        // 抽检合格数量:结果为Y的样品分录行数
        BigDecimal sampQualQty = new BigDecimal(subSampEntry.stream().filter(x -> "Y".equalsIgnoreCase(x.getString("sampleres"))).count());
        matRow.set("sampqualqty", sampQualQty);
        // 抽检不合格数量:结果为N的样品分录行数
        BigDecimal samUnqualQty = new BigDecimal(subSampEntry.stream().filter(x -> "N".equalsIgnoreCase(x.getString("sampleres"))).count());
        matRow.set("samunqualqty", samUnqualQty);
        // 刷新 抽样结果
        refreshSamplingResult(matRow);


        // One cache serves both conversions below.
        Map<String,DynamicObject> cacheCovertQtyMap = new HashMap<>(16);

        setBaseqty("sampqualqty","basesampqlyqty", matRow,cacheCovertQtyMap);
        setBaseqty("samunqualqty","basesampuqlyqty", matRow,cacheCovertQtyMap);
    }

    /**
     * 格式化 检验结果分录
     * @param measureEntry
     */
    private static void formatMeasureEntry(DynamicObjectCollection measureEntry){
        // 去掉样品序号为-1且无检验值的行
        measureEntry.removeIf(x -> -1 == x.getInt("samp_seq")
                && StringUtils.isEmpty(x.getString("measuredval_rat"))
                && StringUtils.isEmpty(x.getString("measuredval_deter")));

        // seq becomes the row position, counting from 1. samp_seq restarts at 1 for each project
        // uuid, in entry order: items A, A, B, A get 1, 2, 1, 3.
        Map<String,Integer> sampSeqMap = new HashMap<>(16);
        int size = measureEntry.size();
        for(int i=0;i<size;i++){
            DynamicObject measureRow = measureEntry.get(i);
            measureRow.set("seq", Integer.valueOf(i+1));
            String projuuid = measureRow.getString("projuuid");
            if(!sampSeqMap.containsKey(projuuid)){
                sampSeqMap.put(projuuid, 0);
            }
            Integer sampSeq = sampSeqMap.get(projuuid) + 1;
            sampSeqMap.put(projuuid,sampSeq);
            measureRow.set("samp_seq", sampSeq);
        }
    }

    /**
     * Sets each sample row's value count and result from its measure rows. inspSize is the number
     * of inspection items, used to require complete coverage before a Y result.
     */
    private static void refreshSampEntry(Map<Long,List<DynamicObject>> sampMeasureGroup, DynamicObjectCollection subSampEntry, int inspSize) {
        // 样品分录遍历
        for(DynamicObject subSampObj : subSampEntry){
            // 样品编号
            long sampleNumId = subSampObj.getLong("samplenumid");
            // 该样品号下的所有检验点数据
            List<DynamicObject> sampMeasureList = sampMeasureGroup.get(sampleNumId);
            // 该样品下有检验值的检验点数量
            long sampCount = CollectionUtils.isEmpty(sampMeasureList) ? 0L :
                    sampMeasureList.stream()
                            .filter(x -> (StringUtils.isNotEmpty(x.getString("measuredval_deter")) || StringUtils.isNotEmpty(x.getString("measuredval_rat"))))
                            .count();
            // 【样品分录】检验值
            subSampObj.set("sampckval", sampCount);
            // A sample with no values gets an empty result, even if some of its rows carry
            // judgments.
            if(0 == sampCount){
                // 无检验值 【样品结果】为空
                subSampObj.set("sampleres","");
                continue;
            }
            // 该样品下是否有项目检验结果为N?
            if(sampMeasureList.stream().anyMatch(x -> "N".equals(x.getString("measuredval_judge")))){
                // 【样品结果】为N
                subSampObj.set("sampleres", "N");
            }else if(inspSize == sampMeasureList.size() && sampMeasureList.stream().allMatch(x -> "Y".equals(x.getString("measuredval_judge")))){
                // 样品下是否都是Y,且检验项目分录大小 = 样品下检验数据行数 (是：【样品结果】为Y)
                subSampObj.set("sampleres", "Y");
            }else {
                // 其他 【样品结果】为空
                subSampObj.set("sampleres","");
            }
        }
    }

    /**
     * Recomputes each item's qualified and unqualified counts, selected sample count and value
     * count from the measure rows that share its uuid, then derives the item result from them.
     */
    private static void refreshInspEntry(Map<String,List<DynamicObject>> projMeasureGroup, DynamicObjectCollection inspSubEntry) {
        // 检验项目遍历
        for(DynamicObject inspSubObj : inspSubEntry){
            // Items taking part in a joint inspection that already have a status are skipped, so
            // their counts and result stay as they were.
            if (inspSubObj.containsProperty("joininspectstatus")){
                if(inspSubObj.getBoolean("isjoininspect") && StringUtils.isNotEmpty(inspSubObj.getString("joininspectstatus"))){
                    continue;
                }
            }
            String uqUuid = inspSubObj.getString("uquuid");
            // 检验项目下所有的检验结果数据
            List<DynamicObject> projMeasureList = projMeasureGroup.get(uqUuid);
            // 检验项目下的所有合格数据明细
            BigDecimal qualifyQty = new BigDecimal(CollectionUtils.isEmpty(projMeasureList) ? 0L :
                    projMeasureList.stream().filter(x -> "Y".equals(x.getString("measuredval_judge"))).count());
            // 设置合格数量
            inspSubObj.set("projqualifiyqty", qualifyQty);

            // 检验项目下的所有不合格数据明细
            BigDecimal unqualifyQty = new BigDecimal(CollectionUtils.isEmpty(projMeasureList) ? 0L :
                    projMeasureList.stream().filter(x -> "N".equals(x.getString("measuredval_judge"))).count());
            // 设置不合格数量
            inspSubObj.set("projunqualifiyqty", unqualifyQty);

            // 项目下的实际样品量
            long chooseSampQty = CollectionUtils.isEmpty(projMeasureList) ? 0L : projMeasureList.size();
            // 已选样品数量
            inspSubObj.set("choosesampqty", chooseSampQty);

            // 检验项目下的所有检验数值数据明细
            long inspProjCnt = CollectionUtils.isEmpty(projMeasureList) ? 0L :
                    projMeasureList.stream().filter(x -> (StringUtils.isNotEmpty(x.getString("measuredval_deter")) || StringUtils.isNotEmpty(x.getString("measuredval_rat"))))
                            .count();
            // 设置数值数量
            inspSubObj.set("projckval", inspProjCnt);

            // 设置项目检验结果
            setProjCkresult(inspSubObj, qualifyQty, unqualifyQty);

        }
    }

    /**
     * 清空 检验项目数量相关字段
     * @param inspRow
     */
    private static void clearInspitemCkValInfo(DynamicObject inspRow) {
        // Count fields are set to null, not zero. The value string is reset to whatever
        // InspectCkvalHelper.getCkValStr returns.
        inspRow.set("projckval", null);

        inspRow.set("choosesampqty", null);
        inspRow.set("projqualifiyqty", null);
        inspRow.set("projunqualifiyqty", null);
        inspRow.set("projckresult", null);

        inspRow.set("projckvalstr", InspectCkvalHelper.getCkValStr());
    }
}
