/*
 * Works out which business types a bill type allows and applies that to forms. The bill-type
 * system parameter has entry rows listing the allowed business types, and one row may be flagged
 * as the default. getBillTypeParameter reads that parameter, and getAllBizTypes and
 * getDefaultBizType pull business type ids from its entryentity rows; the validity check, the two
 * list filters and BillTypeHelper's default-setting build on these. bizTypeCheck caches each bill
 * type's allowed set in a static map shared by all callers. biztypeChange asks the user to confirm
 * and keeps the previous value in the page cache for the callback. qrouteDeal shows or hides route
 * and operation fields according to the business type number.
 */
package kd.qmc.qcbd.business.commonmodel.helper;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.qmc.qcbd.common.enums.BizTypeEnum;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;
import kd.qmc.qcbd.common.util.StringQMCUtil;

/**
 *
 * @descript 检验业务类型
 *
 */
public class BizTypeHelper {

    // 单据头业务类型标识
    private final static String BIZTYPE = "biztype";

    //业务类型和业务对象对应关系
    private final static Map<Long, Set<Long>> bizTypeReflex = new ConcurrentHashMap<>(16);

    /**
     * 业务类型更改
     *
     * @param oldValue 旧数据
     * @param abp      插件父类实现类，包含pageCache和view
     */
    @SuppressWarnings("unchecked")
    public static void biztypeChange(Object oldValue, AbstractBillPlugIn abp) {
        //为回调时判断来源做准备
        if (oldValue != null) {
            // The previous value's primary key is stored as a string, because the page cache holds
            // strings. With no previous value the key is set to null, so an entry left by an
            // earlier change is not read by the callback.
            abp.getPageCache().put("biztypetmp", ((DynamicObject) oldValue).getPkValue().toString());
        } else {
            abp.getPageCache().put("biztypetmp", null);
        }
        // The callback id biztypeChange is what the plugin's confirm-callback handler receives
        // when the user answers OK or Cancel. The plugin passed in as abp is the listener's
        // target.
        ConfirmCallBackListener listener = new ConfirmCallBackListener("biztypeChange", abp);
        abp.getView().showConfirm(ResManager.loadKDString("改变业务类型将清空单据体物料，是否继续？", "InSpecBillCommon_5", "qmc-qcbd-formplugin", new Object[0]),
                MessageBoxOptions.OKCancel, (ConfirmCallBackListener) listener);
    }

    /**
     * 单据体物料录入数据校验
     *
     * @param view 表单
     * @return 返回是否通过
     */
    public static boolean bizTypeCheck(IFormView view) {
        // 获取当前表单模型
        IDataModel model = view.getModel();
        // 获取单据类型
        DynamicObject billType = DynamicObjDataUtil.getDataModelDynamicObjectData(model, "billtype");
        // 获取业务类型
        DynamicObject bizType = DynamicObjDataUtil.getDataModelDynamicObjectData(model, "biztype");
        // The check fails, rather than passes, unless both a bill type and a business type are
        // set.
        if (null == billType || null == bizType)
            return false;
        Long billTypeId = billType.getLong("id");
        Long bizTypeId = bizType.getLong("id");
        // The first check for a bill type loads its allowed set and caches it under the bill type
        // id. Later checks for the same bill type reuse the cached set without reading the
        // parameter again.
        if (!bizTypeReflex.containsKey(billTypeId)) {
            BillEntityType de = (BillEntityType) model.getDataEntityType();
            // 获取单据类型所有业务类型
            Set<Long> bizTypes = getAllBizTypes(view.getEntityId(), billTypeId, de.getBillTypePara());
            bizTypeReflex.put(billTypeId, bizTypes);
        }
        // Example: if bill type 10 allows {100, 200}, business type 200 returns true and 300
        // returns false.
        return bizTypeReflex.get(billTypeId).contains(bizTypeId);
    }

