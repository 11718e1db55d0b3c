/*
 * Operation plugin that, for adjustment bills created from a busbill source before the configured
 * upgrade date, subtracts their amounts and quantities from the linked source bill's unwritten-off
 * fields. onPreparePropertys uses the bill entity name to decide whether the AR or the AP amount
 * fields apply, and loads those fields. beforeExecuteOperationTransaction then checks each bill
 * with judge, loads its source bill, updates the matching source entries and rebuilds the header
 * totals. The isAr flag must already be set by onPreparePropertys at that point, because it picks
 * which amount fields are read. All updated source bills are saved in one batch.
 */
package kd.fi.arapcommon.opplugin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.fi.arapcommon.util.StdConfig;

/**
 * 回写源单未核销信息
 * 
 *
 */
public class WoffBillWriteBackOp extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(WoffBillWriteBackOp.class);

    /**
     * Cached upgradeDate config value. Null means it has not been read yet, and an empty string
     * marks a missing setting so StdConfig is not asked again.
     */
    private String upgradeDateStr;

    /**
     * True when the bill entity is ar_busbill. It chooses between the AR amount fields and the AP
     * price-tax-total fields.
     */
    private boolean isAr = false;

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        String name = billEntityType.getName();
        isAr = "ar_busbill".equals(name);
        fieldKeys.add("sourcebilltype");
        fieldKeys.add("sourcebillid");
        fieldKeys.add("e_srcentryid");
        fieldKeys.add("payproperty.isbasedonamt");
        fieldKeys.add("createtime");
        fieldKeys.add("billno");
        fieldKeys.add("isadjust");
        
        fieldKeys.add("unwoffamt");
        fieldKeys.add("unwofflocamt");
        fieldKeys.add("e_unwoffamt");
        fieldKeys.add("e_unwofflocamt");
        fieldKeys.add("e_unwoffqty");
        fieldKeys.add("e_quantity");
        if (isAr) {// 应收侧，核销单金额字段：核销金额和本位币核销金额
            fieldKeys.add("e_recamount");
            fieldKeys.add("e_reclocalamt");
        } else {// 应付侧，核销单金额字段：价税合计原币和价税合计本位币
            fieldKeys.add("e_pricetaxtotal");
            fieldKeys.add("e_pricetaxtotalbase");            
        }
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {

        DynamicObject[] dataEntities = e.getDataEntities();
        List<DynamicObject> srcbillList = new ArrayList<>(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {

            String busEntityKey = dataEntity.getString("sourcebilltype");
            boolean isadjust = dataEntity.getBoolean("isadjust");
            // A bill is processed only when its source type key contains busbill, it is an
            // adjustment bill, and judge finds it was created before the upgrade date.
            if (!busEntityKey.contains("busbill") || !isadjust || !judge(dataEntity)) {// 非核销单源单，和正常数据不做处理
                continue;
            }
            boolean isbasedonamt = dataEntity.getBoolean("payproperty.isbasedonamt");
            // 更新核销单关联的源单核销信息
            DynamicObjectCollection woffEntries = dataEntity.getDynamicObjectCollection("entry");
            Long srcPk = dataEntity.getLong("sourcebillid");
            // Loads, by the source bill id, only the fields this method changes or sums.
            DynamicObject srcBusBill = BusinessDataServiceHelper.loadSingle(busEntityKey,
                    "unwoffamt,unwofflocamt,e_unwoffqty,e_unwoffamt,e_unwofflocamt",
                    new QFilter[]{new QFilter("id", "=", srcPk)});

            DynamicObjectCollection entries = srcBusBill.getDynamicObjectCollection("entry");
            BigDecimal unwoffamt = BigDecimal.ZERO;
            BigDecimal unwofflocamt = BigDecimal.ZERO;
            // Each write-off entry is matched to a source entry through e_srcentryid. The header
            // totals add up all source entries, after the subtraction. Example: source entry
            // 100 minus write-off 30 leaves 70, and 70 is added to the header total.
            for (DynamicObject woffEntry : woffEntries) {
                for (DynamicObject entry : entries) {
                    if (woffEntry.getLong("e_srcentryid") == entry.getLong("id")) {
                    	// For amount-based payment properties the source entry quantity is set to
                    	// one instead of being reduced. Otherwise the write-off quantity is
                    	// subtracted, e.g. 10 minus 4 leaves 6.
                    	if(isbasedonamt) {
                    		entry.set("e_unwoffqty", BigDecimal.ONE);
                    	}else {
                    		entry.set("e_unwoffqty", entry.getBigDecimal("e_unwoffqty")
                                    .subtract(woffEntry.getBigDecimal("e_quantity")));
                    	}                   	
                        // The amount fields follow isAr: AR bills subtract e_recamount and
                        // e_reclocalamt, and AP bills subtract e_pricetaxtotal and
                        // e_pricetaxtotalbase.
                        entry.set("e_unwoffamt", entry.getBigDecimal("e_unwoffamt")
                                .subtract(isAr ? woffEntry.getBigDecimal("e_recamount") : woffEntry.getBigDecimal("e_pricetaxtotal")));
                        entry.set("e_unwofflocamt", entry.getBigDecimal("e_unwofflocamt")
                                .subtract(isAr ? woffEntry.getBigDecimal("e_reclocalamt") : woffEntry.getBigDecimal("e_pricetaxtotalbase")));

                    }
                }
            }
            // Header totals are rebuilt from every source entry, including entries no write-off
            // entry matched, so they stay equal to the entry sum.
            for (DynamicObject entry : entries) {
                unwoffamt = unwoffamt.add(entry.getBigDecimal("e_unwoffamt"));
                unwofflocamt = unwofflocamt.add(entry.getBigDecimal("e_unwofflocamt"));
            }
            srcBusBill.set("unwoffamt", unwoffamt);
            srcBusBill.set("unwofflocamt", unwofflocamt);
            srcbillList.add(srcBusBill);
        }
        // Save runs once for all collected source bills and is skipped when no bill qualified.
        if (!srcbillList.isEmpty()) {
        	SaveServiceHelper.save(srcbillList.toArray(new DynamicObject[0]));
            logger.info("----WoffBillWriteBackOp-----success:srcbillList.size:" + srcbillList.size());
        }
    }

    // 仅升级日期以前创建的数据需要源单回写
    private boolean judge(DynamicObject dataEntity) {
        // Returns true only when both createtime and the parsed upgrade date exist and createtime
        // is strictly earlier. A missing setting or an unparseable date gives false.
        boolean flag = false;
        Date createtime = dataEntity.getDate("createtime");
        if (upgradeDateStr == null) {
            upgradeDateStr = StdConfig.get("upgradeDate");
            logger.info("WoffBillWriteBackOp.judge.upgradeDateStr:" + upgradeDateStr);
        }

        // An empty setting is stored as an empty string, so later calls pass the null check and
        // return here without reading StdConfig again.
        if (EmptyUtils.isEmpty(upgradeDateStr)) {
            upgradeDateStr = "";
            return false;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date upgradeDate = null;

        try {
            // The format is yyyy-MM-dd. A parse failure is only logged and leaves upgradeDate
            // null, so the bill is skipped.
            upgradeDate = sdf.parse(upgradeDateStr);
        }
        catch (ParseException parseException) {
            logger.info("context", parseException.getMessage());
        }
        if (createtime != null && upgradeDate != null && createtime.before(upgradeDate)) {
            flag = true;
        }
        return flag;
    }

}
