// Stand-in for the kd.bos platform: the type of a record, named by its entity key.
package kd.bos.dataentity.entity;

public class DynamicObjectType {
    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
