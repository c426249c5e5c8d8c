// Stand-in for the kd.bos platform: a record of named properties; its pk is the "id" property.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) values.get(name);
    }

    // An entry that was never set is an empty one.
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, k -> new DynamicObjectCollection());
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    // A copy as the database hands it out: entry rows are copied too, references are shared.
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(row.copy());
                }
                value = rows;
            }
            copy.set(entry.getKey(), value);
        }
        return copy;
    }
}
