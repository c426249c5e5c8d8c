// Stand-in for the kd.bos platform: a success when no error was added and nothing was cancelled.
package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidationErrorInfo;

public class OperationResult {
    private final List<ValidationErrorInfo> errors = new ArrayList<>();
    private boolean cancelled;

    public void addErrorInfo(ValidationErrorInfo errorInfo) {
        errors.add(errorInfo);
    }

    public List<ValidationErrorInfo> getAllErrorInfo() {
        return errors;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isSuccess() {
        return errors.isEmpty() && !cancelled;
    }
}
