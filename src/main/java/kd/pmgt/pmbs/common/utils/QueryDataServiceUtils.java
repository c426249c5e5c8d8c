package kd.pmgt.pmbs.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class QueryDataServiceUtils {
    /**
     * Loads the records of the entity that match all the filters, with the given fields.
     */
    public static DynamicObject[] loadDyn(String entity, String fields, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entity, fields, filters);
    }
}