    /**
     * 选择业务类型过滤
     *
     * @param model 数据模型
     * @param view  表单
     * @param showParameter 列表展示参数
     */
    public static void selectBizType(IDataModel model, IFormView view, ListShowParameter showParameter) {
        BillEntityType de = (BillEntityType) model.getDataEntityType();
        DynamicObject billtypeObj = DynamicObjDataUtil.getDataModelDynamicObjectData(model, "billtype");
        // With no bill type selected, the list is narrowed to the single id -1 instead of being
        // left unfiltered.
        if (null == billtypeObj) {
            QFilter qFilter = new QFilter("id", "=", -1L);
            showParameter.getListFilterParameter().setFilter(qFilter);
            return;
        }
        Long billId = billtypeObj.getLong("id");
        // The entity id comes from the view, and the parameter form id comes from the entity
        // type's bill-type parameter setting.
        Set<Long> allBizTypes = getAllBizTypes(view.getEntityId(), billId, de.getBillTypePara());
        QFilter qFilter = new QFilter("id", "in", allBizTypes);
        showParameter.getListFilterParameter().setFilter(qFilter);
    }

    /**
     * 批量操作，没有数据模型和事件，需要单独设置过滤条件
     *
     * @param dataEntity    单据实体
     * @param showParameter  列表展示参数
     */
    public static void selectBizType(DynamicObject dataEntity, ListShowParameter showParameter) {
        // Same filtering as the model-based overload. In a batch operation there is no view, so
        // the bill type, the parameter form id and the entity name are all read from the data
        // entity and its type.
        DynamicObject billtypeObj = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(dataEntity, "billtype");
        if (null == billtypeObj) {
            QFilter qFilter = new QFilter("id", "=", -1L);
            showParameter.getListFilterParameter().setFilter(qFilter);
            return;
        }
        Long billId = billtypeObj.getLong("id");
        String billTypePara = ((BillEntityType) dataEntity.getDynamicObjectType()).getBillTypePara();
        String entityId = dataEntity.getDataEntityType().getName();
        Set<Long> allBizTypes = getAllBizTypes(entityId, billId, billTypePara);
        QFilter qFilter = new QFilter("id", "in", allBizTypes);
        showParameter.getListFilterParameter().setFilter(qFilter);
    }

    /**
     * 获取单据类型所有业务对象
     *
     * @param formId  当前表单实体ID
     * @param billTypeId  单据类型ID
     * @param paramFormId 标准表单实体ID---配置参数
     * @return 返回当前表单业务对象
     */
    @SuppressWarnings("unchecked")
    public static Set<Long> getAllBizTypes(String formId, Long billTypeId, String paramFormId) {
        Set<Long> bizTypeSet = new HashSet<>(16);
        // Any blank or null input yields an empty mutable set rather than null, so callers can
        // call contains or build an in filter directly.
        if (StringUtils.isNotEmpty(formId) && null != billTypeId && StringUtils.isNotEmpty(paramFormId)) {
            Object bizTypes = getBillTypeParameter(formId, billTypeId, paramFormId, "entryentity");
            // The instanceof test also covers a missing property. Each entry row's business type
            // id is read through the biztypenumber.id path, and duplicate ids collapse into one
            // set element.
            if (null != bizTypes && bizTypes instanceof DynamicObjectCollection)
                bizTypeSet = ((DynamicObjectCollection) bizTypes).stream().map(dym -> dym.getLong("biztypenumber.id"))
                        .collect(Collectors.toSet());
        }
        return bizTypeSet;
    }

