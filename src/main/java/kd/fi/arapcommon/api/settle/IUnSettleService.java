package kd.fi.arapcommon.api.settle;

import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.fi.arapcommon.api.param.SettleResult;
import kd.sdk.annotation.SdkDeprecated;

/**
 * Script-visible reverse-settlement service, selecting the settlement records by bill ID, bill
 * number, record ID or filter.
 */
@KSObject
public interface IUnSettleService {

    /**
     * 根据单据id反结算。
     *
     * @param entityKey 单据实体标识
     * @param settledBillIds 单据id
     * @return SettleResult result
     */
    @KSMethod
    SettleResult unSettleByBillId(String entityKey, Set<Long> settledBillIds);

    /**
     * 根据单据编号反结算。
     *
     * @param entityKey 单据实体标识
     * @param settledBillNos 单据Number
     * @return SettleResult result
     */
    @KSMethod
    SettleResult unSettleByBillNo(String entityKey, Set<String> settledBillNos);

    /**
     * 根据结算记录id反结算
     * 请使用
     * {@link IUnSettleService#unSettleBySettleRecordFilter(QFilter[] qFilters) }
     * @param settleRecordIds 结算记录id
     * @return SettleResult result
     */
    @KSMethod
    @SdkDeprecated
    SettleResult unSettleBySettleRecordId(Set<Long> settleRecordIds);
    
    /**
     * 根据条件反结算
     * @param qFilters 结算记录过滤条件
     * @return SettleResult result
     */
    @KSMethod
    SettleResult unSettleBySettleRecordFilter(QFilter[] qFilters);


}
