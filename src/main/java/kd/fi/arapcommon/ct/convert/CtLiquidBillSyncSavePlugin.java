/*
 * Before a CT save of receivable or payable liquidation bills, picks out the bills whose source
 * bill type is the matching financial bill and hands them to CtBotpHelper.ctSynBuildBotpRelation,
 * together with the source and target entity, entry and field keys. After the target bill
 * operation, it delegates to CtBotpHelper.updateCoopstatus. The receivable or payable side is
 * decided once, from the first bill's entity name, so the whole batch is treated as one side.
 */
package kd.fi.arapcommon.ct.convert;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ctbotp.plugin.save.ICtSavePlugIn;
import kd.bos.entity.ctbotp.plugin.save.args.AfterTargetBillOperationEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeSaveEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.param.CtSynUpdateTarBillSrcFieldParam;

/**
 * <pre>
 * CT环境-应收/应付清算单保存同步更新目标单据源单ID字段插件
 *
 * </pre>
 *
 */
public class CtLiquidBillSyncSavePlugin implements ICtSavePlugIn {

    private static Log logger = LogFactory.getLog(CtLiquidBillSyncSavePlugin.class);

    @Override
    public void beforeSave(BeforeSaveEventArgs e) {
        logger.info("CtLiquidBillSyncSavePlugin-begin:" + RequestContext.get().getTenantId());
        List<DynamicObject> datas = e.getDynamicObjects();
        // A null or empty batch has nothing to relate; the method returns before the end log line.
        if (datas == null || datas.isEmpty()) {
            return;
        }
        //若选择的单据模型为应收则源单是应收单
        boolean isAr = "ar_liquidation".equals(datas.get(0).getDataEntityType().getName());
        String sourceBillType = isAr ? "ar_finarbill" : "ap_finapbill";
        // Bills from any other source type are dropped. For example, an ar_liquidation batch of
        // three bills where one has sourcebilltype ar_finarbill yields a one-element list.
        List<DynamicObject> srcFinDatas = datas.stream().filter(data -> sourceBillType.equals(data.getString("sourcebilltype"))).collect(Collectors.toList());
        if(!ObjectUtils.isEmpty(srcFinDatas)) {
            CtSynUpdateTarBillSrcFieldParam param = new CtSynUpdateTarBillSrcFieldParam();
            param.setDatas(srcFinDatas);
            param.setSrcEntityKey(sourceBillType);
            // The keys differ by side: receivable uses source entry "entry" and target
            // "ar_liquidation", payable uses "detailentry" and "ap_liquidation". The target entry
            // and its source-id fields are the same on both sides.
            param.setSrcEntityEntryKey(isAr ? "entry" : "detailentry");
            param.setTarEntityKey(isAr ? "ar_liquidation" : "ap_liquidation");
            param.setTarEntityEntryKey("entryentity");
            param.setTarEntrySrcIdKey("sourcebillid");
            param.setTarEntrySrcEntryIdKey("sourceentryid");
            CtBotpHelper.ctSynBuildBotpRelation(param);
            logger.info("CtLiquidBillSyncSavePlugin-end:" + RequestContext.get().getTenantId());
        }
    }

    @Override
    public void afterTargetBillOperation(AfterTargetBillOperationEventArgs e) {
        CtBotpHelper.updateCoopstatus(e);
    }
}
