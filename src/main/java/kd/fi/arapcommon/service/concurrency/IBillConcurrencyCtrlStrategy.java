package kd.fi.arapcommon.service.concurrency;

/**
 * A way of holding bill concurrency locks: take them all or fail, then release them.
 */
public interface IBillConcurrencyCtrlStrategy {

    /**
     * Takes the locks; throws when a bill is already locked for the same business.
     */
    void addCtrl();

    /**
     * Releases the locks this strategy took.
     */
    void releaseCtrl();
}
