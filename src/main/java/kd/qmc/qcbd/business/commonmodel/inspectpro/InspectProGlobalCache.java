/*
 * Groups six lookup maps that callers fill and read during inspection-scheme processing. Each
 * getter returns the live map, not a copy, so writes through one getter are visible to every
 * holder of the cache. Nothing here synchronizes or evicts entries, so the maps grow for as long
 * as the instance is kept.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class InspectProGlobalCache {

  /**
   * Maps a string key to a cached scheme object.
   */
  private Map<String, DynamicObject> proCacheMap;

  /**
   * Maps a long ID to cached dimension data whose type is left as Object.
   */
  private Map<Long, Object> dimenCacheMap;

  // 单据字段 - 检验方案字段
  private Map<String,String> fieldMapCacheMap;

  // 检验方案主键ID - 物料类型ID列表
  private Map<Long,List<Long>> matTypeCacheMap;

  // BOS库存组织维度受控字段 - 库存组织ID
  private Map<String,QFilter> orgBaseDataAuthCacheMap;

  // 组织下部门
  private Map<Long,List<Long>> deptsOfOrg;

  /**
   * Every map starts empty and non-null, so callers can put entries without null checks.
   */
  public InspectProGlobalCache(){
    this.proCacheMap = new HashMap<>(16);
    this.dimenCacheMap = new HashMap<>(16);
    this.fieldMapCacheMap = new HashMap<>(16);
    this.matTypeCacheMap = new HashMap<>(16);
    this.orgBaseDataAuthCacheMap = new HashMap<>(16);
    this.deptsOfOrg = new HashMap<>();
  }

  /**
   * Returns the backing map itself; callers populate it directly.
   */
  public Map<String, DynamicObject> getProCacheMap() {
    return proCacheMap;
  }

  public Map<Long, Object> getDimenCacheMap() {
    return dimenCacheMap;
  }

  public Map<String, String> getFieldMapCacheMap() {
    return fieldMapCacheMap;
  }

  public Map<Long, List<Long>> getMatTypeCacheMap() {
    return matTypeCacheMap;
  }

  public Map<String, QFilter> getOrgBaseDataAuthCacheMap() {
    return orgBaseDataAuthCacheMap;
  }

  public Map<Long, List<Long>> getDeptsOfOrg() {
    return deptsOfOrg;
  }
}
