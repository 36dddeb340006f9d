// Stand-in for the platform's set of bills built by a conversion, grouped by entity key.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExtendedDataEntitySet {

    private final Map<String, List<ExtendedDataEntity>> entities = new LinkedHashMap<>();

    public void add(String entityKey, ExtendedDataEntity entity) {
        List<ExtendedDataEntity> list = entities.get(entityKey);
        if (list == null) {
            list = new ArrayList<>();
            entities.put(entityKey, list);
        }
        list.add(entity);
    }

    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        List<ExtendedDataEntity> list = entities.get(entityKey);
        if (list == null) {
            return new ExtendedDataEntity[0];
        }
        return list.toArray(new ExtendedDataEntity[0]);
    }
}
