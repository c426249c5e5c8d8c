/*
 * Stops a project set from being deleted while a project approval refers to it. For a delete, each
 * selected record's primary key is looked up in the projectset field of pmas_pro_approval, and any
 * match adds an error for that record. Other operations pass with no check.
 */
package kd.pmgt.pmbs.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description 项目集删除参考校验plugin
 */
public class ProjectSetOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("name");
        e.getFieldKeys().add("number");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);

        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    String key = this.getOperateKey();
                    if (StringUtils.equals("delete", key)) {
                        DynamicObject data = dataEntity.getDataEntity();
                        // Matching is by primary key, not by name or number, so renaming a project
                        // set does not change the result.
                        QFilter projectSetFilter = new QFilter("projectset", "=", data.getPkValue());
                        // A single referencing approval is enough to refuse the delete, so exists
                        // is used instead of loading the approvals.
                        boolean exists = QueryServiceHelper.exists("pmas_pro_approval", new QFilter[]{projectSetFilter});
                        if (exists) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("“项目立项”的字段“项目集”引用了此数据，不能被删除。", "ProjectSetOp_0", "pmgt-pmbs-opplugin", new Object[0]));
                        }
                    }
                }
            }
        });

    }
}
