package kd.fi.arapcommon.service.concurrency;

/**
 * A way of locking bills for a business: take the locks, release them.
 */
public interface IBillConcurrencyCtrlStrategy {

    /**
     * Takes the locks; fails when another run holds one of them (or waits, when the request asks to).
     */
    void addCtrl();

    /**
     * Releases the locks this strategy took.
     */
    void releaseCtrl();
}
