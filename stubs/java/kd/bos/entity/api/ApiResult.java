// Stand-in for the host platform: the answer of an API call or an import: success flag, error code, message and
// data. Built from an exception, the error code is the KDException's (else "500") and the message the exception's.
package kd.bos.entity.api;

import kd.bos.exception.KDException;

public class ApiResult {
    private boolean success;
    private String errorCode;
    private String message;
    private Object data;

    public static ApiResult success(Object data) {
        ApiResult r = new ApiResult();
        r.success = true;
        r.data = data;
        return r;
    }

    public static ApiResult fail(String message) {
        ApiResult r = new ApiResult();
        r.message = message;
        return r;
    }

    public static ApiResult ex(Exception e) {
        ApiResult r = fail(e.getMessage());
        r.errorCode = e instanceof KDException && ((KDException) e).getErrorCode() != null
                ? ((KDException) e).getErrorCode().getCode() : "500";
        return r;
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
