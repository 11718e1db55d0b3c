// Stand-in for the supply-chain report framework: the settings of a report: how many minutes its jobs may run.
package kd.bplat.scmc.report.conf;

public class ReportConf {
    private final int timeOut;

    public ReportConf(int timeOut) {
        this.timeOut = timeOut;
    }

    public int getTimeOut() {
        return timeOut;
    }
}
