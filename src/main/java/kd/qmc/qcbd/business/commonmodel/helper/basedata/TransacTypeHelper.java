/*
 * Reads "qcbd_transactype" base data. getFirstDefaultTransacType fetches the enabled, default
 * records of one biztype within an org's base-data scope and returns one of them, or null.
 * isChangeDimenOfTransacType compares the "promatchdimen" id sets of two records to decide whether
 * inspection rules need to be matched again.
 */
package kd.qmc.qcbd.business.commonmodel.helper.basedata;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;

public class TransacTypeHelper {
    /**
     * bizTypeId is unboxed, so a null throws NullPointerException; zero or a negative id returns
     * null without querying.
     */
    public static DynamicObject getFirstDefaultTransacType(Long orgId, Long bizTypeId) {
        DynamicObject result = null;
        //检验类型
        if (bizTypeId > 0) {
            String fields = "id,number,name,status,enable,createtime,group,org,createorg,ctrlstrategy,biztype,"
                    + "joininspectflag,inspitemmodflg,inspsampprojflag,ckvalflag,sampnumrule,suspiciousrule,"
                    + "promatchdimen,matchmattype,matchpriority";
            QFilter qFilter = new QFilter("biztypeid", "=", bizTypeId);
            qFilter.and("enable", "=", "1").and("isdefault", "=", "1");
            // Adds the platform's base-data visibility filter for orgId, so only records that org
            // may use are loaded.
            qFilter.and(BaseDataServiceHelper.getBaseDataFilter("qcbd_transactype", orgId));
            Map<Object, DynamicObject> transacTypeDyoMap = BusinessDataServiceHelper.loadFromCache("qcbd_transactype",
                    fields, new QFilter[]{qFilter});
            if (!CollectionUtils.isEmpty(transacTypeDyoMap)) {
                // When several default records match, the first value in the map's iteration order
                // is returned.
                result = transacTypeDyoMap.values().toArray(new DynamicObject[0])[0];
            }
        }
        return result;
    }

    /**
     * 是否改变了对应维度的数据，true:改变了，反之亦然
     */
    public static boolean isChangeDimenOfTransacType(DynamicObject oldValue, DynamicObject newValue) {
        // A null oldValue keeps this true, so a first selection always counts as a change; a null
        // newValue is compared as an empty set.
        boolean matchInspectPro = true;
        if (null != oldValue) {
            //比较新旧值的匹配维度
            Set<Long> oldMatchSet = DynamicObjDataUtil.getDataModelMulbasedataIds(oldValue.getDynamicObjectCollection("promatchdimen"));
            Set<Long> newMatchSet = new HashSet<>(16);
            if (newValue != null) {
                DynamicObjectCollection promatchdimenColl = newValue.getDynamicObjectCollection("promatchdimen");
                newMatchSet = DynamicObjDataUtil.getDataModelMulbasedataIds(promatchdimenColl);
            }
            // Equal sizes plus a union that does not grow means the sets are equal. Example: old
            // {1,2} and new {2,3} both have size 2, but the union {1,2,3} has size 3, so the
            // result stays true.
            if (oldMatchSet.size() == newMatchSet.size()) {
                oldMatchSet.addAll(newMatchSet);
                if (oldMatchSet.size() == newMatchSet.size()) {
                    matchInspectPro = false;//维度未变，不再次匹配检验规则
                }
            }
        }
        return matchInspectPro;
    }
}
