/*
 * Converts the operation's EAS settlement records into Xh settlement records after the
 * transaction, by handing the data entities to EasSettleRecordConvertService. onPreparePropertys
 * adds the EasSettleRecordHelper selectors, so those entities carry the listed fields when they
 * are passed in.
 */
package kd.fi.arapcommon.eas.opplugin;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.arapcommon.eas.helper.EasSettleRecordHelper;
import kd.fi.arapcommon.eas.service.EasSettleRecordConvertService;

/**
 * EAS结算记录转换为Xh结算记录
 *
 */
public class EasSettleRecord4XhRecordOp extends AbstractOperationServicePlugIn {

    /**
     * 日志工具类.
     */
    private final static Log logger = LogFactory.getLog(EasSettleRecord4XhRecordOp.class);

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        logger.info("EasSettleRecord4XhSettleOp endOperationTransaction begin");
        EasSettleRecordConvertService convertService = new EasSettleRecordConvertService();
        // The entities are passed as the operation supplies them, without reloading from the
        // database.
        convertService.easRecordToXhRecord(e.getDataEntities());
        logger.info("EasSettleRecord4XhSettleOp endOperationTransaction end");
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.addAll(EasSettleRecordHelper.getEasSettleRecordSelectors());
    }
}
