// Stand-in for the kd.bos platform: the operation pipeline, calling a plug-in's events in the platform's order.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidationErrorInfo;

public class OperationServiceHelper {
    // The field and the value that an operation sets on its records before it stores them.
    private static final Map<String, String[]> SETS = Map.of(
            "submit", new String[]{"billstatus", "B"},
            "audit", new String[]{"billstatus", "C"},
            "unaudit", new String[]{"billstatus", "A"},
            "enable", new String[]{"enable", "1"},
            "disable", new String[]{"enable", "0"});

    /**
     * Runs only the plug-in passed in, where the platform runs the plug-ins registered on the
     * entity's operation. No transaction wraps these steps, so a save or delete that has already
     * happened stays done if a later event throws.
     */
    public static OperationResult executeOperate(String operationKey, String entityKey, DynamicObject[] data,
            AbstractOperationServicePlugIn plugIn) {
        OperationResult result = new OperationResult();
        plugIn.setOperationResult(result);
        plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validatorsArgs = new AddValidatorsEventArgs();
        plugIn.onAddValidators(validatorsArgs);
        ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[data.length];
        for (int i = 0; i < data.length; i++) {
            dataEntities[i] = new ExtendedDataEntity(data[i], i);
        }
        for (AbstractValidator validator : validatorsArgs.getValidators()) {
            validator.initialize(operationKey, dataEntities, result);
            validator.validate();
        }
        Set<Integer> failed = new HashSet<>();
        for (ValidationErrorInfo errorInfo : result.getAllErrorInfo()) {
            failed.add(errorInfo.getDataEntityIndex());
        }
        List<ExtendedDataEntity> valid = new ArrayList<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            if (!failed.contains(dataEntity.getDataEntityIndex())) {
                valid.add(dataEntity);
            }
        }
        if (valid.isEmpty()) {
            return result;
        }
        BeforeOperationArgs beforeArgs = new BeforeOperationArgs(operationKey, valid);
        plugIn.beforeExecuteOperationTransaction(beforeArgs);
        if (beforeArgs.isCancel()) {
            result.setCancelled(true);
            return result;
        }
        DynamicObject[] records = new DynamicObject[valid.size()];
        Object[] pks = new Object[valid.size()];
        for (int i = 0; i < records.length; i++) {
            records[i] = valid.get(i).getDataEntity();
            pks[i] = records[i].getPkValue();
        }
        plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, records));
        String[] set = SETS.get(operationKey);
        if (set != null) {
            for (DynamicObject record : records) {
                record.set(set[0], set[1]);
            }
        }
        if (set != null || "save".equals(operationKey)) {
            SaveServiceHelper.save(records);
        } else if ("delete".equals(operationKey)) {
            DeleteServiceHelper.delete(new DynamicObjectType(entityKey), pks);
        }
        // The stub returns right after endOperationTransaction. It never calls
        // afterExecuteOperationTransaction, which the platform calls once the transaction has
        // committed.
        plugIn.endOperationTransaction(new EndOperationTransactionArgs(operationKey, records));
        return result;
    }
}
