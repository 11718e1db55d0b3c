/*
 * Before a CT save of payment bills, keeps the bills whose sourcebilltype is ap_payapply and
 * passes them to CtBotpHelper.ctSynBuildBotpRelation with the payment-apply and payment-bill
 * entity, entry and source-id field keys. These keys match the ones CtPaymentBillSynConvertPlugin
 * uses at convert time, so both steps refer to the same entry fields.
 */
package kd.fi.arapcommon.ct.convert;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ctbotp.plugin.save.ICtSavePlugIn;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeSaveEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.param.CtSynUpdateTarBillSrcFieldParam;

/**
 * <pre>
 * CT环境-付款申请单转付款单（同步）保存同步更新目标单据源单ID字段插件
 *
 * </pre>
 *
 */
public class CtPaymentBillSynSavePlugin implements ICtSavePlugIn {

    private static Log logger = LogFactory.getLog(CtPaymentBillSynSavePlugin.class);

    @Override
    public void beforeSave(BeforeSaveEventArgs e) {
        logger.info("CtPaymentBillSynSavePlugin-begin:" + RequestContext.get().getTenantId());
        List<DynamicObject> datas =  e.getDynamicObjects();
        // Bills converted from other source types are left untouched. For example, a batch of two
        // bills where only one came from ap_payapply passes a one-element list.
        List<DynamicObject> srcPayApplyDatas = datas.stream().filter(data -> "ap_payapply".equals(data.getString("sourcebilltype"))).collect(Collectors.toList());
        // With no matching bill, the helper is skipped and no end log line is written.
        if(!ObjectUtils.isEmpty(srcPayApplyDatas)) {
            CtSynUpdateTarBillSrcFieldParam param = new CtSynUpdateTarBillSrcFieldParam();
            param.setDatas(srcPayApplyDatas);
            param.setSrcEntityKey("ap_payapply");
            param.setSrcEntityEntryKey("entry");
            param.setTarEntityKey("cas_paybill");
            param.setTarEntityEntryKey("entry");
            param.setTarEntrySrcIdKey("e_sourcebillid");
            param.setTarEntrySrcEntryIdKey("e_sourcebillentryid");
            CtBotpHelper.ctSynBuildBotpRelation(param);
            logger.info("CtPaymentBillSynSavePlugin-end:" + RequestContext.get().getTenantId());
        }
    }
}
