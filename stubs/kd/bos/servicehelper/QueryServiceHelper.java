// Stand-in for the kd.bos platform.
package kd.bos.servicehelper;

import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static boolean exists(String entity, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entity, "id", filters).length > 0;
    }
}
