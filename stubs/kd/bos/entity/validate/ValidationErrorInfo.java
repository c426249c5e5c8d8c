// Stand-in for the kd.bos platform: one error of an operation, for the record pkId at dataIndex.
package kd.bos.entity.validate;

public class ValidationErrorInfo {
    private final Object pkId;
    private final int dataIndex;
    private final String message;

    public ValidationErrorInfo(String errorCode, Object pkId, int dataIndex, int rowIndex, String validatorKey,
            String title, String message, ErrorLevel level) {
        this.pkId = pkId;
        this.dataIndex = dataIndex;
        this.message = message;
    }

    public Object getPkValue() {
        return pkId;
    }

    public int getDataEntityIndex() {
        return dataIndex;
    }

    public String getMessage() {
        return message;
    }
}
