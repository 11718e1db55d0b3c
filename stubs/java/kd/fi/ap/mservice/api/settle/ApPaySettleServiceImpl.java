// Stand-in for the AP module: the settlement of payable bills (main, default ap_finapbill) with payments (asst,
// default cas_paybill), key appaysettle. Each bill carries its open amount in unsettleamount. A settlement
// takes the amounts off both sides and writes an ap_settlerecord (main bill on the header, settled bills in its
// entry); the answer lists the new records. An assigned settlement that names a match service (the settlement
// between tenants) instead pairs each main detail with the asst details the service accepts and writes one
// record per main detail that found a partner. Only the two parameter-object calls are served.
package kd.fi.ap.mservice.api.settle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.bos.stub.Store;
import kd.fi.arapcommon.api.param.AssignSettleParam;
import kd.fi.arapcommon.api.param.BaseSettleParam;
import kd.fi.arapcommon.api.param.NoAssignSettleParam;
import kd.fi.arapcommon.api.param.SettleDetailParam;
import kd.fi.arapcommon.api.param.SettleResult;
import kd.fi.arapcommon.api.settle.ISettleService;
import kd.fi.arapcommon.service.match.IMatchService;
import kd.fi.arapcommon.vo.BillSettleVO;

public class ApPaySettleServiceImpl implements ISettleService {
    private static final String OPEN = "unsettleamount";

    /** Settles the main bills, in id order, with the asst bills, in id order, as far as their open amounts go. */
    @Override
    public SettleResult settle(NoAssignSettleParam param) {
        List<DynamicObject> mains = load(mainEntity(param), new TreeSet<>(param.getMainBillIds()));
        List<DynamicObject> assts = load(asstEntity(param), new TreeSet<>(param.getAsstBillIds()));
        List<Object> records = new ArrayList<>();
        for (DynamicObject main : mains) {
            Map<DynamicObject, BigDecimal> settled = new LinkedHashMap<>();
            for (DynamicObject asst : assts) {
                BigDecimal amount = main.getBigDecimal(OPEN).min(asst.getBigDecimal(OPEN));
                if (amount.signum() > 0) {
                    take(main, amount);
                    take(asst, amount);
                    settled.put(asst, amount);
                }
            }
            if (!settled.isEmpty()) {
                records.add(record(param, main, settled));
            }
        }
        return save(mains, assts, records);
    }

    /** Settles the given amounts: the main details' sum must equal the asst details' sum. */
    @Override
    public SettleResult assignSettle(AssignSettleParam param) {
        if (param.getMatchServiceClass() != null) {
            return assignSettleByMatch(param);
        }
        BigDecimal mainTotal = BigDecimal.ZERO;
        BigDecimal asstTotal = BigDecimal.ZERO;
        for (SettleDetailParam d : param.getMainDetailParamList()) {
            mainTotal = mainTotal.add(d.getSettleAmt());
        }
        for (SettleDetailParam d : param.getAsstDetailParamList()) {
            asstTotal = asstTotal.add(d.getSettleAmt());
        }
        if (mainTotal.compareTo(asstTotal) != 0) {
            throw new KDBizException("settle amounts differ: " + mainTotal + " / " + asstTotal);
        }
        List<DynamicObject> mains = new ArrayList<>();
        List<DynamicObject> assts = new ArrayList<>();
        List<Object> records = new ArrayList<>();
        for (SettleDetailParam m : param.getMainDetailParamList()) {
            DynamicObject main = one(mainEntity(param), m.getBillId());
            take(main, m.getSettleAmt());
            mains.add(main);
            Map<DynamicObject, BigDecimal> settled = new LinkedHashMap<>();
            for (SettleDetailParam a : param.getAsstDetailParamList()) {
                DynamicObject asst = assts.stream().filter(b -> b.getLong("id") == a.getBillId()).findFirst()
                        .orElse(null);
                if (asst == null) {
                    asst = one(asstEntity(param), a.getBillId());
                    take(asst, a.getSettleAmt());
                    assts.add(asst);
                }
                // With several main details each asst bill is shared by their share of the main total.
                settled.put(asst, a.getSettleAmt().multiply(m.getSettleAmt()).divide(mainTotal, 10, BigDecimal.ROUND_HALF_UP)
                        .stripTrailingZeros());
            }
            records.add(record(param, main, settled));
        }
        return save(mains, assts, records);
    }

    /** The settlement between tenants: each main detail paired with the asst details its match service accepts. */
    private static SettleResult assignSettleByMatch(AssignSettleParam param) {
        IMatchService matcher = param.getMatchServiceClass() == null ? null
                : TypesContainer.createInstance(param.getMatchServiceClass());
        List<Object> pks = new ArrayList<>();
        for (SettleDetailParam main : param.getMainDetailParamList()) {
            DynamicObject record = new DynamicObject(EntityMetadataCache.getDataEntityType("ap_settlerecord"));
            record.set("org", Store.ref("bos_org", param.getOrgId()));
            record.set("settlerelation", "appaysettle");
            record.set("settledate", param.getSettleDate() == null ? new Date() : param.getSettleDate());
            record.set("mainbillentity", "ap_finapbill");
            record.set("mainbillid", main.getBillId());
            record.set("mainbillentryid", main.getBillEntryId());
            record.set("totalsettleamt", main.getSettleAmt());
            DynamicObjectCollection rows = record.getDynamicObjectCollection("entry");
            for (SettleDetailParam asst : param.getAsstDetailParamList()) {
                if (matcher != null && !matcher.match(vo(main), vo(asst), null)) {
                    continue;
                }
                DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
                row.set("billentity", "cas_paybill");
                row.set("billid", asst.getBillId());
                row.set("billentryid", asst.getBillEntryId());
                row.set("settleamt", asst.getSettleAmt());
                rows.add(row);
            }
            if (!rows.isEmpty()) {
                Store.assignIds(record);
                Store.save(record);
                pks.add(record.getPkValue());
            }
        }
        SettleResult result = new SettleResult();
        result.setSettleRecordPKs(pks);
        return result;
    }

