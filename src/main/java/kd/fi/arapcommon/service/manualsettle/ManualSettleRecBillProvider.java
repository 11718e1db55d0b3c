/*
 * Supplies receipt-bill (cas_recbill) rows for manual settlement, together with the received bills
 * from ManualSettleRecedBillProvider. getDefaultFilter builds the initial grid filter rows on
 * payer keys, and getQueryFilter turns the grid filter into the receipt-bill query.
 * getBillDataRows runs that query through the base class, then runs the received-bill provider
 * with the same arguments and returns both row sets in one list. orgPk, asstact, filterType and
 * param come from AbstractSettleBillProvider.
 */
package kd.fi.arapcommon.service.manualsettle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.helper.BaseDataHelper;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 手工核销收款单据数据提供者
 * 
 */
@SdkDeprecated
public class ManualSettleRecBillProvider extends AbstractSettleBillProvider {
    
    /**
     * Created on the first getBillDataRows call with this provider's param, then reused on later
     * calls.
     */
    protected ManualSettleRecedBillProvider recedProvider;

    public ManualSettleRecBillProvider(ManualProviderParam param) {
        super(param);
    }

    /**
     * Builds rows for business date, payer type bd_customer, payer name (with no value) and
     * standard currency. The itempayertype and itempayer keys used here are the ones the
     * received-bill provider maps to asstacttype and asstact.
     */
    public FilterCondition getDefaultFilter() {
        FilterCondition fc = new FilterCondition();
        List<SimpleFilterRow> rows = new ArrayList<>();
        // 单据日期
        SimpleFilterRow bizDateRow = new SimpleFilterRow();
        bizDateRow.setCompareType("63");
        bizDateRow.setFieldName("bizdate");
        bizDateRow.setLogic("0");
        List<FilterValue> dateValues = new ArrayList<>();
        FilterValue dateValue = new FilterValue();
        dateValue.setValue("");
        dateValues.add(dateValue);
        bizDateRow.setValue(dateValues);
        rows.add(bizDateRow);
        fc.setFilterRow(rows);
        //往来类型=客户
        SimpleFilterRow asstActTypeRow = new SimpleFilterRow();
        asstActTypeRow.setCompareType("105");
        asstActTypeRow.setFieldName("itempayertype");
        asstActTypeRow.setLogic("0");
        List<FilterValue> asstActTypeValues = new ArrayList<>();
        FilterValue asstActTypeValue = new FilterValue();
        asstActTypeValue.setValue("bd_customer");
        asstActTypeValues.add(asstActTypeValue);
        asstActTypeRow.setValue(asstActTypeValues);
        rows.add(asstActTypeRow);
        // 往来单位
        SimpleFilterRow asstActRow = new SimpleFilterRow();
        asstActRow.setCompareType("800");
        asstActRow.setFieldName("itempayer.name");
        asstActRow.setLogic("0");
        rows.add(asstActRow);
        // 收款货币=单位本位币
        if (orgPk != null) {
            DynamicObject currency = getStandardCurrency("cas_cashmgtinit");
            if (currency != null) {
                SimpleFilterRow currencyRow = new SimpleFilterRow();
                currencyRow.setCompareType("67");
                currencyRow.setFieldName("currency.name");
                currencyRow.setLogic("0");
                List<FilterValue> currencyValues = new ArrayList<>();
                FilterValue currencyValue = new FilterValue();
                currencyValue.setValue(currency.getString("name"));
                currencyValues.add(currencyValue);
                currencyRow.setValue(currencyValues);
                rows.add(currencyRow);
            }
        }
        return fc;
    }

