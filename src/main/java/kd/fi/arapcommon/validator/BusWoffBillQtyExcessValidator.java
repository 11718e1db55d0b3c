/*
 * Rejects red-blue self write-off estimated receivable or payable bills whose entries go beyond
 * what is still unwritten-off on their source entries. validate makes two passes over
 * dataEntities. The first pass gathers source bill ids and entry ids from qualifying bills. One
 * query then loads each source entry's unwritten-off quantity and untaxed amount into a map keyed
 * by entry id. The second pass checks each entry against that map. The source rows are read from
 * the same entity as the bills being validated.
 */
package kd.fi.arapcommon.validator;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BusWoffBillQtyExcessValidator extends AbstractValidator {
    @Override
    public void validate() {
        // The entity key names the table the source entries are read from, and it also picks which
        // of the two bill names goes into the message.
        String entityName = this.getEntityKey();

        // 查源单上的金额是否超过上游单据未冲回金额
        Set<Long> srcBillIds = new HashSet<>(16);
        Set<Long> srcEntryIds = new HashSet<>(16);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();

            boolean isAdjust = bill.getBoolean("isadjust"); // 是否红蓝冲
            boolean isSelfWoff = bill.getBoolean("isselfwoff");// 是否自冲方式
            // Only bills that are both red-blue adjustments and self write-off are checked, and
            // the second pass repeats this filter so that both passes see the same bills.
            if (!isAdjust || !isSelfWoff) {
                continue;
            }

            DynamicObjectCollection entrys = bill.getDynamicObjectCollection("entry");
            for (DynamicObject entry : entrys) {
                long srcId = entry.getLong("e_srcbillid");

                long srcEntryId = entry.getLong("e_srcentryid");
                // A zero source bill id or source entry id means the entry has no upstream link,
                // so there is nothing to limit it against.
                if (srcId == 0 || srcEntryId == 0) {
                    continue;
                }

                srcBillIds.add(srcId);
                srcEntryIds.add(srcEntryId);
            }
        }

        // If no qualifying entry had a source link, there is nothing to query, and the method
        // returns without adding any message.
        if (srcBillIds.size() == 0 || srcEntryIds.size() == 0) {
            return;
        }

        Map<Long, Tuple<BigDecimal, BigDecimal>> srcBillInfo = new HashMap<>(16);
        // Each tuple's item1 holds the source entry's unwritten-off quantity and its item2 holds
        // the unwritten-off untaxed amount.
        DataSet srcBills = QueryServiceHelper.queryDataSet("woffqtyexcess", entityName,
                "entry.id,entry.e_unwoffqty,entry.e_unwoffnotaxamt",
                new QFilter[]{
                        new QFilter("id", "in", srcBillIds),
                        new QFilter("entry.id", "in", srcEntryIds)
                }, null);

        try {
            for (Row row : srcBills) {
                Long entryId = row.getLong("entry.id");
                srcBillInfo.put(entryId, Tuple.create(row.getBigDecimal("entry.e_unwoffqty"),
                        row.getBigDecimal("entry.e_unwoffnotaxamt")));
            }
        } finally {
            // Closing in finally releases the query's DataSet even if reading a row throws.
            srcBills.close();
        }

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();

            boolean isAdjust = bill.getBoolean("isadjust"); // 是否红蓝冲
            boolean isSelfWoff = bill.getBoolean("isselfwoff");// 是否自冲方式
            if (!isAdjust || !isSelfWoff) {
                continue;
            }

            // 按金额红冲，不用根据源单数量查
            boolean isBasedAmt = bill.getBoolean("payproperty.isbasedonamt");

            DynamicObjectCollection entrys = bill.getDynamicObjectCollection("entry");

            String billNo = bill.getString("billno");
            String billName = "ar_busbill".equals(entityName) ? ResManager.loadKDString("暂估应收单", "BusWoffBillQtyExcessValidator_0", "fi-arapcommon") : ResManager.loadKDString("暂估应付单", "BusWoffBillQtyExcessValidator_1", "fi-arapcommon");

            for (DynamicObject entry : entrys) {
                long srcEntryId = entry.getLong("e_srcentryid");

                // Entries whose source entry was not returned by the query have no tuple, and they
                // are not checked.
                Tuple<BigDecimal, BigDecimal> tuple = srcBillInfo.get(srcEntryId);

                if (tuple == null) {
                    continue;
                }

                // For an amount-based payment property, e_amount is compared with the untaxed
                // amount; otherwise e_quantity is compared with the quantity.
                if (isBasedAmt) {
                    BigDecimal currentAmt = entry.getBigDecimal("e_amount");
                    BigDecimal srcUnWoffAmt = tuple.item2;

                    // 与源单未冲回值异号（或为零），且绝对值不超过源单未冲回值
                    if (!(currentAmt.multiply(srcUnWoffAmt).compareTo(BigDecimal.ZERO) <= 0 && currentAmt.abs().compareTo(srcUnWoffAmt.abs()) <= 0)) {
                        // Example with 50 left on the source: an entry of -30 gives a product of
                        // -1500 and a size of 30 ≤ 50, so it passes; 60 gives a positive product
                        // and -80 is larger than 50, so both fail.
                        addMessage(dataEntity, String.format(ResManager.loadKDString("单据编号“%1$s”的金额超过源“%2$s”的未冲回金额，请修改。", "BusWoffBillQtyExcessValidator_2", "fi-arapcommon"), billNo, billName));

                        // Breaking at the first failing entry means each bill gets at most one
                        // message.
                        break;
                    }
                } else {
                    BigDecimal currentQty = entry.getBigDecimal("e_quantity");
                    BigDecimal srcUnWoffQty = tuple.item1;

                    // Quantities follow the same sign and size rule; for example, -5 against 3
                    // remaining fails because 5 exceeds 3.
                    if (!(currentQty.multiply(srcUnWoffQty).compareTo(BigDecimal.ZERO) <= 0 && currentQty.abs().compareTo(srcUnWoffQty.abs()) <= 0)) {
                        addMessage(dataEntity, String.format(ResManager.loadKDString("单据（编号：%1$s）的数量超过源“%2$s”的未冲回数量，请修改。", "BusWoffBillQtyExcessValidator_3", "fi-arapcommon"), billNo, billName));

                        break;
                    }
                }
            }
        }
    }
}
