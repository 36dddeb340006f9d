/*
 * Computes judgement results for one inspection-document JSON and returns a new JSON that holds
 * only the derived fields, keyed by row ids. getJudgeRes groups the "submeasuredvalentity" rows by
 * sample id and by project uuid. It then builds the sample results and the per-project counts and
 * results. Last it builds the material-row quantities, which read the sample results already
 * written into resultObj, so buildSampEntryResult must run before buildMatRowResult. Project rows
 * flagged as joined with a non-empty "joininspectstatus" are left out of both the measure copy and
 * the project results. Results use "Y"/"N"/"" for pass, fail or undecided, and "B"/"C"/"" for the
 * sampling result.
 */
package kd.qmc.qcbd.business.commonmodel.helper.inspect;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.qmc.qcbd.common.util.BaseUnitQtyConVertUtil;
import kd.qmc.qcbd.common.util.BigDecimalUtil;

public class InspectApiServiceHelper {
    /**
     *
     * @param requestObj 请求的检验单JSONObject
     * @param retMeasureJudge 是否返回样本结果的判定结果
     */
    public static JSONObject getJudgeRes(JSONObject requestObj, Boolean retMeasureJudge) {

        JSONObject resultObj = new JSONObject();
        resultObj.put("id", requestObj.getLong("id"));

        JSONArray measureEntry = requestObj.getJSONArray("submeasuredvalentity");
        JSONArray inspSubEntry = requestObj.getJSONArray("inspsubentity");

        // retMeasureJudge is unboxed here, so a null argument throws NullPointerException.
        if (retMeasureJudge) {
            buildMeasureEntry(measureEntry, inspSubEntry, resultObj);
        }
        // Collectors.groupingBy rejects null keys, so every measure row needs "exmapleid" and
        // "projuuid". The keys are Long for samples and String for projects.
        Map<Object, List<Object>> sampMeasureGroup = measureEntry.stream()
                .collect(Collectors.groupingBy(x->((JSONObject) x).getLong("exmapleid")));
        Map<Object, List<Object>> projMeasureGroup = measureEntry.stream()
                .collect(Collectors.groupingBy(x->((JSONObject) x).getString("projuuid")));
        JSONArray subSampEntry = requestObj.getJSONArray("subsampleresentity");
        // Counts all project rows, joined ones included; this is the row count a sample needs
        // before it can be judged "Y".
        int inspSize = inspSubEntry.size();
        buildSampEntryResult(sampMeasureGroup, subSampEntry, inspSize, resultObj);
        buildInspEntryResult(projMeasureGroup, inspSubEntry, resultObj);
        // 通过检验判定出检验单的物料行的抽样结果字段数据
        buildMatRowResult(requestObj, resultObj);

        return resultObj;
    }

    /**
     * Copies projuuid, exmapleid and measuredval_judge of each measure row whose project is not a
     * joined one with a status. Each measure row's projuuid must match some "uquuid", because the
     * Boolean lookup is unboxed.
     */
    private static void buildMeasureEntry(JSONArray measureEntry, JSONArray inspSubEntry, JSONObject resultObj) {
        JSONArray newSubmeasureEntry = new JSONArray();
        resultObj.put("submeasuredvalentity", newSubmeasureEntry);
        Map<String, Boolean> inspIsJoinStatus = new HashMap<>(16);
        for (Object inspObj : inspSubEntry) {
            JSONObject inspSubJsonObj = (JSONObject) inspObj;
            String uquuid = inspSubJsonObj.getString("uquuid");
            boolean isJoinStatus = inspSubJsonObj.getBoolean("isjoininspect")
                    && StringUtils.isNotEmpty(inspSubJsonObj.getString("joininspectstatus"));
            inspIsJoinStatus.put(uquuid, isJoinStatus);
        }
        for (Object measureObj : measureEntry) {
            JSONObject measureJsonObj = (JSONObject) measureObj;
            String projuuid = measureJsonObj.getString("projuuid");
            if (inspIsJoinStatus.get(projuuid)) {
                continue;
            }
            JSONObject newMeasureObj = new JSONObject();
            newMeasureObj.put("projuuid", projuuid);
            newMeasureObj.put("exmapleid", measureJsonObj.getLong("exmapleid"));
            newMeasureObj.put("measuredval_judge", measureJsonObj.getString("measuredval_judge"));
            newSubmeasureEntry.add(newMeasureObj);
        }
    }

