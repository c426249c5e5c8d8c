// Stand-in for the kd.bos platform: stores copies of the records in the in-memory store by their pk.
// A stored record keeps the fields that the saved one does not hold.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {
    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            BusinessDataServiceHelper.table(dataEntity.getDataEntityType().getName())
                    .merge(dataEntity.getPkValue(), dataEntity.copy(), (stored, saved) -> {
                        stored.getValues().putAll(saved.getValues());
                        return stored;
                    });
        }
    }
}
