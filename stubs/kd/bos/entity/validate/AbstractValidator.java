// Stand-in for the kd.bos platform: OperationServiceHelper hands each validator the operation's records.
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.OperationResult;

public abstract class AbstractValidator {
    private String operateKey;
    private ExtendedDataEntity[] dataEntities;
    private OperationResult result;

    public void initialize(String operateKey, ExtendedDataEntity[] dataEntities, OperationResult result) {
        this.operateKey = operateKey;
        this.dataEntities = dataEntities;
        this.result = result;
    }

    public abstract void validate();

    public String getOperateKey() {
        return operateKey;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        result.addErrorInfo(new ValidationErrorInfo("", dataEntity.getBillPkId(), dataEntity.getDataEntityIndex(), 0,
                getClass().getName(), "", message, ErrorLevel.Error));
    }
}
