package kd.fi.arapcommon.vo.adjexch;

/**
 * The outcome of one exchange-adjustment run of an org.
 */
public class AdjustExchangeResult {
    /**
     * A run counts as successful until something sets this to false.
     */
    private boolean success = true;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
