package kd.fi.arapcommon.service.concurrency;

/**
 * A lock on bills taken for a business. addCtrl takes it (failing with the error code "&lt;biz&gt;_datamutex" when
 * another holder has one of the bills); releaseCtrl gives it back.
 */
public interface IBillConcurrencyCtrlStrategy {

    void addCtrl();

    /**
     * Gives back the locks taken by addCtrl of this same object.
     */
    void releaseCtrl();
}
