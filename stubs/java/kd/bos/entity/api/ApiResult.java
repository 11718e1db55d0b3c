// Stand-in for the host platform: the answer of a web API call; ex(e) turns an exception into a failed answer
// carrying the exception's error code (or "500" when it has none) and its message.
package kd.bos.entity.api;

import kd.bos.exception.KDException;

public class ApiResult {
    private boolean success;
    private String errorCode;
    private String message;
    private Object data;

    public static ApiResult success(Object data) {
        ApiResult result = new ApiResult();
        result.success = true;
        result.data = data;
        return result;
    }

    public static ApiResult ex(Exception e) {
        ApiResult result = new ApiResult();
        result.errorCode = e instanceof KDException && ((KDException) e).getErrorCode() != null
                ? ((KDException) e).getErrorCode().getCode() : "500";
        result.message = e.getMessage();
        return result;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