    /**
     * 获取单据类型配置的默认的业务对象
     *
     * @param formId  当前表单实体ID
     * @param billTypeId 单据类型ID
     * @param paramFormId  标准表单实体ID---配置参数
     * @return
     */
    @SuppressWarnings("unchecked")
    public static Long getDefaultBizType(String formId, Long billTypeId, String paramFormId) {
        // Missing input returns 0L rather than null, so callers always get a numeric id, with zero
        // meaning no default.
        if (StringUtils.isEmpty(formId) || null == billTypeId || StringUtils.isEmpty(paramFormId)) {
            return 0L;
        }
        Long biztypeId = 0L;
        Object bizTypes = getBillTypeParameter(formId,billTypeId,paramFormId,"entryentity");
        if (null != bizTypes && bizTypes instanceof DynamicObjectCollection){
            DynamicObjectCollection bizTypeCollection = (DynamicObjectCollection) bizTypes;
            // An empty entry list also yields 0L, and so does a property that is not a collection.
            if(bizTypeCollection.isEmpty()){
                return biztypeId;
            }
            // Takes the first row flagged isdefault, and falls back to the first row when none is
            // flagged. Example: rows [A, B(default), C] give B; rows [A, B] with no flag give A.
            Optional<DynamicObject> defaultOption = bizTypeCollection.stream().filter(x -> x.getBoolean("isdefault")).findFirst();
            if(defaultOption.isPresent()){
                biztypeId = defaultOption.get().getLong("biztypenumber.id");
            }else {
                biztypeId = bizTypeCollection.get(0).getLong("biztypenumber.id");
            }
        }
        return biztypeId;
    }

    /**
     * 获取标准的单据类型参数营销适配
     *
     * @param formId     当单前表单实体ID
     * @param billTypeId     单据类型
     * @param propertyName  配置参数中的某一个属性
     * @param paramFormId 表参数实体ID
     * @return 返回单据类型上的某个属性对象数据
     */
    public static Object getBillTypeParameter(String formId, Long billTypeId, String paramFormId, String propertyName) {
        if (StringUtils.isNotEmpty(formId) && null != billTypeId && StringUtils.isNotEmpty(paramFormId) && StringUtils.isNotEmpty(propertyName)) {
            // The service takes the parameter form id before the bill type id, unlike this
            // method's own argument order. A null parameter, or any blank argument, yields null,
            // so callers check the type of what comes back.
            DynamicObject param = (DynamicObject) SystemParamServiceHelper.getBillTypeParameter(formId, paramFormId, billTypeId);
            return null != param ? param.get(propertyName) : null;
        }
        return null;
    }

    /**
     * 根据业务类型设置生产线显示隐藏
     * @param view
     */
    public static void qrouteDeal(IFormView view) {
        IDataModel model = view.getModel();
        Object value = model.getValue(BizTypeHelper.BIZTYPE);
        // When no business type is set, nothing is shown or hidden and field visibility stays as
        // it was.
        if (value == null){
            return;
        }
        DynamicObject bizTypeObj = DynamicObjDataUtil.getDataModelDynamicObjectData(model, BizTypeHelper.BIZTYPE);
        String number = bizTypeObj.getString("number");
        // Business types numbered qcpp-001, qcpp-003, qcpp-005_S and qcpp-006_S show the route and
        // operation fields and hide the operation workshop.
        if(StringQMCUtil.inside(number, "qcpp-001","qcpp-003","qcpp-005_S","qcpp-006_S")) {
            view.setVisible(true, "qroute", "qroutename", "productionworkshop", "processseq", "operationno", "oproperation", "oproperationname", "oprworkcenter"
                    , "operationdesc");
            view.setVisible(false, "oprworkshop");
        }else if(BizTypeEnum.QCPP_004.getValue().equals(number)){
            view.setVisible(false, "qroute", "qroutename", "productionworkshop", "processseq", "operationno", "oproperation", "oproperationname", "oprworkcenter"
                    , "operationdesc");
            view.setVisible(true, "oprworkshop");
        }else{
            // For any other number, a business type that is not preset shows every one of these
            // fields, including the workshop, and a preset one leaves visibility untouched.
            final String ISPRESET = "ispreset";
            if(!bizTypeObj.getBoolean(ISPRESET)) {
                view.setVisible(true, "qroute", "qroutename", "productionworkshop", "processseq", "operationno", "oproperation", "oproperationname", "oprworkcenter"
                        , "operationdesc", "oprworkshop");
            }
        }
    }
}
