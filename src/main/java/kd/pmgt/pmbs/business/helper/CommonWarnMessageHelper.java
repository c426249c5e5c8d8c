/*
 * A warning-monitor configuration takes effect through its warning solution: auditing the
 * configuration enables the solution with the configuration's warnlevel, unauditing disables it.
 */
package kd.pmgt.pmbs.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.EnableEnum;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.OperationEnum;
import kd.pmgt.pmbs.common.utils.QueryDataServiceUtils;

public class CommonWarnMessageHelper {

    /**
     * Any key other than audit or unaudit returns before anything is queried or saved. For each
     * configuration, the solution is reloaded by pk with only id, enable and warnlevel. The loaded
     * copies, not the references held by the configurations, are changed and saved.
     */
    public static void operationWarnMonitorConfig(DynamicObject[] dataEntities, String operationKey) {
        boolean audit = OperationEnum.AUDIT.getValue().equals(operationKey);
        if (!audit && !OperationEnum.UNAUDIT.getValue().equals(operationKey)) {
            return;
        }
        List<DynamicObject> solutions = new ArrayList<>();
        for (DynamicObject config : dataEntities) {
            DynamicObject warnSolution = config.getDynamicObject("warnsolution");
            // A configuration without a solution changes nothing.
            if (warnSolution == null) {
                continue;
            }
            QFilter idFilter = new QFilter("id", "=", warnSolution.getPkValue());
            // The entity key comes from the referenced solution's own type, so the query follows
            // whatever entity the warnsolution field points to.
            DynamicObject[] loaded = QueryDataServiceUtils.loadDyn(warnSolution.getDataEntityType().getName(),
                    "id,enable,warnlevel", new QFilter[]{idFilter});
            for (DynamicObject solution : loaded) {
                if (audit) {
                    solution.set("enable", EnableEnum.Enable.toString());
                    // If two configurations share one solution, it is loaded and added twice, each
                    // copy carrying its own configuration's warnlevel.
                    solution.set("warnlevel", config.get("warnlevel"));
                } else {
                    solution.set("enable", EnableEnum.Disable.toString());
                }
                solutions.add(solution);
            }
        }
        // All changed solutions are saved in a single call after the loop.
        SaveServiceHelper.save(solutions.toArray(new DynamicObject[0]));
    }
}
