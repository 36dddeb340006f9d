/*
 * Looks up which bill fields of a given entity take part in inspection-scheme matching, using the
 * cached qcbd_pro_fieldmapconfig records. getBillFieldByType limits the lookup to the matching
 * dimensions selected on a transaction type, while getBillFieldByDimenReflex takes every mapping
 * for the entity. getProfieldAllDimen lists the scheme field of every qcbd_pro_matchdimen record.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class InspectProDimenHelper {

  // 根据匹配维度获取单据字段
  public static Set<String> getBillFieldByType(String entityName, DynamicObject transAcType) {

    Set<String> billFields = new HashSet<>();

    // A null transaction type yields an empty set without querying.
    if(transAcType == null)
      return billFields;

    // 已选匹配维度
    DynamicObjectCollection proMatchDimenMuls = transAcType.getDynamicObjectCollection("promatchdimen");

    // Collects the IDs of the selected dimensions from each multi-select row's fbasedataid.
    Set<Long> proMatchDimenSet = proMatchDimenMuls.stream()
        .map(m -> m.getDynamicObject("fbasedataid").getLong("id"))
        .collect(Collectors.toSet());

    // Keeps only config headers whose calfield is one of the selected dimensions and that have an
    // entry for this entity.
    QFilter qFilter = new QFilter("calfield", "in", proMatchDimenSet);
    qFilter.and("entryentity.entityobject", "=", entityName);
    // 查找转换
    Map<Object, DynamicObject> flexDyoMap = BusinessDataServiceHelper.loadFromCache(
        "qcbd_pro_fieldmapconfig",
        "billfield,entityobject",
        qFilter.toArray());

    for (DynamicObject value : flexDyoMap.values()) {
      DynamicObjectCollection entrys = value.getDynamicObjectCollection("entryentity");
      for (DynamicObject entry : entrys) {
        // A matched header still carries all of its entries, so each entry is checked again by its
        // entityobject number; only matching entries contribute fields.
        if (StringUtils.equals(entityName,entry.getDynamicObject("entityobject").getString("number")))
          billFields.add(entry.getString("billfield"));
      }

    }

    // Returned as a set, so a field mapped by several headers appears once.
    return billFields;

  }

  /**
   * 根据单据实体获取单据动态字段
   *  匹配转换设置匹配维度、转换映射
   *
   * @param entityName
   * @return
   */
  public static Set<String> getBillFieldByDimenReflex(String entityName) {

    Set<String> billFields = new HashSet<>();

    String selectField = "billfield,entityobject";
    // Loads every header with at least one entry for the entity, whatever its dimension.
    Map<Object, DynamicObject> flexDyoMap = BusinessDataServiceHelper.loadFromCache("qcbd_pro_fieldmapconfig",
        selectField,
        new QFilter("entryentity.entityobject", "=", entityName).toArray());

    for(DynamicObject value : flexDyoMap.values()){

      DynamicObjectCollection entrys = value.getDynamicObjectCollection("entryentity");

      for(DynamicObject entry : entrys){
        // Entries for other entities on the same header are filtered out here by number.
        if (StringUtils.equals(entityName,entry.getDynamicObject("entityobject").getString("number")))
          billFields.add(entry.getString("billfield"));
      }
    }

    return billFields;
  }

  /**
   * 匹配转换 维度对应检验方案字段
   *
   * @return
   */
  public static Set<String> getProfieldAllDimen() {
    String selectField = "profield";
    // A null filter queries all matching-dimension records.
    DynamicObjectCollection dimenReflexCol = QueryServiceHelper.query("qcbd_pro_matchdimen", selectField, null);
    // Collecting to a set removes repeated scheme field names.
    return dimenReflexCol.stream().map(o -> o.getString("profield")).collect(Collectors.toSet());
  }
}
