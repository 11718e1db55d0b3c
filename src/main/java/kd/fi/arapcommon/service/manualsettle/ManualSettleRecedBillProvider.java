/*
 * Supplies received-bill (ar_receivedbill) rows for manual settlement. ManualSettleRecBillProvider
 * queries this provider with the grid filter it builds for receipt bills. getSelector maps this
 * bill's fields to the shared column names. getQueryFilter renames the receipt-bill keys in that
 * filter to this bill's fields, then adds the status and unsettled-amount conditions. orgPk,
 * asstact, filterType and param are inherited from AbstractSettleBillProvider.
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
 * 手工核销已收单据数据提供者
 *
 */
@SdkDeprecated
public class ManualSettleRecedBillProvider extends AbstractSettleBillProvider {

    public ManualSettleRecedBillProvider(ManualProviderParam param) {
        super(param);
    }

    public List<String> getFilterFieldKeys() {
        return null;
    }

    public FilterCondition getDefaultFilter() {
        return null;
    }

    @Override
    @SdkDeprecated
    public List<String> getSelector(boolean totalDisplay) {
        List<String> selector = super.getSelector(totalDisplay);
        selector.add("id");
        selector.add("billno");
        selector.add("bizdate");
        // rectype fills both paymenttype and receivetype. asstacttype is read twice, under its own
        // name and as asstacttypeenum, so these rows line up with receipt-bill rows.
        selector.add("rectype paymenttype");
        selector.add("rectype receivetype");
        selector.add("'" + getEntityNumber() + "' billtype");
        selector.add("asstacttype");
        selector.add("asstact");
        selector.add("asstacttype asstacttypeenum");
        selector.add("asstact.name asstactname");
        selector.add("currency");
        selector.add("quotation");
        selector.add("exchangerate");
        // This bill's entry amount is e_amount rather than e_actamt. Header mode puts it in
        // pricetaxtotal with 0 in e_pricetaxtotal, and body mode swaps the two.
        if (totalDisplay) {
            // 表头筛选是，查询投影字段
            selector.add("entry.e_amount pricetaxtotal");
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
            selector.add("entry.e_amount e_pricetaxtotal");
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
            // Keeps bills whose asstact is among the ids BaseDataHelper returns for asstact's
            // entity name and master id.
            filter.and("asstact", QCP.in, BaseDataHelper.getBaseDataIds(asstact.getDataEntityType().getName(), asstact.getLong("masterid")));
        }
        // The grid filter is written with receipt-bill keys such as itempayer, actrecamt and
        // entry.e_settleorg. Each call hands such a key, with this bill's matching field, to
        // replaceFilterProp. The calls run after the grid filter is ANDed in so that they reach
        // its conditions.
        replaceFilterProp("txt_description", "description", filter);
        replaceFilterProp("itempayertype", "asstacttype", filter);
        replaceFilterPropForMulti("itempayer", "asstact", filter);
        replaceFilterProp("actrecamt", "recamount", filter);
        replaceFilterProp("entry.e_unlockamt", "entry.e_unsettledamt", filter);
        replaceFilterProp("entry.e_settleorg", "org", filter);

        List<SettleExtDataFilterKeyVO> vos = SettleExtDataLoader.loadManualSettleFilterInfo("cas_recbill");
        for (SettleExtDataFilterKeyVO vo : vos) {
            String matchFieldKey = vo.getMatchFieldKey();
            if (StringUtils.isNotEmpty(matchFieldKey)) {
                // Only the first dotted segment is checked against the cas_recbill header. When it
                // is not a header property, the full key is treated as an entry field, so
                // "abc.name" becomes "entry.abc.name".
                String filedKey = vo.getFiledKey().split("\\.")[0];
                DynamicProperty property = EntityMetadataCache.getDataEntityType("cas_recbill").getProperty(filedKey);
                filedKey = vo.getFiledKey();
                if (property == null) {
                    filedKey = "entry." + filedKey;
                }
                replaceFilterProp(filedKey, matchFieldKey, filter);
            }
        }
        // filterType 0 keeps nonzero unsettled amounts, 1 keeps only positive ones and any other
        // value keeps only negative ones. These are added after the replacements, so they are not
        // rewritten. Only status C with a part-receivable rectype qualifies.
        String sign = filterType == 0 ? "<>" : filterType == 1 ? ">" : "<";
        filter.and("billstatus", QCP.equals, "C").and("rectype.ispartreceivable", QCP.equals, Boolean.TRUE)
                .and("entry.e_unsettledamt", sign, 0);
        return filter;
    }

    public LocaleString getAmtColumnName() {
        return null;
    }

    public String getEntityNumber() {
        return "ar_receivedbill";
    }

    public FilterCondition getServletFilter(DynamicObject finarbill) {
        return null;
    }
}
