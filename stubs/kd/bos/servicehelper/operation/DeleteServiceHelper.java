// Stand-in for the kd.bos platform: removes records from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DeleteServiceHelper {
    public static void delete(DynamicObjectType type, Object[] pks) {
        for (Object pk : pks) {
            BusinessDataServiceHelper.table(type.getName()).remove(pk);
        }
    }
}