    /**
     * 按样本汇总样本结果：
     * 判定数量"sampckval"：统计样本下“检验结果”或“判定结果”有值的记录数；
     * 判定数量为0时，样本结果为空；
     * 样本下有判定结果为不合格的记录时，样本结果为不合格；
     * 样本下的记录数等于投入项目数且判定结果都为合格时，样本结果为合格；
     * 其他情况样本结果为空。
     *
     * @param sampMeasureGroup
     * @param subSampEntry
     * @param inspSize
     * @param resultObj
     */
    public static void buildSampEntryResult(Map<Object, List<Object>> sampMeasureGroup, JSONArray subSampEntry, int inspSize, JSONObject resultObj) {
        JSONArray subSampEntryNew = new JSONArray();
        resultObj.put("subsampleresentity", subSampEntryNew);
        for (Object subSampObj : subSampEntry) {
            JSONObject subSampJsonObj = (JSONObject) subSampObj;
            JSONObject subSampJsonObjNew = new JSONObject();
            subSampEntryNew.add(subSampJsonObjNew);
            long sampleNumId = subSampJsonObj.getLong("samplenumid");
            subSampJsonObjNew.put("samplenumid", sampleNumId);
            // sampleNumId is boxed to Long, which matches the Long keys made by getLong during
            // grouping; a sample with no rows gets a count of 0.
            List<Object> sampMeasureList = sampMeasureGroup.get(sampleNumId);
            long sampCount = CollectionUtils.isEmpty(sampMeasureList) ? 0 :
                    sampMeasureList.stream().filter(x ->
                            StringUtils.isNotEmpty(((JSONObject) x).getString("measuredval_deter")) ||
                                    StringUtils.isNotEmpty(((JSONObject) x).getString("measuredval_rat"))).count();
            subSampJsonObjNew.put("sampckval", sampCount);
            // Example with inspSize 3. A sample with any "N" judge is "N". Three rows all "Y" give
            // "Y". Two rows both "Y" give "", because 2 ≠ 3. A sample whose rows have no deter or
            // rat value is "" whatever the judges say.
            if (0 == sampCount) {
                subSampJsonObjNew.put("sampleres", "");
            } else if (sampMeasureList.stream().anyMatch(x -> ("N".equals(((JSONObject) x).getString("measuredval_judge"))))) {
                subSampJsonObjNew.put("sampleres", "N");
            } else if (inspSize == sampMeasureList.size() && sampMeasureList.stream().allMatch(x -> ("Y".equals(((JSONObject) x).getString("measuredval_judge"))))) {
                subSampJsonObjNew.put("sampleres", "Y");
            } else {
                subSampJsonObjNew.put("sampleres", "");
            }
        }
    }

    /**
     * 按投入项目汇总：
     * 合格数量"projqualifiyqty"：统计投入项目下判定结果为合格的记录数；
     * 不合格数量"projunqualifiyqty"：统计投入项目下判定结果为不合格的记录数；
     * 检验样本数量"choosesampqty"：统计投入项目下的记录数；
     * 判定数量"projckval"：统计“检验结果”或“判定结果”有值的记录数
     */
    private static void buildInspEntryResult(Map<Object, List<Object>> projMeasureGroup, JSONArray inspSubEntry, JSONObject resultObj) {
        JSONArray inspSubEntryNew = new JSONArray();
        resultObj.put("inspsubentity", inspSubEntryNew);
        for (Object inspSubObj : inspSubEntry) {
            JSONObject inspSubJsonObj = (JSONObject) inspSubObj;
            if (inspSubJsonObj.getBoolean("isjoininspect")
                    && StringUtils.isNotEmpty(inspSubJsonObj.getString("joininspectstatus"))) {
                continue;
            }
            JSONObject inspSubJsonObjNew = new JSONObject();
            inspSubEntryNew.add(inspSubJsonObjNew);
            String uqUuid = inspSubJsonObj.getString("uquuid");
            inspSubJsonObjNew.put("uquuid", uqUuid);
            List<Object> projMeasureList = projMeasureGroup.get(uqUuid);
            BigDecimal qualifyQty = new BigDecimal(CollectionUtils.isEmpty(projMeasureList) ? 0 :
                    projMeasureList.stream().filter(x -> ("Y").equals(((JSONObject) x).getString("measuredval_judge"))).count());
            inspSubJsonObjNew.put("projqualifiyqty", qualifyQty);

            BigDecimal unqualifyQty = new BigDecimal(CollectionUtils.isEmpty(projMeasureList) ? 0 :
                    projMeasureList.stream().filter(x -> ("N").equals(((JSONObject) x).getString("measuredval_judge"))).count());
            inspSubJsonObjNew.put("projunqualifiyqty", unqualifyQty);

            // Counts every measure row of the project, judged or not.
            long chooseSampQty = CollectionUtils.isEmpty(projMeasureList) ? 0 : projMeasureList.size();
            inspSubJsonObjNew.put("choosesampqty", chooseSampQty);

            long inspProjCnt = CollectionUtils.isEmpty(projMeasureList) ? 0 : projMeasureList.stream()
                    .filter(x -> StringUtils.isNotEmpty(((JSONObject) x).getString("measuredval_deter"))
                            || StringUtils.isNotEmpty(((JSONObject) x).getString("measuredval_rat"))).count();
            inspSubJsonObjNew.put("projckval", inspProjCnt);

            // Passes the counts just computed to derive "projckresult".
            setProjCkresult(inspSubJsonObj, inspSubJsonObjNew, qualifyQty, unqualifyQty);

        }
    }

