/*
 * Passes every record of the operation, together with the operation key, to
 * CommonWarnMessageHelper.operationWarnMonitorConfig at the start of the operation transaction.
 * The helper's work therefore runs as part of that transaction.
 */
package kd.pmgt.pmbs.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.pmgt.pmbs.business.helper.CommonWarnMessageHelper;

public class WarnMonitorConfigOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        // These three fields are loaded so that they are present on the records handed to the
        // helper.
        e.getFieldKeys().add("warnsolution");
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("warnlevel");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        String operationKey = e.getOperationKey();
        CommonWarnMessageHelper.operationWarnMonitorConfig(dataEntities,operationKey);
    }
}
