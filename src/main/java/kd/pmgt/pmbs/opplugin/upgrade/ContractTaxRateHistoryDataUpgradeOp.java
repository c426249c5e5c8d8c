/*
 * Runs the contract tax rate history upgrade service once whenever the contracttaxrateupgrade
 * operation executes, inside its transaction; the selected data entities are never read, and any
 * other operation key does nothing.
 */
package kd.pmgt.pmbs.opplugin.upgrade;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.pmgt.pmbs.business.dataupdate.ContractTaxRateHistoryDataUpgradeService;

public class ContractTaxRateHistoryDataUpgradeOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String operateKey = e.getOperationKey();
        if ("contracttaxrateupgrade".equals(operateKey)) {
            ContractTaxRateHistoryDataUpgradeService service = new ContractTaxRateHistoryDataUpgradeService();
            service.contractTaxRateUpgrade();
        }
    }
}
