/*
 * Blocks deleting a field-library record while a project-category setting still lists its name as
 * a field. A validator is added for every operation but acts only on delete. For each record being
 * deleted, it loads all pmbs_prokindctrlsetting records and scans their entryentity rows for a
 * fieldname equal to the record's name. A match adds one error for that record.
 */
package kd.pmgt.pmbs.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.pmgt.pmbs.common.utils.QueryDataServiceUtils;

/**
 * 资料字段库单据删除参考校验
 */
public class DepotFieldOp extends AbstractOperationServicePlugIn {

    private static final String OPERATE_DELETE = "delete";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);

        // The validator reads the operation key itself, so the plugin can be bound to several
        // operations while only delete is checked. Other keys fall through the switch, which has
        // no default.
        e.addValidator(new AbstractValidator() {

            @Override
            public void validate() {
                String operateKey = this.getOperateKey();
                switch (operateKey) {
                    case OPERATE_DELETE:
                        validateDelete(e);
                        break;
                }
            }

            /**
               * 到“项目类别表”查找字段名称是否有被引用
               */
            private void validateDelete(AddValidatorsEventArgs e) {
                // Each record is checked on its own, and the full settings query runs again for
                // every record, so deleting n records issues n queries.
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject depotField = dataEntity.getDataEntity();
                    String name = depotField.getString("name");
                    // The empty filter array selects every settings record, and of the long field
                    // list only entryentity.fieldname is read below.
                    DynamicObject[] projectKinds = QueryDataServiceUtils
                            .loadDyn("pmbs_prokindctrlsetting",
                                    "id,proapplybilltype,proposalctrlapplyamt,applyctrlapprovalamt,budgetauditctrldrawupamt,absolutectrl,projectbugamtctrl,proyearbudgetamtctrl,probudgetctrl,overallctrlyear,projectctrlbudget,investbudgeconamt,outbudgettpl,inbudgettpl,ismajortype,enable,budgetcontrolmode,projectcostcontrol,probilltype,proposalbilltype,entryentity.id,entryentity.fieldname,entryentity.showname,entryentity.fieldtype,entryentity.ismustinput,entryentity.fieldkey,entryentity.assistgroup,spventryentity.id,spventryentity.spvprojectstage,spventryentity.workitem,spventryentity.keyitem,spventryentity.sysbill,spventryentity.keypropconfigid,projectkind,projectstageentry.id,projectstageentry.projectstage,budgetstageentry.id,budgetstageentry.budgetstage,outtreeentryentity.id,outtreeentryentity.outbudgetitem,outtreeentryentity.outbudgetname,intreeentryentity.id,intreeentryentity.inbudgetitem,intreeentryentity.inbudgetname,attachtypeentry.id,attachtypeentry.attachtype,attachtypeentry.necessary,filetypeentry.id,filetypeentry.filetype,filetypeentry.mustrecord,filetypeentry.moreuploads,indexentry.indexname,indexentry.standardindex,indexentry.excellentindex",
                                    new QFilter[]{});
                    // The label lets a match exit both the entry loop and the settings loop, so a
                    // record gets at most one error even when many settings use its name.
                    projectKindLoop:
                    for (DynamicObject projectKind : projectKinds) {
                        DynamicObjectCollection dynamicObjectCollection = projectKind.getDynamicObjectCollection("entryentity");
                        for (DynamicObject entry : dynamicObjectCollection) {
                            String fieldName = entry.getString("fieldname");
                            // Entry rows with no field name set are skipped instead of compared.
                            if (fieldName == null)
                                continue;
                            // The match is an exact, case-sensitive comparison with the record's
                            // name.
                            if(fieldName.equals(name)) {
                                addErrorMessage(dataEntity, ResManager.loadKDString("该单据已经被项目分类单据引用，无法删除。", "DepotFieldOp_0", "pmgt-pmbs-opplugin", new Object[0]));
                                break projectKindLoop;
                            }
                        }
                    }
                }
            }
        });
    }
}