    private static BillSettleVO vo(SettleDetailParam detail) {
        BillSettleVO vo = new BillSettleVO();
        vo.setId(detail.getBillId());
        vo.setExtFields(new HashMap<>(detail.getMatchFieldValueMap()));
        return vo;
    }

    private static String mainEntity(BaseSettleParam param) {
        return param.getMainEntity() == null ? "ap_finapbill" : param.getMainEntity();
    }

    private static String asstEntity(BaseSettleParam param) {
        return param.getAsstEntity() == null ? "cas_paybill" : param.getAsstEntity();
    }

    private static List<DynamicObject> load(String entity, Set<Long> ids) {
        List<DynamicObject> bills = new ArrayList<>();
        for (Long id : ids) {
            bills.add(one(entity, id));
        }
        return bills;
    }

    private static DynamicObject one(String entity, long id) {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(id, entity);
        if (bill == null) {
            throw new KDBizException("no " + entity + " " + id);
        }
        return bill;
    }

    private static void take(DynamicObject bill, BigDecimal amount) {
        BigDecimal open = bill.getBigDecimal(OPEN);
        if (amount.compareTo(open) > 0) {
            throw new KDBizException(bill.getDataEntityType().getName() + " " + bill.getPkValue() + " has only " + open
                    + " open");
        }
        bill.set(OPEN, open.subtract(amount));
    }

    private static DynamicObject record(BaseSettleParam param, DynamicObject main, Map<DynamicObject, BigDecimal> settled) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("ap_settlerecord");
        record.set("settleorg", param.getOrgId());
        record.set("settlerelation", "appaysettle");
        record.set("settletype", param.getSettleType());
        record.set("settledate", param.getSettleDate() == null ? new Date() : param.getSettleDate());
        record.set("mainbillentity", main.getDataEntityType().getName());
        record.set("mainbillid", main.getLong("id"));
        BigDecimal total = BigDecimal.ZERO;
        DynamicObjectCollection entry = record.getDynamicObjectCollection("entry");
        for (Map.Entry<DynamicObject, BigDecimal> e : settled.entrySet()) {
            DynamicObject row = entry.addNew();
            row.set("e_billentity", e.getKey().getDataEntityType().getName());
            row.set("e_billid", e.getKey().getLong("id"));
            row.set("e_settleamt", e.getValue());
            total = total.add(e.getValue());
        }
        record.set("totalsettleamt", total);
        return record;
    }

    private static SettleResult save(List<DynamicObject> mains, List<DynamicObject> assts, List<Object> records) {
        List<DynamicObject> all = new ArrayList<>(mains);
        all.addAll(assts);
        SaveServiceHelper.save(all.toArray(new DynamicObject[0]));
        List<Object> pks = new ArrayList<>();
        for (Object record : records) {
            SaveServiceHelper.save(new DynamicObject[] {(DynamicObject) record});
            pks.add(((DynamicObject) record).getPkValue());
        }
        SettleResult result = new SettleResult();
        result.setSettleRecordPKs(pks);
        return result;
    }

    @Override
    public SettleResult settle(long orgId, long settledBillId, long settleUserId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SettleResult settle(long orgId, long settledBillId, String dateProp, long settleUserId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SettleResult settle(long orgId, String entityKey, long settledBillId, String dateProp, long settleUserId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SettleResult settle(long orgId, Set<Long> settledBillIds, Set<Long> settleUserIds) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SettleResult settle(long orgId, Set<Long> settledBillIds, String dateProp, Set<Long> settleUserIds) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SettleResult settle(long orgId, String entityKey, Set<Long> settledBillIds, String dateProp,
            Set<Long> settleUserIds) {
        throw new UnsupportedOperationException();
    }
    @Override
    public SettleResult assignSettle(long orgId, long settledBillId, BigDecimal settledLocalAmt, long settledUserId,
            BigDecimal settledAmt) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SettleResult assignSettle(long orgId, long settledBillId, BigDecimal settledLocalAmt, String dateProp,
            long settledUserId, BigDecimal settledAmt) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SettleResult assignSettle(long orgId, String entityKey, long settledBillId, BigDecimal settledLocalAmt,
            String dateProp, long settledUserId, BigDecimal settledAmt) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SettleResult assignSettle(long orgId, long settledBillId, long settledDetailId, BigDecimal localBeSettleAmt,
            long settledUserId, long beSettledDetailId, BigDecimal beSettleAmt) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SettleResult assignSettle(long orgId, long settledBillId, long settledDetailId, BigDecimal localBeSettleAmt,
            String dateProp, long settledUserId, long beSettledDetailId, BigDecimal beSettleAmt) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SettleResult assignSettle(long orgId, String entityKey, long settledBillId, long settledDetailId,
            BigDecimal localBeSettleAmt, String dateProp, long settledUserId, long beSettledDetailId,
            BigDecimal beSettleAmt) {
        throw new UnsupportedOperationException();
    }
}
