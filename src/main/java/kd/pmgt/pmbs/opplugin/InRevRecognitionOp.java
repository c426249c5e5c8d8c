/*
 * Keeps at most one revenue-recognition scheme enabled. On the enable operation, the validator
 * asks once whether any pmbs_inrevrecognition record is already enabled, then walks the selected
 * records.
 */
package kd.pmgt.pmbs.opplugin;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.org.model.EnableEnum;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class InRevRecognitionOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The validator reads each record's enable value, so that field must be loaded.
        e.getFieldKeys().add("enable");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                QFilter enableFilter = new QFilter("enable", "=", EnableEnum.Enable);
                // The lookup runs once, before the loop, and its result is updated as records are
                // accepted.
                boolean isExist = QueryServiceHelper.exists("pmbs_inrevrecognition", new QFilter[]{enableFilter});
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    String key = this.getOperateKey();
                    if (key.equalsIgnoreCase("enable")) {
                        // Once an enabled scheme exists, a record whose enable value equals
                        // Disable's string form is refused. For example, with none enabled and two
                        // disabled records selected, the first passes and sets isExist, and the
                        // second is refused.
                        if (isExist && EnableEnum.Disable.toString().equals(dataEntity.getValue("enable"))) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("只能存在一个可用方案。", "InRevRecognitionOp_0", "pmgt-pmbs-opplugin", new Object[0]));
                        } else {
                            isExist = true;
                        }
                    }
                }
            }
        });
    }
}
