// Stand-in for the kd.bos platform: stores copies of the records in the in-memory store by their pk.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {
    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            BusinessDataServiceHelper.table(dataEntity.getDataEntityType().getName())
                    .put(dataEntity.getPkValue(), dataEntity.copy());
        }
    }
}
