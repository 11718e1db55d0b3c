/*
 * Exposes a POST open API that reverses settlement in two steps. It first maps source settlement
 * record ids to the ids of records in the given entity, then runs the unsettle operation on those
 * records inside a transaction. An absent or empty id list, or one that matches nothing, returns
 * success with no data. Any exception rolls the transaction back and yields a fail result that
 * carries the exception text.
 */
package kd.fi.arapcommon.ct.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.arapcommon.helper.OperationHelper;

@ApiController(value = "CtUnSettleSyncApiController", desc = "反结算同步api")
public class CtUnSettleSyncApiController {

    /**
     * logger
     */
    private static final Log logger = LogFactory.getLog(CtUnSettleSyncApiController.class);

    @ApiPostMapping(value = "/ctUnSettleSync", desc = "反结算同步")
    public CustomApiResult<@ApiResponseBody OperationResult> ctUnSettleSync(
            @ApiParam(value = "settleRecordEntity", required = true) String settleRecordEntity,
            @ApiParam(value = "srcSettleRecordIdList", required = false) List<Long> srcSettleRecordIdList,
            @ApiParam(value = "claimParamList", required = false) List<Map<String,String>> claimParamList) {
        // Collects primary keys of settleRecordEntity. It stays empty unless srcSettleRecordIdList
        // is non-empty and matches records.
        List<Object> settleRecordIdList = new ArrayList<>(2);
        if(!ObjectUtils.isEmpty(srcSettleRecordIdList)){
            // Selects records whose srcsettlerecordid is in the given list, with an empty order
            // string and -1 passed as the row limit.
            List<Object> idListBySrc = QueryServiceHelper.queryPrimaryKeys(settleRecordEntity,
                    new QFilter[]{new QFilter("srcsettlerecordid", "in", srcSettleRecordIdList)}, "", -1);
            settleRecordIdList.addAll(idListBySrc);
        }
        // Returning early here means the unsettle operation is never invoked with an empty id
        // array.
        if (ObjectUtils.isEmpty(settleRecordIdList)) {
            return CustomApiResult.success(null);
        }
        
        // try-with-resources closes the transaction handle after either return statement inside it
        // has run.
        try (TXHandle tx = TX.required()) {
            try {
                OperateOption option = OperateOption.create();
                option.setVariableValue("ishasright", "true");
                OperationResult unsettleResult = OperationServiceHelper.executeOperate("unsettle",
                        settleRecordEntity, settleRecordIdList.toArray(), option);
                // If assertResult throws, control lands in the catch below, so the transaction is
                // marked for rollback instead of being left to commit.
                OperationHelper.assertResult(unsettleResult);
                return CustomApiResult.success(unsettleResult);
            } catch (Exception e) {
                // Marking rollback before returning keeps any partial changes made by the unsettle
                // from being committed when the handle closes.
                tx.markRollback();
                logger.info("CtUnSettleSyncApiController error message:" + e.toString());
                // The error message is the CTUNSETTLESYNC_002 text, a colon, then the exception's
                // toString.
                return CustomApiResult.fail(ApiErrorCode.CTUNSETTLESYNC_002.getCode(),
                        ApiErrorCode.CTUNSETTLESYNC_002.getErrorMsg()+":"+e.toString());
            }
        }
    }

}
