// Stand-in for the host platform: a web API result built from an exception: the error code of a KDException
// (else "500") and the exception's message.
package kd.bos.entity.api;

import kd.bos.exception.KDException;

public class ApiResult {
    private String errorCode;
    private String message;

    public static ApiResult ex(Exception e) {
        ApiResult r = new ApiResult();
        r.errorCode = e instanceof KDException && ((KDException) e).getErrorCode() != null
                ? ((KDException) e).getErrorCode().getCode() : "500";
        r.message = e.getMessage();
        return r;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
