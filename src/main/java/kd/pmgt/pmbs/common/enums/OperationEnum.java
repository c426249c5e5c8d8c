/*
 * Keys of the submit, audit and unaudit operations, compared with an operation's key string.
 */
package kd.pmgt.pmbs.common.enums;

public enum OperationEnum {
    SUBMIT("submit"), AUDIT("audit"), UNAUDIT("unaudit");

    private final String value;

    OperationEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
