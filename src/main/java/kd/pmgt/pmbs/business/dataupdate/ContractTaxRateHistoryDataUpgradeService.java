/*
 * Upgrades the contracts saved before their entry rows carried a tax rate: in each contract whose
 * header taxrate is set, every row without a taxrate takes the header's. Only the contracts that
 * changed are saved.
 */
package kd.pmgt.pmbs.business.dataupdate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.utils.QueryDataServiceUtils;

public class ContractTaxRateHistoryDataUpgradeService {
    private static final String CONTRACT = "pmct_contract";
    private static final String TAX_RATE = "taxrate";

    public void contractTaxRateUpgrade() {
        DynamicObject[] contracts = QueryDataServiceUtils.loadDyn(CONTRACT,
                "id,taxrate,entryentity.id,entryentity.taxrate", new QFilter[]{});
        List<DynamicObject> changed = new ArrayList<>();
        for (DynamicObject contract : contracts) {
            Object taxRate = contract.get(TAX_RATE);
            if (taxRate == null) {
                continue;
            }
            boolean upgraded = false;
            for (DynamicObject entry : contract.getDynamicObjectCollection("entryentity")) {
                if (entry.get(TAX_RATE) == null) {
                    entry.set(TAX_RATE, taxRate);
                    upgraded = true;
                }
            }
            if (upgraded) {
                changed.add(contract);
            }
        }
        SaveServiceHelper.save(changed.toArray(new DynamicObject[0]));
    }
}
