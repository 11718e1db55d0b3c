/*
 * Business exception for manual settlement queries; its constructors pass a cause, an error code
 * and message arguments through to KDBizException.
 */
package kd.fi.arapcommon.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class ManaulSettleQueryException extends KDBizException {

    public ManaulSettleQueryException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }

    public ManaulSettleQueryException(Throwable cause) {
        // When only a cause is given, the code is fixed to MANUALSETTLE_QUERY with an empty
        // message text.
        super(cause, new ErrorCode("MANUALSETTLE_QUERY", ""));
    }

    public ManaulSettleQueryException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public ManaulSettleQueryException(ErrorCode errorCode) {
        super(errorCode, new Object[0]);
    }
}
