// Stand-in for the kd.bos platform.
package kd.bos.entity.plugin.args;

import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public class BeforeOperationArgs {
    private final String operationKey;
    private final List<ExtendedDataEntity> validExtDataEntities;
    private boolean cancel;

    public BeforeOperationArgs(String operationKey, List<ExtendedDataEntity> validExtDataEntities) {
        this.operationKey = operationKey;
        this.validExtDataEntities = validExtDataEntities;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public List<ExtendedDataEntity> getValidExtDataEntities() {
        return validExtDataEntities;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