    /**
     * When judged rows do not exceed "projsampqty": more failures than "projacceptqty" gives "N".
     * A positive sample qty whose unjudged-or-failed remainder is still within the accept qty
     * gives "Y". Otherwise, and whenever judged rows exceed the sample qty, the result is "".
     * Example with sample 5 and accept 1: 4 Y gives 5-4=1 ≤ 1, so "Y"; 3 Y gives 2 > 1, so ""; 2 N
     * gives "N".
     */
    private static void setProjCkresult(JSONObject inspSubObj, JSONObject inspSubObjNew,
                                        BigDecimal qualifyQty, BigDecimal unqualifyQty) {
        BigDecimal acQty = inspSubObj.getBigDecimal("projacceptqty");
        String projckresult = "";
        BigDecimal projSampQty = inspSubObj.getBigDecimal("projsampqty");
        if (qualifyQty.add(unqualifyQty).compareTo(projSampQty) <= 0) {
            if (unqualifyQty.compareTo(acQty) > 0) {
                projckresult = "N";
            } else if (projSampQty.compareTo(BigDecimal.ZERO) > 0 && projSampQty.subtract(qualifyQty).compareTo(acQty) <= 0) {
                projckresult = "Y";
            }
        }
        inspSubObjNew.put("projckresult", projckresult);
    }

    /**
     * 根据样本结果统计物料行的合格、不合格样本量，并判定抽样结果
     *
     * @param matRow    检验单物料行
     * @param newMatRow 检验结果判定回写数据生成
     */
    private static void buildMatRowResult(JSONObject matRow, JSONObject newMatRow) {
        // Reads the sample rows that buildSampEntryResult already wrote into the result object,
        // not the request's own rows.
        JSONArray subSampEntry = newMatRow.getJSONArray("subsampleresentity");
        //样本结果[合格Y、不合格N]
        BigDecimal sampQualQty = new BigDecimal(subSampEntry.stream().filter(x -> ("Y").equalsIgnoreCase(((JSONObject) x).getString("sampleres"))).count());
        newMatRow.put("sampqualqty", sampQualQty);
        BigDecimal samUnqualQty = new BigDecimal(subSampEntry.stream().filter(x -> ("N").equalsIgnoreCase(((JSONObject) x).getString("sampleres"))).count());
        newMatRow.put("samunqualqty", samUnqualQty);
        //抽样结果[合格B，不合格C]：
        buildSamplingResult(matRow, newMatRow);
        //换算基本单位数量
        setBaseqty("sampqualqty", "basesampqlyqty", matRow, newMatRow);
        setBaseqty("samunqualqty", "basesampuqlyqty", matRow, newMatRow);
    }

    /**
     * Same rule as setProjCkresult, using "rinsqty" and the parsed "acstr" but without the
     * positive-quantity guard. Example with rinsqty 10 and ac 0: 10 qualified gives "B", 9
     * qualified gives 1 > 0 so "", and 1 unqualified gives "C".
     */
    public static void buildSamplingResult(JSONObject matRow, JSONObject newMatRow) {
        BigDecimal rinsQty = matRow.getBigDecimal("rinsqty");
        BigDecimal acNum = BigDecimalUtil.toBigDecimal(matRow.getString("acstr"));
        //合格、不合格样本量
        BigDecimal sampQualQty = newMatRow.getBigDecimal("sampqualqty");
        BigDecimal samUnqualQty = newMatRow.getBigDecimal("samunqualqty");
        String samplingresult = "";
        if (sampQualQty.add(samUnqualQty).compareTo(rinsQty) <= 0) {
            if (samUnqualQty.compareTo(acNum) > 0) {
                samplingresult = "C";
            } else if (rinsQty.subtract(sampQualQty).compareTo(acNum) <= 0) {
                samplingresult = "B";
            }
        }
        newMatRow.put("samplingresult", samplingresult);
    }

    /**
     * 设置本位字段
     *
     * @param srcField  原字段
     * @param baseField 本位字段
     * @param matRow    检验单物料行
     * @param newMatRow 检验结果判定回写数据生成
     */
    public static void setBaseqty(String srcField, String baseField, JSONObject matRow, JSONObject newMatRow) {
        // 物料
        Long materialid = matRow.getLong("materialid");
        // 单位
        Long unitId = matRow.getLong("unitfield");
        // 基本单位
        Long baseUnitId = matRow.getLong("baseunit");
        // Loads the base unit from cache and converts the count from the row's "unitfield" unit
        // into base-unit quantity for the given material.
        DynamicObject baseUnit = BusinessDataServiceHelper.loadSingleFromCache(baseUnitId, "bd_measureunits");
        BigDecimal srcValue = newMatRow.getBigDecimal(srcField);
        BigDecimal baseValue = BaseUnitQtyConVertUtil.getQtyConvert(materialid, unitId, srcValue, baseUnit);
        newMatRow.put(baseField, baseValue);
    }

}
