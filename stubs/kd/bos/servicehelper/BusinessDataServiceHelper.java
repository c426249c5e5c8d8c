// Stand-in for the kd.bos platform: its database is the in-memory STORE, records by entity key and pk.
// A record comes back as a copy holding its id and the named fields; "entry.field" brings the whole entry.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static final Map<String, Map<Object, DynamicObject>> STORE = new LinkedHashMap<>();

    public static Map<Object, DynamicObject> table(String entity) {
        return STORE.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        Set<String> loaded = new HashSet<>();
        loaded.add("id");
        for (String field : fields.split(",")) {
            loaded.add(field.split("\\.")[0]);
        }
        List<DynamicObject> found = new ArrayList<>();
        records:
        for (DynamicObject record : table(entity).values()) {
            for (QFilter filter : filters) {
                if (!filter.test(record)) {
                    continue records;
                }
            }
            DynamicObject copy = record.copy();
            copy.getValues().keySet().retainAll(loaded);
            found.add(copy);
        }
        return found.toArray(new DynamicObject[0]);
    }
}
