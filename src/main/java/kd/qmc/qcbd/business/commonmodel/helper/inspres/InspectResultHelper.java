/*
 * Builds the JSON request that an inspection-result processor receives. The outer object holds the
 * operation key and entity name, and a nested "dockParam" object holds the event name, the source
 * app ID, the entity name, the bill flag, the bill IDs, the processor name and an execute flag.
 * The array overload takes the entity name from the first bill, collects the primary keys, and
 * then delegates to the explicit overload.
 */
package kd.qmc.qcbd.business.commonmodel.helper.inspres;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.servicehelper.MetadataServiceHelper;

public class InspectResultHelper {

    /**
     * 检验结果处理器构造请求参数对象
     *
     * @param processor      Processor
     * @param billFlag       BillFlag
     * @param operationKey   OperationKey
     * @param dataEntitys    DataEntity,实体标识取自第一个业务数据对象
     * @return
     */
    public static JSONObject buildRequestObj(String processor, String billFlag, String operationKey, DynamicObject[] dataEntitys) {

        // A null or empty array returns an empty JSONObject, so the caller gets no "operate" or
        // "dockParam" keys at all.
        if(ArrayUtils.isEmpty(dataEntitys))return new JSONObject();


        // Only the first element's type supplies the entity name, so every bill in the array is
        // sent under that one name.
        String entityName = dataEntitys[0].getDynamicObjectType().getName();

        // The primary keys are collected into a Set, so duplicate bills collapse to a single ID.
        return buildRequestObj(processor,billFlag,operationKey,entityName,Arrays.stream(dataEntitys).map(x->x.getPkValue()).collect(Collectors.toSet()));
    }

    /**
     * 检验结果处理器构造请求参数对象
     *
     * @param processor      Processor
     * @param billFlag       BillFlag
     * @param operationKey   OperationKey
     * @param entityname     数据实体标识
     * @param billIds        单据ID集合
     * @return
     */
    public static JSONObject buildRequestObj(String processor, String billFlag, String operationKey,
                                              String entityname, Set<Object> billIds) {

        JSONObject requestObj = new JSONObject();

        // 操作
        requestObj.put("operate", operationKey );
        // 源单标识
        requestObj.put("metaKey", entityname);

        JSONObject dockParam = new JSONObject();

        // 操作
        String eventNumber = "audit".equals(operationKey) ? "inspinfo.audit" : "inspinfo.unaudit";
        // Only an exact "audit" maps to "inspinfo.audit", and any other key, including null, gives
        // "inspinfo.unaudit"; for example, "submit" yields "inspinfo.unaudit".
        dockParam.put("event", eventNumber);

        // 源单应用ID
        dockParam.put("srcAppID", MetadataServiceHelper.getDataEntityType(entityname).getAppId());
        // 源单标识
        dockParam.put("srcMetaKey", entityname);
        // 来源单据业务操作标志
        dockParam.put("billflag", billFlag);
        // 源单单据ID
        dockParam.put("srcBillIDs", billIds);

        // 支持通过指定处理器执行对应的处理
        dockParam.put("processor", processor);
        // 启用inspresult ops处理
        dockParam.put("inspresultExcute", "true");

        // The parameters are nested rather than merged, so consumers read them under
        // requestObj.dockParam.
        requestObj.put("dockParam", dockParam);

        return requestObj;
    }


}
