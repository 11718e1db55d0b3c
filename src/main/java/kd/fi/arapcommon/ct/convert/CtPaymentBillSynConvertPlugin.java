/*
 * After a CT convert into payment bills, collects the "entry" child entities of every converted
 * cas_paybill head whose sourcebilltype value is ap_payapply. It passes them to
 * CtBotpHelper.ctSynUpdateTarBillSrcIdField with the payment-apply source keys and the payment
 * bill entry fields e_sourcebillid and e_sourcebillentryid. It works on the CT data entities of
 * the convert result, not on DynamicObjects. CtPaymentBillSynSavePlugin passes the same keys to
 * ctSynBuildBotpRelation at save time.
 */
package kd.fi.arapcommon.ct.convert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.CtExtendedDataEntity;
import kd.bos.entity.ctbotp.CtExtendedDataEntitySet;
import kd.bos.entity.ctbotp.plugin.convert.ICtConvertPlugIn;
import kd.bos.entity.ctbotp.plugin.convert.args.CtAfterConvertEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.param.CtSynUpdateTarBillSrcFieldParam;

/**
 * <pre>
 * CT环境-付款申请单转付款单（同步）拉单事件更新目标单据源单ID字段插件
 *
 * </pre>
 *
 */
public class CtPaymentBillSynConvertPlugin implements ICtConvertPlugIn {

    private static Log logger = LogFactory.getLog(CtPaymentBillSynConvertPlugin.class);

    @Override
    public void ctAfterConvert(CtAfterConvertEventArgs e) {
        logger.info("CtPaymentBillSynConvertPlugin-begin:" + RequestContext.get().getTenantId());
        CtExtendedDataEntitySet ctExtendedDataEntitySet = e.getCtExtendedDataEntitySet();
        Map<String, List<CtExtendedDataEntity>> extDataEntityMap = ctExtendedDataEntitySet.getExtDataEntityMap();
        // Converted heads are looked up in the entity map under the target entity key cas_paybill.
        List<CtExtendedDataEntity> billHeadCtDataEntityList = extDataEntityMap.get("cas_paybill");

        // The capacity is sized by head count only, while each matching head can add several entry
        // entities.
        List<CtDataEntity> needUpdateSrcIdFieldEntryList = new ArrayList<>(billHeadCtDataEntityList.size());
        for(CtExtendedDataEntity billHeadCtDataEntity : billHeadCtDataEntityList) {
            CtDataEntity ctDataEntity = billHeadCtDataEntity.getCtDataEntity();
            // 判断类型是否为应付付款申请单
            List<CtDataEntityField> headFieldList = ctDataEntity.getFields();
            // Fields are searched by name and only the first field named sourcebilltype counts. A
            // head without that field adds no entries.
            Optional<CtDataEntityField> sourceBillTypeFieldOptional =  headFieldList.stream().filter(headField -> "sourcebilltype".equals(headField.getName())).findFirst();
            if(sourceBillTypeFieldOptional.isPresent()) {
                CtDataEntityField sourceBillTypeField = sourceBillTypeFieldOptional.get();
                // The field value is itself a wrapper, so getValue is called twice to reach the
                // compared value. Heads from other source types contribute nothing.
                if("ap_payapply".equals(sourceBillTypeField.getValue().getValue())) {
                    List<CtDataEntity> entryList = ctDataEntity.getChildEntity("entry");
                    needUpdateSrcIdFieldEntryList.addAll(entryList);
                }
            }
        }

        // When no head came from ap_payapply, the helper is not called and no end log line is
        // written.
        if(!needUpdateSrcIdFieldEntryList.isEmpty()) {
            CtSynUpdateTarBillSrcFieldParam param = new CtSynUpdateTarBillSrcFieldParam();
            param.setCtDataEntityList(needUpdateSrcIdFieldEntryList);
            param.setSrcEntityKey("ap_payapply");
            param.setSrcEntityEntryKey("entry");
            param.setTarEntityKey("cas_paybill");
            param.setTarEntityEntryKey("entry");
            param.setTarEntrySrcIdKey("e_sourcebillid");
            param.setTarEntrySrcEntryIdKey("e_sourcebillentryid");
            CtBotpHelper.ctSynUpdateTarBillSrcIdField(param);
            logger.info("CtPaymentBillSynConvertPlugin-end："+RequestContext.get().getTenantId());
        }
    }
}
