package kd.fi.arapcommon.report.acctagev2.transform;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;
import kd.bplat.scmc.report.core.IDataXTransform;
import kd.bplat.scmc.report.core.ReportDataCtx;

/**
 * Brings the block's bill rows back to the query date: the amounts settled (or adjusted) after that date, the
 * reverse data (rows of mainbillid, mainbillentryid, totalsettleamt, localtotalsettleamt), are added back to
 * each row's open amounts. The block's rows carry the bill id as "billid", the entry row id as "entryid" and the
 * open amounts as "amount" and "localamount"; the other columns stay as they are.
 */
public class AddReverseJoin implements IDataXTransform {

    private static final String BILL_ID = "billid";
    private static final String ENTRY_ID = "entryid";
    private static final String AMOUNT = "amount";
    private static final String LOCAL_AMOUNT = "localamount";

    private final DataSetX reverseDataSetX;

    /**
     * @param ctx the report query's context
     * @param entityKey the block's entity
     * @param reverseDataSetX the amounts settled or adjusted after the query date
     */
    public AddReverseJoin(ReportDataCtx ctx, String entityKey, DataSetX reverseDataSetX) {
        this.reverseDataSetX = reverseDataSetX;
    }

    @Override
    public DataSetX doTransform(DataSetX srcData) {
        // each row's open amounts plus what was settled after the query date, by bill and entry row
        DataSetX openAmounts = srcData.select(new String[] {BILL_ID + " as mainbillid", ENTRY_ID + " as mainbillentryid",
            AMOUNT + " as totalsettleamt", LOCAL_AMOUNT + " as localtotalsettleamt"});
        DataSetX reversed = reverseDataSetX.select(new String[] {"mainbillid", "mainbillentryid", "totalsettleamt",
            "localtotalsettleamt"});
        // Summed per bill and entry row. For example, open 40 plus later settlements of 25 and 35
        // gives 100 on the query date. Reverse rows whose bill row is not in the block still form
        // groups, but the left join never reaches them.
        DataSetX amountsAtDate = openAmounts.union(reversed).groupBy(new String[] {"mainbillid", "mainbillentryid"})
                .sum("totalsettleamt").sum("localtotalsettleamt");

        // The open amount columns are dropped here, so the summed ones can take their names in the
        // result.
        RowMeta meta = srcData.getRowMeta();
        List<String> kept = new ArrayList<>(meta.getFieldCount());
        for (int i = 0; i < meta.getFieldCount(); i++) {
            String name = meta.getFieldName(i);
            if (!AMOUNT.equals(name) && !LOCAL_AMOUNT.equals(name)) {
                kept.add(name);
            }
        }
        // Each block row's key is itself in the union, so every row finds its group. The amounts
        // are replaced, never left empty.
        return srcData.leftJoin(amountsAtDate).on(BILL_ID, "mainbillid").on(ENTRY_ID, "mainbillentryid")
                .select(kept.toArray(new String[0]),
                    new String[] {"totalsettleamt as " + AMOUNT, "localtotalsettleamt as " + LOCAL_AMOUNT})
                .finish();
    }
}
