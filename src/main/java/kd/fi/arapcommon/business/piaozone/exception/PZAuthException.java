/*
 * An exception that carries an ErrorCode and format arguments, with or without a cause, all passed
 * straight to KDException.
 */
package kd.fi.arapcommon.business.piaozone.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class PZAuthException extends KDException {
    private static final long serialVersionUID = -118037517811194085L;

    public PZAuthException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }

    public PZAuthException(ErrorCode errorCode, Object[] args) {
        super(errorCode, args);
    }

    /**
     * Passes an empty argument array, so the error code's message gets no arguments.
     */
    public PZAuthException(ErrorCode errorCode) {
        super(errorCode, new Object[0]);
    }
}
