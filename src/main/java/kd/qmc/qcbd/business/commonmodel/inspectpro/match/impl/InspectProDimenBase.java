/*
 * Turns one scheme match dimension into an equality QFilter on the inspection scheme. buildQfilter
 * resolves the scheme field from qcbd_inspectpro metadata and the bill field from the
 * qcbd_pro_fieldmapconfig mapping, caching that mapping in InspectProGlobalCache. It then reads
 * the bill value from the header or the entry row and writes proField, billField and valueDefault
 * back into the shared MatchQfilterArgs. A dimension with no mapped bill field yields null instead
 * of a filter.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro.match.impl;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProGlobalCache;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProMatchHelper;
import kd.qmc.qcbd.business.commonmodel.inspectpro.match.MatchQfilterArgs;
import kd.qmc.qcbd.business.commonmodel.inspectpro.match.factory.InspectProDimenFactory;

/**
 * 检验方案匹配计算字段实现类-基础实现类
 */
public class InspectProDimenBase implements InspectProDimenFactory {

    /**
     * Callers must skip a null result. proField and billField are written into args before the
     * null check, so args changes even when no filter is returned.
     */
    @Override
    public QFilter buildQfilter(MatchQfilterArgs args, InspectProGlobalCache inspectProGlobalCache, DynamicObject proMatchDimen) {
        DynamicObject billData = args.getBillData();
        DynamicObject entry = args.getEntry();

        // 检验方案字段 例如：materialid
        long dimenId = proMatchDimen.getLong("id");
        args.setProField(getProField(proMatchDimen));

        // 检验方案匹配字段对应的单据字段 例如：materialid
        args.setBillField(getBillField(inspectProGlobalCache, dimenId, billData.getDataEntityType().getName()));

        //单据字段映射为空，直接返回空
        String billField = args.getBillField();
        if (StringUtils.isBlank(billField)) {
            return null;
        }

        // 取值
        Object value;
        DataEntityPropertyCollection billHeadProperties = billData.getDataEntityType().getProperties();
        IDataEntityProperty property;
        // A header field wins over an entry field of the same name. The entry is read only when
        // the header lacks billField, so entry must be non-null in that case.
        if (billHeadProperties.containsKey(billField)) {
            property = billHeadProperties.get(billField);
            value = billData.get(billField);
        } else {
            property = entry.getDataEntityType().getProperties().get(billField);
            value = entry.get(billField);
        }
        // 方案取值
        if (property instanceof BasedataProp) {
            // A basedata value is reduced to its primary key, and a missing one becomes 0L.
            // biztype never clears valueDefault, so a bill that only supplies a business type
            // still counts as default.
            if (Objects.nonNull(value)) {
                if (!StringUtils.equals("biztype", property.getName())) {
                    args.setValueDefault(Boolean.FALSE);
                }
                value = ((DynamicObject) value).getPkValue();
            } else {
                value = 0L;
            }
        } else {
            if (StringUtils.isNotBlank(value)) {
                args.setValueDefault(Boolean.FALSE);
            }
        }
        // Example: profield materialid not on the scheme header and a material with primary key
        // 1001 on the entry give entryentity.materialid = 1001.
        QFilter qFilter = new QFilter(args.getProField(), args.getCp(), value);
        // 其他区别参数
        buildExtraQfilter(args, inspectProGlobalCache, qFilter, dimenId);
        return qFilter;
    }

    /**
     * Example: materialid becomes entryentity.materialid when the header of qcbd_inspectpro has no
     * such property.
     */
    protected String getProField(DynamicObject proMatchDimen) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType("qcbd_inspectpro");
        String proField = proMatchDimen.getString("profield");
        if (!type.getProperties().containsKey(proField)) {
            proField = "entryentity." + proField;
        }
        return proField;
    }

    /**
     * 单据字段（按实体名和维度缓存）
     */
    protected String getBillField(InspectProGlobalCache inspectProGlobalCache, Long dimenId, String entityName) {
        // When nothing matches, an empty string is returned and cached. The nonNull check below
        // then treats that miss as a hit, so the config is not queried again for that key while
        // the cache map lives.
        String billField = "";
        // billField取值:
        Map<String, String> fieldMapCacheMap = inspectProGlobalCache.getFieldMapCacheMap();
        // The key is the entity name followed directly by the dimension id; for example, entity
        // abc and id 42 give abc42.
        String key = entityName + dimenId;
        String value = fieldMapCacheMap.get(key);
        if (Objects.nonNull(value)) {
            billField = value;
        } else {
            //1.查询字段映射配置
            DynamicObjectCollection fieldMapCol = QueryServiceHelper.query("qcbd_pro_fieldmapconfig",
                    "entryentity.entityobject entityobject,entryentity.billfield billfield",
                    new QFilter("calfield", "=", dimenId).toArray());
            //2.取entityobject与单据实体名相等的映射
            Optional<DynamicObject> fieldMapOpt = fieldMapCol.stream().filter(o -> StringUtils.equals(entityName, o.getString("entityobject"))).findFirst();
            // Only the first config row whose entityobject equals the bill's entity name is used.
            if (fieldMapOpt.isPresent()) {
                billField = fieldMapOpt.get().getString("billfield");
            }
            fieldMapCacheMap.put(key, billField);
        }
        return billField;
    }

    /**
     * 其他区别参数：按物料类型补充过滤
     */
    private void buildExtraQfilter(MatchQfilterArgs args, InspectProGlobalCache inspectProGlobalCache, QFilter qFilter, long dimenId) {
        // The material-type filter is added only when priority matching is off and type matching
        // is on, and only for this one dimension id; the bill field is then read from the entry,
        // not the header, unless the bill has no entry.
        if (!args.getMatchPriority() && 1599303399160004608L == dimenId && args.getMatchMattype()) {
            DynamicObject matDyo = (Objects.nonNull(args.getEntry()) ? args.getEntry() : args.getBillData()).getDynamicObject(args.getBillField());
            InspectProMatchHelper.buildMatTypeQfilter(inspectProGlobalCache, qFilter, matDyo);
        }
    }

}
