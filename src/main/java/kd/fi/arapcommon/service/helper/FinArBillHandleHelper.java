package kd.fi.arapcommon.service.helper;

/**
 * Field lists for loading AR financial bills.
 */
public class FinArBillHandleHelper {

    /**
     * The fields of a whole AR financial bill that the write-back of transfer bills reads.
     */
    public static String[] getSelector() {
        // A new array is built on each call, so a caller may change it.
        return new String[]{"id", "billno", "billstatus", "org", "asstact", "billsrctype", "istransfer", "recamount",
                "unsettleamount", "entry.id", "entry.e_srcid", "entry.e_srcentryid", "entry.e_recamount",
                "entry.e_unsettleamt"};
    }

    /**
     * The fields a write-back changes on the source bills it locks.
     */
    public static String[] getLockWBSelector() {
        // Only the ids, the number and the open amounts that the write-back updates.
        return new String[]{"id", "billno", "unsettleamount", "entry.id", "entry.e_unsettleamt"};
    }
}
