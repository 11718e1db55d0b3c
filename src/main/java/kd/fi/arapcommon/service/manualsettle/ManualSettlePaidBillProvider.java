/*
 * Supplies paid-bill (ap_paidbill) rows for manual settlement. ManualSettlePayBillProvider queries
 * this provider with the same grid filter it builds for pay bills. getSelector maps this bill's
 * fields to the shared column names. getQueryFilter renames the pay-bill keys in that filter to
 * this bill's fields, then adds the status and unsettled-amount conditions. orgPk, asstact,
 * filterType and param are inherited from AbstractSettleBillProvider.
 */
package kd.fi.arapcommon.service.manualsettle;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.fi.arapcommon.helper.BaseDataHelper;
import kd.fi.arapcommon.service.ext.SettleExtDataFilterKeyVO;
import kd.fi.arapcommon.service.ext.SettleExtDataLoader;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 手工核销已付单据数据提供者
 *
 */
@SdkDeprecated
public class ManualSettlePaidBillProvider extends AbstractSettleBillProvider {

    public ManualSettlePaidBillProvider(ManualProviderParam param) {
        super(param);
    }
    @Override
    @SdkDeprecated
    public List<String> getSelector(boolean totalDisplay) {
        List<String> selector = super.getSelector(totalDisplay);
        selector.add("id");
        selector.add("billno");
        selector.add("bizdate");
        selector.add("paymenttype paymenttype");
        selector.add("paymenttype paymentbilltype");
        // A quoted literal becomes a constant column, here 'ap_paidbill', so rows merged with
        // pay-bill rows still carry their own bill type.
        selector.add("'" + getEntityNumber() + "' billtype");
        selector.add("payeetype asstacttype");
        selector.add("payee asstact");
        selector.add("payeetype asstacttypeenum");
        selector.add("payee.name asstactname");
        selector.add("currency");
        selector.add("quotation");
        selector.add("exchangerate");
        // Header mode puts the entry's actual amount in pricetaxtotal and 0 in e_pricetaxtotal.
        // Body mode swaps them and adds material, expense item and core bill number. unsettleamt,
        // enableamt and cursettleamt all read e_unsettledamt, so the settle amount starts at the
        // full unsettled balance.
        if (totalDisplay) {
            // 表头筛选是，查询投影字段
            selector.add("entry.e_actamt pricetaxtotal");
            selector.add("entry.id entryid");
            selector.add("0 e_pricetaxtotal");
            selector.add("entry.e_unsettledamt unsettleamt");
            selector.add("entry.e_unsettledamt enableamt");
            selector.add("entry.e_unsettledamt cursettleamt");
        } else {
            // 表体筛选时，查询投影字段
            selector.add("0 pricetaxtotal");
            selector.add("entry.id entryid");
            selector.add("entry.e_material material");
            selector.add("entry.e_expenseitem expenseitem");
            selector.add("entry.e_actamt e_pricetaxtotal");
            selector.add("entry.e_unsettledamt unsettleamt");
            selector.add("entry.e_unsettledamt enableamt");
            selector.add("entry.e_unsettledamt cursettleamt");
            selector.add("entry.e_corebillno corebillno");
        }
        return selector;
    }

    public QFilter getQueryFilter(QFilter gridFilter) {
        QFilter filter = new QFilter("org", QCP.equals, orgPk);
        if (gridFilter != null) {
            filter.and(gridFilter);
        }
        // 操作区基本信息：往来单位
        if (asstact != null) {
            // Keeps bills whose payee is among the ids BaseDataHelper returns for asstact's entity
            // name and master id.
            filter.and("payee", QCP.in, BaseDataHelper.getBaseDataIds(asstact.getDataEntityType().getName(), asstact.getLong("masterid")));
        }
        // The grid filter is written with pay-bill keys such as itempayee and itempayeetype. Each
        // call hands such a key, with this bill's matching field, to replaceFilterProp. The calls
        // run after the grid filter is ANDed in so that they reach its conditions.
        replaceFilterProp("description", "usage", filter);
        replaceFilterProp("itempayeetype", "payeetype", filter);
        replaceFilterPropForMulti("itempayee", "payee", filter);
        replaceFilterProp("entry.e_unlockamt", "entry.e_unsettledamt", filter);
        replaceFilterProp("entry.e_settleorg", "org", filter);

        List<SettleExtDataFilterKeyVO> vos = SettleExtDataLoader.loadManualSettleFilterInfo("cas_paybill");
        for (SettleExtDataFilterKeyVO vo : vos) {
            String matchFieldKey = vo.getMatchFieldKey();
            if (StringUtils.isNotEmpty(matchFieldKey)) {
                // Only the first dotted segment is checked against the cas_paybill header. When it
                // is not a header property, the full key is treated as an entry field, so
                // "abc.name" becomes "entry.abc.name".
                String filedKey = vo.getFiledKey().split("\\.")[0];
                DynamicProperty property = EntityMetadataCache.getDataEntityType("cas_paybill").getProperty(filedKey);
                filedKey = vo.getFiledKey();
                if (property == null) {
                    filedKey = "entry." + filedKey;
                }
                replaceFilterProp(filedKey, matchFieldKey, filter);
            }
        }
        // filterType 0 keeps nonzero unsettled amounts, 1 keeps only positive ones and any other
        // value keeps only negative ones. These conditions are added after the replacements, so
        // they are not rewritten.
        String sign = filterType == 0 ? "<>" : filterType == 1 ? ">" : "<";
        filter.and("billstatus", QCP.equals, "C")
                .and("paymenttype.ispartpayment", QCP.equals, Boolean.TRUE)
                .and("entry.e_unsettledamt", sign, 0);

        return filter;
    }

    public List<String> getFilterFieldKeys() {
        return null;
    }

    public String getEntityNumber() {
        return "ap_paidbill";
    }

    public LocaleString getAmtColumnName() {
        return null;
    }

    public FilterCondition getServletFilter(DynamicObject finarbill) {
        return null;
    }

    public FilterCondition getDefaultFilter() {
        return null;
    }
    
}
