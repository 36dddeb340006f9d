/*
 * Checks the multi-select "promatchdimen" on a form model, then clears or defaults the fields that
 * depend on dimensions that are not selected. validDataByPromatchDimen returns a string map. A
 * failed check puts "passCheck" = "false" and returns at once, so no field is cleared. A passed
 * check goes on to null the header "biztypeid" and columns of "entryentity" for each missing
 * dimension, and then sets "passCheck" = "true". setEntryValueEach does the per-row writes by
 * writing one value to every row index.
 */
package kd.qmc.qcbd.business.commonmodel.helper.basedata;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.form.IFormView;
import kd.qmc.qcbd.common.constant.InspectproConst;
import kd.qmc.qcbd.common.util.ControlUtil;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;

public class InspectProHelper {
    public static Map<String, String> validDataByPromatchDimen(IFormView view, List<String> warnList, ChangeData changeData) {
        // Values are strings, not booleans: "passCheck" is always set, and "chooseQmcRoute" is set
        // only when all three ids in qrouteIds are selected.
        Map<String, String> result = new HashMap<>(16);
        IDataModel model = view.getModel();
        Set<Long> promatchDimens = DynamicObjDataUtil.getDataModelMulbasedataIds(model, "promatchdimen");
        //选择了工艺路线、工序序列号、工序号
        Set<Long> qrouteIds = new HashSet<>(3);
        qrouteIds.add(1599908243205898240L);
        qrouteIds.add(1599908442980597760L);
        qrouteIds.add(1599908959274254336L);
        // The three ids must be picked all together or not at all. Picking only the first gives
        // anyMatch true and containsAll false, so the check fails; picking none skips the block.
        if (qrouteIds.stream().anyMatch(promatchDimens::contains)) {
            if (!promatchDimens.containsAll(qrouteIds)) {
                result.put("passCheck", "false");
                String errMsg = ResManager.loadKDString("维度：“工艺路线编码”、“工序序列号”、“工序号”需同时选择。",
                        "InspectProHelper_0", "qmc-qcbd-business-commonmodel", new Object[0]);
                // A change event takes precedence: the tip is shown and the field is put back to
                // its old value. With no changeData the message goes to warnList. If both are
                // null, the caller gets only "passCheck" = "false" and no message.
                if (null != changeData) {
                    view.showTipNotification(errMsg);
                    ControlUtil.setValueWithoutPropchange(model, view, "promatchdimen", changeData.getOldValue());
                    return result;
                }
                if (null != warnList) {
                    warnList.add(errMsg);
                    return result;
                }
                return result;
            } else {
                // Only the all-three case reaches here, and it falls through to the clearing steps
                // below.
                result.put("chooseQmcRoute", "true");
            }
        }
        //已不选择检验类型匹配维度，清空检验类型
        if (!promatchDimens.contains(1615104834913007616L)) {
            // This and the resets below run only after the dimension check has passed.
            model.setValue("biztypeid", null);
        }
        DynamicObjectCollection entrys = model.getEntryEntity("entryentity");
        //已不选择供应商匹配维度，清空检验项目供应商
        if (!promatchDimens.contains(1599887438686307328L)) {
            setEntryValueEach(model, entrys, "supplier", null);
        }
        //选择了物料匹配维度，设置方式为空的行默认为物料
        if (promatchDimens.contains(1599303399160004608L)) {
            // Only rows whose "setuptype" is blank get the default; rows that already have a value
            // keep it.
            for (int i = 0; i < entrys.size(); i++) {
                if (StringUtils.isBlank(entrys.get(i).getString("setuptype"))) {
                    model.setValue("setuptype", InspectproConst.SETUPENUM.MAT.getValue(), i);
                }
            }
        }
        //已不选择物料匹配维度，清空检验项目物料相关字段
        if (!promatchDimens.contains(1599303399160004608L)) {
            for (String field : InspectproConst.BIZMATFIELD) {
                setEntryValueEach(model, entrys, field, null);
            }
        }
        //已不选择工艺路线编码匹配维度，清空检验项目工艺相关字段
        if (!promatchDimens.contains(1599908243205898240L)) {
            for (String field : InspectproConst.BIZTECFIELD) {
                setEntryValueEach(model, entrys, field, null);
            }
        }
        result.put("passCheck", "true");
        return result;
    }

    /**
     * Calls model.setValue once per row index from 0 to size - 1, so an empty collection writes
     * nothing. The size is read once, before the loop starts.
     */
    public static void setEntryValueEach(IDataModel model, DynamicObjectCollection entrys, String filed, String value) {
        for (int i = 0, len = entrys.size(); i < len; i++) {
            model.setValue(filed, value, i);
        }
    }
}
