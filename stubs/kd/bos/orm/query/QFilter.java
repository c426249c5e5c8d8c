// Stand-in for the kd.bos platform: conditions over the in-memory store, "=" and "!=" joined by and().
// A reference compares by its pk; null equals "" and 0, as the platform stores an empty value; other
// values compare by their string form.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String compare, Object value) {
        and(property, compare, value);
    }

    public QFilter and(String property, String compare, Object value) {
        conditions.add(new Object[]{property, compare, value});
        return this;
    }

    public boolean test(DynamicObject record) {
        for (Object[] condition : conditions) {
            boolean equal = stored(record.get((String) condition[0])).equals(stored(condition[2]));
            if (equal != "=".equals(condition[1])) {
                return false;
            }
        }
        return true;
    }

    private static String stored(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || value instanceof Number && ((Number) value).doubleValue() == 0) {
            return "";
        }
        return value.toString();
    }
}
