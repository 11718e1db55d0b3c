package kd.fi.arapcommon.service.settle.callscmc;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.fi.arapcommon.service.settle.callscmc.build.CallOrderConParamBuilderFactory;
import kd.fi.arapcommon.service.settle.callscmc.build.ICallOrderConParamBuilder;
import kd.fi.arapcommon.vo.CallSCMCParam;
import kd.fi.arapcommon.vo.SettleRecordEntryVO;
import kd.fi.arapcommon.vo.SettleRecordVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;

/**
 * Writes a settlement back to the supply chain's orders and contracts (SCMC): for each row of the written-back
 * bills whose settled amount the settlement changed, the subclass builds the write-back parameters, which are
 * sent to the SCMC order/contract write-back service in batches.
 */
public abstract class AbstractCallOrderConService {

    protected static final Log logger = LogFactory.getLog(AbstractCallOrderConService.class);

    /** Rows sent to the write-back service at most in one call. */
    private static final int BATCH_SIZE = 1000;

    protected boolean isMain;
    protected SettleSchemeVO scheme;
    /** The bills written back, after the settlement, by id. */
    protected Map<Long, DynamicObject> mainBillMap = new HashMap<>(16);
    /** The settle record entries (the other side) of each main row: detail or plan row id to its entries. */
    protected Map<Long, List<SettleRecordEntryVO>> settleRecordsMap = new HashMap<>(16);
    protected Map<Long, DynamicObject> asstBillMap = new HashMap<>(16);
    protected Map<Long, DynamicObject> asstBillEntryMap = new HashMap<>(16);
    /** The settled amount of each detail row before the settlement. */
    protected Map<Long, BigDecimal> wbBeforeAmountMap = new HashMap<>(16);
    protected ICallOrderConParamBuilder orderConParamBuilder;
    /**
     * Subclasses set the field names; eSettleAmtName must be set before writeBack, since
     * prepareParam and isGoNextStep read it.
     */
    protected String entryName = "entry";
    protected String eSettleAmtName;
    protected String eCoreBillIdName;
    protected String eConBillIdName;

    public void initParam(CallSCMCParam callSCMCParam) {
        this.scheme = callSCMCParam.getScheme();
        this.isMain = callSCMCParam.isMain();
    }

    /**
     * Writes the settlement back: the settle records, and the written-back bills after and before the
     * settlement (the same bills; only their settled amounts differ).
     */
    public void writeBack(CallSCMCParam callSCMCParam, List<SettleRecordVO> settleRecords, DynamicObject[] wbAfterBills,
            DynamicObject[] wbBeforeBills) {
        initParam(callSCMCParam);
        // initParam runs first, so scheme and isMain are set even when there are no records to
        // write back.
        if (settleRecords == null || settleRecords.isEmpty()) {
            return;
        }
        prepareParam(settleRecords, wbAfterBills, wbBeforeBills);
        if (isGoNextStep(settleRecords, wbAfterBills)) {
            buildWriteBackParamAndCall(wbAfterBills);
        }
    }

    /**
     * Collects the bills, their settled amounts before the settlement, the settle record entries per main row,
     * the parameter builder of the main bill entity, and the other side's bills ({@link #prepareAsstParam}).
     */
    protected void prepareParam(List<SettleRecordVO> settleRecords, DynamicObject[] wbAfterBills,
            DynamicObject[] wbBeforeBills) {
        // Every map is rebuilt on each call, so no rows of an earlier settlement remain in a
        // reused instance.
        mainBillMap = new HashMap<>(16);
        for (DynamicObject bill : wbAfterBills) {
            mainBillMap.put(bill.getLong("id"), bill);
        }
        wbBeforeAmountMap = new HashMap<>(16);
        for (DynamicObject bill : wbBeforeBills) {
            for (DynamicObject entry : bill.getDynamicObjectCollection(entryName)) {
                BigDecimal amount = entry.getBigDecimal(eSettleAmtName);
                // A null settled amount counts as zero, so a row settled for the first time shows
                // its full change.
                wbBeforeAmountMap.put(entry.getLong("id"), amount == null ? BigDecimal.ZERO : amount);
            }
        }
        settleRecordsMap = new HashMap<>(16);
        for (SettleRecordVO record : settleRecords) {
            // Records with the same main row are merged into one list of entries.
            settleRecordsMap.computeIfAbsent(record.getMainBillEntryId(), k -> new ArrayList<>(4))
                    .addAll(record.getEntrys());
        }
        // The builder is picked from the first record's entity, so all records are expected to
        // belong to one bill entity.
        orderConParamBuilder = CallOrderConParamBuilderFactory
                .getBuildCallOrderConParamService(settleRecords.get(0).getBillEntity());
        prepareAsstParam(settleRecords);
    }

    /**
     * Loads what the other side's bills give to the parameters; none by default.
     */
    protected void prepareAsstParam(List<SettleRecordVO> settleRecords) {
    }

    /**
     * True when the settlement changed the settled amount of some row of the written-back bills.
     */
    protected boolean isGoNextStep(List<SettleRecordVO> settleRecords, DynamicObject[] wbAfterBills) {
        for (DynamicObject bill : wbAfterBills) {
            for (DynamicObject entry : bill.getDynamicObjectCollection(entryName)) {
                // A row absent from the before bills counts as zero before; the after amount must
                // not be null here.
                BigDecimal before = wbBeforeAmountMap.getOrDefault(entry.getLong("id"), BigDecimal.ZERO);
                if (entry.getBigDecimal(eSettleAmtName).compareTo(before) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the write-back parameters of the changed rows and sends them ({@link #callSCMC}).
     */
    protected abstract void buildWriteBackParamAndCall(DynamicObject[] wbAfterBills);

    /**
     * Whether the bill is written back at all.
     */
    protected abstract boolean isMainBillLegal(DynamicObject mainBill);

    /**
     * Sends the collected parameters to the SCMC order/contract write-back service: a full batch while
     * collecting, or what is left when finished; the sent rows leave the list.
     */
    protected void callSCMC(List<Map<String, Object>> writeBackParams, boolean finish) {
        // While collecting, rows wait until BATCH_SIZE is reached; finish sends the rest, and an
        // empty list never calls the service. With 2500 rows: two calls of 1000 while collecting,
        // then one of 500 at finish.
        if (writeBackParams.isEmpty() || (!finish && writeBackParams.size() < BATCH_SIZE)) {
            return;
        }
        // The batch is a copy, so clearing the list afterwards leaves the sent rows intact.
        List<Map<String, Object>> batch = new ArrayList<>(writeBackParams);
        logger.info("callSCMC rows:" + batch.size());
        DispatchServiceHelper.invokeBizService("scmc", "scmc", "OrderContractWriteBackService", "writeBack", batch);
        // Cleared only after the call returns; if the service throws, the rows stay in the list.
        writeBackParams.clear();
    }
}