    @Override
    @SdkDeprecated
    public List<String> getSelector(boolean totalDisplay) {
        List<String> selector = super.getSelector(totalDisplay);
        selector.add("id");
        selector.add("billno");
        selector.add("bizdate");
        selector.add("'" + getEntityNumber() + "' billtype");
        // asstacttype comes from itempayertype and asstact comes from itempayer, so both come from
        // the same item payer fields.
        selector.add("itempayertype asstacttype");
        selector.add("itempayer asstact");
        selector.add("payertype asstacttypeenum");
        selector.add("payername asstactname");
        selector.add("currency");
        selector.add("quotation");
        selector.add("exchangerate");
        // The receiving type fills both receivetype and paymenttype. It is read from the header in
        // header mode and from entry e_receivingtype in body mode. pricetaxtotal and
        // e_pricetaxtotal swap between the entry actual amount and 0.
        if (totalDisplay) {
            // 表头筛选是，查询投影字段
            selector.add("receivingtype receivetype");
            selector.add("receivingtype paymenttype");
            selector.add("entry.e_actamt pricetaxtotal");
            selector.add("entry.id entryid");
            selector.add("0 e_pricetaxtotal");
            selector.add("entry.e_unsettledamt unsettleamt");
            selector.add("entry.e_unsettledamt enableamt");
            selector.add("entry.e_unsettledamt cursettleamt");
        } else {
            // 表体筛选时，查询投影字段
            selector.add("0 pricetaxtotal");
            selector.add("entry.e_receivingtype receivetype");
            selector.add("entry.e_receivingtype paymenttype");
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
        String sign;
        // The org is matched on the entry settle org e_settleorg, while the received-bill provider
        // maps that key to its header org.
        QFilter filter = new QFilter("entry.e_settleorg", QCP.equals, orgPk);
        if (gridFilter != null) {
            filter.and(gridFilter);
        }
        // 过滤结算关系
        if (SettleRelationEnum.RECCLEARINGSETTLE.getValue().equals(param.getSettleRelation())) {
            List<String> asstTypeList = Arrays.asList("bos_org", "other");
            filter.and(new QFilter("payertype", "not in", asstTypeList));
        }

        // 操作区基本信息：往来单位
        if (asstact != null) {
            // For payrecsettle and recpaysettle, the counterparty is matched only by a payer name
            // equal to asstact's name. Every other relation keeps bills whose itempayer is among
            // the base data ids for asstact's entity name and master id.
            if ("payrecsettle".equals(param.getSettleRelation())
                    || "recpaysettle".equals(param.getSettleRelation())) {
                filter.and("payername", QCP.equals, asstact.getString("name"));
            } else {
                filter.and("itempayer", QCP.in, BaseDataHelper.getBaseDataIds(asstact.getDataEntityType().getName(),
                        asstact.getLong("masterid")));
            }
        }
        // filterType 0 keeps nonzero unsettled entries, 1 keeps positive ones and any other value
        // keeps negative ones. Only status D qualifies, and only entry receiving types that allow
        // partial receipt.
        sign = filterType == 0 ? "<>" : filterType == 1 ? ">" : "<";
        filter.and("billstatus", QCP.equals, "D")
                .and("entry.e_receivingtype.ispartreceivable", QCP.equals, Boolean.TRUE)
                .and("entry.e_unsettledamt", sign, 0);

        return filter;
    }

    @Override
    public List<Object[]> getBillDataRows(boolean totalDisplay, QFilter gridFilter) {
        // The received-bill provider gets the same totalDisplay and grid filter and applies its
        // own key mapping. Receipt rows are appended to its list, so received-bill rows come first
        // and that list is the one returned.
        List<Object[]> recRows = super.getBillDataRows(totalDisplay, gridFilter);
        if (recedProvider == null) {
            recedProvider = new ManualSettleRecedBillProvider(param);
        }
        List<Object[]> recedRows = recedProvider.getBillDataRows(totalDisplay, gridFilter);
        recedRows.addAll(recRows);
        return recedRows;
    }

    public LocaleString getAmtColumnName() {
        // Column title is loaded from the fi-arapcommon resources under this key.
        return new LocaleString(ResManager.loadKDString("收款金额", "ManualSettleRecBillProvider_0", "fi-arapcommon", new Object[0]));
    }

    public String getEntityNumber() {
        return "cas_recbill";
    }

    public FilterCondition getServletFilter(DynamicObject finarbill) {
        return null;
    }
}
