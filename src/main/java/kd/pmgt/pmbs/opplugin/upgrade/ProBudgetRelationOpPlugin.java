/*
 * Guards and follows up operations on project budget relation mapping bills. Before submit, a
 * validator rejects a bill whose project already has another bill in pmbs_budgetrelationmap with
 * the checked status. After the transaction ends, all bills and the operation key are handed to
 * ProBudgetControlHelper.updateProBudgetRelation, which is called for every operation this plugin
 * is bound to.
 */
package kd.pmgt.pmbs.opplugin.upgrade;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmgt.pmbs.business.helper.ProBudgetControlHelper;
import kd.pmgt.pmbs.common.enums.OperationEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;

public class ProBudgetRelationOpPlugin extends AbstractOperationServicePlugIn {


    /**
     * Loads the project, status and mapping fields so the validator can read the project and the
     * bills passed to the helper carry them.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("project");
        e.getFieldKeys().add("id");
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("controltype");
        e.getFieldKeys().add("budgetmappingdetail");
        e.getFieldKeys().add("probudget");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                String operationKey = getOperateKey();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject bill = dataEntity.getDataEntity();

                    if (OperationEnum.SUBMIT.getValue().equals(operationKey)) {
                        DynamicObject project = bill.getDynamicObject("project");

                        // Bills with no project skip the duplicate check entirely.
                        if (project != null) {
                            // Both the project key and the bill key go through Long.parseLong, so
                            // they must be numeric.
                            Long projectId = Long.parseLong(project.getPkValue().toString());

                            QFilter qFilter = new QFilter("project", "=", projectId);
                            qFilter.and("billstatus","=", StatusEnum.CHECKED.getValue());
                            // Excluding this bill's own id keeps the bill from matching itself.
                            qFilter.and("id", "!=", Long.parseLong(bill.getPkValue().toString()));

                            // Only tests for at least one match; the message names the project
                            // through its name field.
                            if (QueryServiceHelper.exists("pmbs_budgetrelationmap", new QFilter[]{qFilter})){
                                addErrorMessage(dataEntity,String.format(ResManager.loadKDString("项目“%s”已存在项目预算项关系映射单据，不允许重复映射。", "ProBudgetRelationOpPlugin_0", "pmgt-pmbs-opplugin", new Object[0]), project.getString("name")));
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // Called for every operation key, not only submit; the key is passed through unchanged for
        // the helper to use.
        DynamicObject[] bills = e.getDataEntities();
        String operationKey = e.getOperationKey();
        ProBudgetControlHelper.updateProBudgetRelation(bills, operationKey);
    }
}
