/*
 * Maintains configuration records with extra loaded fields, a save check and an explicit delete
 * inside the operation transaction. On save, a validator takes each bill whose billcode is null
 * and queries pmbs_reqorgconf for other records that match the billcode filter; any hit rejects
 * that bill. On delete, the primary keys of all selected entities are collected and removed in one
 * call before the transaction commits.
 */
package kd.pmgt.pmbs.opplugin.budget;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.pmgt.pmbs.common.utils.QueryDataServiceUtils;

/**
 * @Description 填报组织维护
 */
public class ReportOrfgOp extends AbstractOperationServicePlugIn {
    /**
     * Operation key matched in beginOperationTransaction to trigger the explicit delete of the
     * selected entities.
     */
    private static final String OPERATE_DELETE = "delete";

    /**
     * Adds these fields to the loaded data so the validator and transaction code can read them;
     * billcode must be present for the validator's null check.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("enable");
        e.getFieldKeys().add("number");
        e.getFieldKeys().add("name");
        e.getFieldKeys().add("description");
        e.getFieldKeys().add("entryentity");
        e.getFieldKeys().add("status");
        e.getFieldKeys().add("billcode");
        e.getFieldKeys().add("reportorg");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                // Only the save key runs a check; every other operation passes this validator
                // without errors.
                String operateKey=getOperateKey();
                switch (operateKey) {
                    case "save":
                        validateAddGlobalConfig();
                        break;
                    default:
                        break;
                }
            }

            // 新增保存时，若保存过无填报组织的记录，不能重复保存
            private void validateAddGlobalConfig() {
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    // Only bills without a billcode are checked; bills that carry one are never
                    // compared against existing records.
                    Object billCode = dataEntity.getDataEntity().get("billcode");
                    if (billCode == null) {
                        QFilter billCodeFilter = new QFilter("billcode", "=", "");
                        // Excluding the bill's own id stops a re-save of a stored record from
                        // counting itself as a duplicate.
                        QFilter idFilter = new QFilter("id", "!=", dataEntity.getBillPkId());
                        // 查出所有无组织数据
                        DynamicObject[] globalConfigList = QueryDataServiceUtils
                                .loadDyn("pmbs_reqorgconf", "id,name",
                                        new QFilter[] { billCodeFilter, idFilter });
                        // One match is enough to reject; the error is attached to this bill only,
                        // so other bills in the same batch still proceed.
                        if (globalConfigList.length > 0) {
                            addErrorMessage(dataEntity,
                                    ResManager.loadKDString("已有设置记录，请调整已有设置记录。", "ReportOrfgOp_0",
                                            "pmgt-pmbs-opplugin", new Object[0]));
                        }
                    }
                }
            }
        });
    }
    /**
     * Runs inside the operation transaction, so the delete below commits or rolls back together
     * with the operation.
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        String operateKey = e.getOperationKey();
        DynamicObject[] dynamicObjects = e.getDataEntities();
        switch (operateKey) {
            case OPERATE_DELETE:
                // Copies each entity's primary key into an array of the same length, e.g.
                // three selected rows give three ids at indexes 0 to 2.
                Object[] datas = new Object[dynamicObjects.length];
                int i = 0;
                for(DynamicObject dy:dynamicObjects) {
                    datas[i] = dy.getPkValue();
                    i++;
                }
                // The first entity's type is used for every id, so all entities in the batch
                // must share one entity type.
                DeleteServiceHelper.delete(dynamicObjects[0].getDataEntityType(), datas);
                break;

            default:
                break;
        }
    }

}
