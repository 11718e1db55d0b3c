// Stand-in for the AP module: the payable/payment settle service (key appaysettle), assigned settlement by entry
// only. Its plain effect: each main detail (a payable row) is paired with the asst details (payment rows) that the
// param's match service accepts (each detail's match fields as the bill's ext fields), and one ap_settlerecord is
// written per main detail that found a partner: org, relation, date (the param's, else today), main bill and
// entry, amount, and an entry row per paired asst detail. The answer lists the new record ids.
package kd.fi.ap.mservice.api.settle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.stub.Store;
import kd.fi.arapcommon.api.param.AssignSettleParam;
import kd.fi.arapcommon.api.param.NoAssignSettleParam;
import kd.fi.arapcommon.api.param.SettleDetailParam;
import kd.fi.arapcommon.api.param.SettleResult;
import kd.fi.arapcommon.api.settle.ISettleService;
import kd.fi.arapcommon.service.match.IMatchService;
import kd.fi.arapcommon.vo.BillSettleVO;

public class ApPaySettleServiceImpl implements ISettleService {
    @Override
    public SettleResult assignSettle(AssignSettleParam param) {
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
    public SettleResult settle(NoAssignSettleParam noAssignSettleParam) {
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
