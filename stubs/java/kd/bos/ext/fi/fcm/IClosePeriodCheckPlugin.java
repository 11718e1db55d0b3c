// Stand-in for the host platform: a check item of the period-close check (fcm). The close check calls it with the
// organisation and period being closed and reads its result.
package kd.bos.ext.fi.fcm;

public interface IClosePeriodCheckPlugin {
    CheckResult execute(CheckContext context) throws Throwable;
}
