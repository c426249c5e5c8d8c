/*
 * Carries the control type of a project budget relation mapping bill over to its project budget:
 * auditing the bill sets the budget's controltype to the bill's, unauditing clears it.
 */
package kd.pmgt.pmbs.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.OperationEnum;
import kd.pmgt.pmbs.common.utils.QueryDataServiceUtils;

public class ProBudgetControlHelper {

    public static void updateProBudgetRelation(DynamicObject[] bills, String operationKey) {
        boolean audit = OperationEnum.AUDIT.getValue().equals(operationKey);
        if (!audit && !OperationEnum.UNAUDIT.getValue().equals(operationKey)) {
            return;
        }
        List<DynamicObject> proBudgets = new ArrayList<>();
        for (DynamicObject bill : bills) {
            DynamicObject proBudget = bill.getDynamicObject("probudget");
            // A bill without a project budget changes nothing.
            if (proBudget == null) {
                continue;
            }
            QFilter idFilter = new QFilter("id", "=", proBudget.getPkValue());
            DynamicObject[] loaded = QueryDataServiceUtils.loadDyn(proBudget.getDataEntityType().getName(),
                    "id,controltype", new QFilter[]{idFilter});
            for (DynamicObject budget : loaded) {
                budget.set("controltype", audit ? bill.get("controltype") : null);
                proBudgets.add(budget);
            }
        }
        SaveServiceHelper.save(proBudgets.toArray(new DynamicObject[0]));
    }
}
