// Stand-in for the kd.bos platform: a record of an operation with its index in the operation.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {
    private final DynamicObject dataEntity;
    private final int index;

    public ExtendedDataEntity(DynamicObject dataEntity, int index) {
        this.dataEntity = dataEntity;
        this.index = index;
    }

    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    public Object getBillPkId() {
        return dataEntity.getPkValue();
    }

    public int getDataEntityIndex() {
        return index;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
