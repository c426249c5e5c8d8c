/*
 * Rejects saving a budget item whose name or number is already used by another item under the same
 * parent. Before the save transaction starts, it reads the item's name, number and parent. It then
 * loads every pmbs_budgetitem with that parent and compares each sibling against the item. Any
 * clash adds an error to the operation result and cancels the operation.
 */
package kd.pmgt.pmbs.opplugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.orm.query.QFilter;
import kd.pmgt.pmbs.common.utils.QueryDataServiceUtils;

public class BudgetItemOp extends AbstractOperationServicePlugIn {
    private static final String OPERATE_SAVE = "save";
    private static final String NAME = "name";
    private static final String PARENT = "parent";
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add(NAME);
        e.getFieldKeys().add("number");
        e.getFieldKeys().add(PARENT);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        String operationKey = e.getOperationKey();
        List<ExtendedDataEntity> validExtDataEntities = e.getValidExtDataEntities();
        switch (operationKey){
            case OPERATE_SAVE:
                for (ExtendedDataEntity entity : validExtDataEntities){
                    String name = entity.getValue(NAME).toString();
                    String number = entity.getValue("number").toString();
                    DynamicObject parent = (DynamicObject) entity.getValue(PARENT);
                    Long pid;
                    // With no parent, the filter uses parent id 0, so a top-level item is compared
                    // with the other items whose parent is 0.
                    if (parent==null){
                        pid=0L;
                    }else{
                         pid = (Long) parent.getPkValue();
                    }
                    QFilter qFilter = new QFilter(PARENT,"=",pid);
                    QFilter[] qFilters = new QFilter[]{qFilter};
                    DynamicObject[] budgetItems = QueryDataServiceUtils.loadDyn("pmbs_budgetitem", "name,number",
                            qFilters);
                    // Each sibling's id is first compared with the item's own id as strings.
                    // Re-saving item 5 named "A" therefore does not clash with itself, while a
                    // sibling 7 also named "A" does.
                    for (DynamicObject budgetItem:budgetItems){
                        //校验名称唯一性
                        if(!StringUtils.equals(budgetItem.getPkValue().toString(),entity.getBillPkId().toString()) && StringUtils.equals(budgetItem.getString(NAME),name)){
                            Object pkId = entity.getBillPkId();
                            int dataIndex = entity.getDataEntityIndex();
                            int rowIndex = 0;
                            ErrorLevel errorLevel = ErrorLevel.Error;
                            ValidationErrorInfo errInfo = new ValidationErrorInfo("", pkId, dataIndex, rowIndex, "BeforeExecuteOperationTransactionSample",
                                    ResManager.loadKDString("名称重复性检查","BudgetItemOp_0","pmgt-pmbs-opplugin",new Object[0]),
                                    ResManager.loadKDString("当前名称已被使用。","BudgetItemOp_1","pmgt-pmbs-opplugin",new Object[0]), errorLevel);
                            this.operationResult.addErrorInfo(errInfo);
                            // Cancelling stops the save, but the loop keeps going. One sibling can
                            // add both a name error and a number error, and each clashing sibling
                            // adds its own errors.
                            e.setCancel(true);
                        }
                        //校验编码重复性
                        if(!StringUtils.equals(budgetItem.getPkValue().toString(),entity.getBillPkId().toString()) && StringUtils.equals(budgetItem.getString("number"),number)){
                            Object pkId = entity.getBillPkId();
                            int dataIndex = entity.getDataEntityIndex();
                            int rowIndex = 0;
                            ErrorLevel errorLevel = ErrorLevel.Error;
                            ValidationErrorInfo errInfo = new ValidationErrorInfo("", pkId, dataIndex, rowIndex, "BeforeExecuteOperationTransactionSample",
                                    ResManager.loadKDString("编码重复性检查","BudgetItemOp_2","pmgt-pmbs-opplugin",new Object[0]),
                                    ResManager.loadKDString("当前编码已被使用。","BudgetItemOp_3","pmgt-pmbs-opplugin",new Object[0]), errorLevel);
                            this.operationResult.addErrorInfo(errInfo);
                            e.setCancel(true);
                        }
                    }

                }
                // Any operation key other than save passes through with no check.
                break;
            default:
                break;
        }
    }
}
