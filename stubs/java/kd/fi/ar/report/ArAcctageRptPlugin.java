// Stand-in for the AR module: the aging report of receivable financial bills on the supply-chain report framework.
// Filter items: "org" (organisations), "querydate", "showlocalamt". It puts the query's AcctageParam (the user's
// aging groups) into the report context, lets the aging scene (FinArBillAcctageImpl) set up the data block of the
// entity (report columns billid, entryid, billno, bizdate, amount and localamount: the open amounts of each entry
// row), reads the block and puts each row with an open amount into the aging group of its days from the bill date
// to the query date. Rows: billno, bizdate, amount, localamount, days, acctage.
package kd.fi.ar.report;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.impl.MemDataSet;
import kd.bos.algox.AlgoX;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.stub.Values;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.fi.arapcommon.report.acctage.AcctageGroup;
import kd.fi.arapcommon.report.acctage.AcctageHelper;
import kd.fi.arapcommon.report.acctagev2.AcctageParam;
import kd.fi.arapcommon.report.acctagev2.IAcctage;
import kd.fi.arapcommon.report.acctagev2.impl.FinArBillAcctageImpl;
import kd.fi.arapcommon.util.DateUtils;

public class ArAcctageRptPlugin extends AbstractReportListDataPlugin {

    protected boolean isAr() {
        return true;
    }

    protected String entity() {
        return "ar_finarbill";
    }

    /** The entry's open amount and open local amount fields. */
    protected String[] openAmountFields() {
        return new String[] {"entry.e_unsettleamt", "entry.e_unsettlelocalamt"};
    }

    protected IAcctage scene(ReportDataCtx ctx) {
        return new FinArBillAcctageImpl(ctx);
    }

    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
        FilterInfo filter = queryParam.getFilter();
        AcctageParam param = new AcctageParam();
        List<Object> orgIds = new ArrayList<>();
        for (DynamicObject org : filter.getDynamicObjectCollection("org")) {
            orgIds.add(org.getPkValue());
        }
        param.setOrgIds(orgIds);
        Date queryDate = Values.toDate(filter.getValue("querydate"));
        param.setQueryDate(queryDate);
        param.setShowLocalAmt(filter.getBoolean("showlocalamt"));
        param.setPaymentTypePks(new ArrayList<>());
        param.setGroups(AcctageHelper.getGroups(isAr()));

        ReportDataCtx ctx = new ReportDataCtx(AlgoX.createSession("acctage-" + entity()), new ReportConf(30));
        ctx.putParam(AcctageParam.class.getName(), param);
        SrcBlockConf block = new SrcBlockConf(entity());
        block.getRepoColFullSrcColMap().put("billid", "id");
        block.getRepoColFullSrcColMap().put("entryid", "entry.id");
        block.getRepoColFullSrcColMap().put("billno", "billno");
        block.getRepoColFullSrcColMap().put("bizdate", "bizdate");
        block.getRepoColFullSrcColMap().put("amount", openAmountFields()[0]);
        block.getRepoColFullSrcColMap().put("localamount", openAmountFields()[1]);
        scene(ctx).modifyBlock(block);

        Field[] fields = {new Field("billno", DataType.StringType), new Field("bizdate", DataType.DateType),
            new Field("amount", DataType.BigDecimalType), new Field("localamount", DataType.BigDecimalType),
            new Field("days", DataType.IntegerType), new Field("acctage", DataType.StringType)};
        List<Object[]> rows = new ArrayList<>();
        for (Row row : ctx.readBlock(block).toDataSet()) {
            BigDecimal amount = row.getBigDecimal("amount");
            if (amount == null || amount.signum() == 0) {
                continue;
            }
            int days = DateUtils.getDiffDaysIgnoreTime(row.getDate("bizdate"), queryDate);
            rows.add(new Object[] {row.getString("billno"), row.getDate("bizdate"), amount,
                row.getBigDecimal("localamount"), days, group(param.getGroups(), days)});
        }
        return new MemDataSet(new RowMeta(fields), rows);
    }

    private static String group(List<AcctageGroup> groups, int days) {
        for (AcctageGroup group : groups) {
            if ((group.beginDay == null || days >= group.beginDay) && (group.endDay == null || days <= group.endDay)) {
                return group.displayName;
            }
        }
        return null;
    }
}
