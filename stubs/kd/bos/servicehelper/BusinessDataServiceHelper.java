// Stand-in for the kd.bos platform: its database is the in-memory STORE, records by entity key and pk.
// The field list is ignored: whole records come back, as copies.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static final Map<String, Map<Object, DynamicObject>> STORE = new LinkedHashMap<>();

    public static Map<Object, DynamicObject> table(String entity) {
        return STORE.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        records:
        for (DynamicObject record : table(entity).values()) {
            for (QFilter filter : filters) {
                if (!filter.test(record)) {
                    continue records;
                }
            }
            found.add(record.copy());
        }
        return found.toArray(new DynamicObject[0]);
    }
}
