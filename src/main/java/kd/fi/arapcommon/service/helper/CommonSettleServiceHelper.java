package kd.fi.arapcommon.service.helper;

/**
 * Shared helpers of the settle services.
 */
public class CommonSettleServiceHelper {

    /**
     * @return the fields of a settle record (head and entry) that the settle and unsettle services load
     */
    public static String getSettleRecordSelector() {
        return "id,billno,org,settlerelation,settledate,mainbillid,mainbillentity,mainbillnum,currency,"
                + "totalsettleamt,localtotalsettleamt,swappl,iswrittenoff,hadwrittenoff,isvoucher,"
                + "entry.id,entry.billid,entry.billentity,entry.billnum,entry.settleamt,entry.localsettleamt,"
                + "entry.e_swappl,entry.e_hadwrittenoff";
    }
}
