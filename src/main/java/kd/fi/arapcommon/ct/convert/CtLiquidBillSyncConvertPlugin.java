/*
 * After conversion, finds liquidation head entities whose sourcebilltype names the financial bill
 * of the same side. It collects their entryentity rows and hands them, with the ar or ap entity
 * and field keys, to CtBotpHelper.ctSynUpdateTarBillSrcIdField in a single call. The side is
 * decided once from the keys present in the converted set.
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

public class CtLiquidBillSyncConvertPlugin implements ICtConvertPlugIn {

    private static Log logger = LogFactory.getLog(CtLiquidBillSyncConvertPlugin.class);

    @Override
    public void ctAfterConvert(CtAfterConvertEventArgs e) {
        logger.info("CtLiquidBillSyncConvertPlugin-begin:" + RequestContext.get().getTenantId());
        CtExtendedDataEntitySet ctExtendedDataEntitySet = e.getCtExtendedDataEntitySet();
        Map<String, List<CtExtendedDataEntity>> extDataEntityMap = ctExtendedDataEntitySet.getExtDataEntityMap();
        // The side depends on which liquidation key the converted set holds. If both are present,
        // ap_liquidation is checked first and wins; with neither, the method logs and returns
        // without changes.
        boolean isAr;
        if (extDataEntityMap.containsKey("ap_liquidation")) {
            isAr = false;
        } else if (extDataEntityMap.containsKey("ar_liquidation")) {
            isAr = true;
        } else {
            logger.info("CtLiquidBillSyncConvertPlugin:no field");
            return;
        }
        List<CtExtendedDataEntity> billHeadCtDataEntityList = extDataEntityMap.get(isAr ? "ar_liquidation" : "ap_liquidation");
        // Entries from every qualifying head are gathered into one list, so the helper runs once
        // per conversion.
        List<CtDataEntity> needUpdateSrcIdFieldEntryList = new ArrayList<>(billHeadCtDataEntityList.size());
        for (CtExtendedDataEntity billHeadCtDataEntity : billHeadCtDataEntityList) {
            CtDataEntity ctDataEntity = billHeadCtDataEntity.getCtDataEntity();
            List<CtDataEntityField> headFieldList = ctDataEntity.getFields();
            // Only the first head field named sourcebilltype is checked, and a head without one is
            // skipped.
            Optional<CtDataEntityField> sourceBillTypeFieldOptional = headFieldList.stream()
                    .filter(headField -> "sourcebilltype".equals(headField.getName()))
                    .findFirst();
            if (sourceBillTypeFieldOptional.isPresent()) {
                CtDataEntityField sourceBillTypeField = sourceBillTypeFieldOptional.get();
                // Only the financial bill type of this side qualifies, since the source keys below
                // follow isAr.
                if ((isAr ? "ar_finarbill" : "ap_finapbill").equals(sourceBillTypeField.getValue().getValue())) {
                    // All entryentity rows of a qualifying head are queued, with no filtering by
                    // row.
                    List<CtDataEntity> entryList = ctDataEntity.getChildEntity("entryentity");
                    needUpdateSrcIdFieldEntryList.addAll(entryList);
                }
            }
        }
        // When no head qualifies, the helper is not called and the end message is not logged.
        if (!needUpdateSrcIdFieldEntryList.isEmpty()) {
            CtSynUpdateTarBillSrcFieldParam param = new CtSynUpdateTarBillSrcFieldParam();
            param.setCtDataEntityList(needUpdateSrcIdFieldEntryList);
            // For ar the source is ar_finarbill with entry rows, and for ap it is ap_finapbill
            // with detailentry rows. The target always uses entryentity with its sourcebillid and
            // sourceentryid fields.
            param.setSrcEntityKey(isAr ? "ar_finarbill" : "ap_finapbill");
            param.setSrcEntityEntryKey(isAr ? "entry" : "detailentry");
            param.setTarEntityKey(isAr ? "ar_liquidation" : "ap_liquidation");
            param.setTarEntityEntryKey("entryentity");
            param.setTarEntrySrcIdKey("sourcebillid");
            param.setTarEntrySrcEntryIdKey("sourceentryid");
            CtBotpHelper.ctSynUpdateTarBillSrcIdField(param);
            logger.info("CtLiquidBillSyncConvertPlugin-end：" + RequestContext.get().getTenantId());
        }

    }
}
