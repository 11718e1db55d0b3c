/*
 * Supplies pay-bill (cas_paybill) rows for manual settlement, together with the paid bills from
 * ManualSettlePaidBillProvider. getDefaultFilter builds the initial grid filter rows on pay-bill
 * keys, and getQueryFilter turns the grid filter into the pay-bill query. getBillDataRows runs
 * that query through the base class, then runs the paid provider with the same arguments and
 * returns both row sets in one list. orgPk, asstact, filterType and param come from
 * AbstractSettleBillProvider.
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
 * 手工核销付款单据数据提供者
 *
 */
@SdkDeprecated
public class ManualSettlePayBillProvider extends AbstractSettleBillProvider {

    /**
     * Created on the first getBillDataRows call with this provider's param, then reused on later
     * calls.
     */
    protected ManualSettlePaidBillProvider paidProvider;

    public ManualSettlePayBillProvider(ManualProviderParam param) {
        super(param);
    }

    /**
     * Builds rows for business date, counterparty type bd_supplier, counterparty name (with no
     * value) and standard currency. The itempayeetype and itempayee keys used here are the ones
     * the paid provider maps to its own payeetype and payee fields.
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
        //往来类型=供应商
        SimpleFilterRow asstActTypeRow = new SimpleFilterRow();
        asstActTypeRow.setCompareType("105");
        asstActTypeRow.setFieldName("itempayeetype");
        asstActTypeRow.setLogic("0");
        List<FilterValue> asstActTypeValues = new ArrayList<>();
        FilterValue asstActTypeValue = new FilterValue();
        asstActTypeValue.setValue("bd_supplier");
        asstActTypeValues.add(asstActTypeValue);
        asstActTypeRow.setValue(asstActTypeValues);
        rows.add(asstActTypeRow);
        // 往来单位
        SimpleFilterRow asstActRow = new SimpleFilterRow();
        asstActRow.setCompareType("800");
        asstActRow.setFieldName("itempayee.name");
        asstActRow.setLogic("0");
        rows.add(asstActRow);
        // 付款货币=单位本位币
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
        selector.add("itempayeetype asstacttype");
        selector.add("itempayee asstact");
        selector.add("payeetype asstacttypeenum");
        selector.add("payeename asstactname");
        selector.add("currency");
        selector.add("payquotation quotation");
        selector.add("exchangerate");
        // Unlike the paid bill, the payment type is read from the header in header mode and from
        // entry e_paymenttype in body mode. pricetaxtotal and e_pricetaxtotal swap between the
        // entry actual amount and 0, as in the paid provider.
        if (totalDisplay) {
            // 表头筛选是，查询投影字段
            selector.add("paymenttype paymenttype");
            selector.add("paymenttype paymentbilltype");
            selector.add("entry.e_actamt pricetaxtotal");
            selector.add("entry.id entryid");
            selector.add("0 e_pricetaxtotal");
            selector.add("entry.e_unsettledamt unsettleamt");
            selector.add("entry.e_unsettledamt enableamt");
            selector.add("entry.e_unsettledamt cursettleamt");
        } else {
            // 表体筛选时，查询投影字段
            selector.add("entry.e_paymenttype paymenttype");
            selector.add("entry.e_paymenttype paymentbilltype");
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

        // The org is matched on the entry settle org rather than a header org.
        QFilter filter = new QFilter("entry.settleorg", QCP.equals, orgPk);
        if (gridFilter != null) {
            filter.and(gridFilter);
        }
        // 过滤结算关系
        if (SettleRelationEnum.PAYCLEARINGSETTLE.getValue().equals(param.getSettleRelation())) {
            List<String> asstTypeList = Arrays.asList("bos_org", "other");
            filter.and(new QFilter("payeetype", "not in", asstTypeList));
        }

        // 操作区基本信息：往来单位
        if (asstact != null) {
            // For payrecsettle and recpaysettle, the counterparty is matched only by a payee name
            // equal to asstact's name. Every other relation keeps bills whose itempayee is among
            // the base data ids for asstact's entity name and master id.
            if ("payrecsettle".equals(param.getSettleRelation())
                    || "recpaysettle".equals(param.getSettleRelation())) {
                filter.and("payeename", QCP.equals, asstact.getString("name"));
            } else {
                filter.and("itempayee", QCP.in, BaseDataHelper.getBaseDataIds(asstact.getDataEntityType().getName(),
                        asstact.getLong("masterid")));
            }
        }

        String sign = filterType == 0 ? "<>" : filterType == 1 ? ">" : "<";
        filter.and("billstatus", QCP.in, new String[]{"D", "F", "I"})
                .and("entry.e_paymenttype.ispartpayment", QCP.equals, Boolean.TRUE)
                .and("entry.e_unsettledamt", sign, 0);

        return filter;
    }

    @Override
    public List<Object[]> getBillDataRows(boolean totalDisplay, QFilter gridFilter) {
        // The paid provider gets the same totalDisplay and grid filter and applies its own key
        // mapping. Pay rows are appended to the paid provider's list, so paid rows come first and
        // that list is the one returned.
        List<Object[]> payRows = super.getBillDataRows(totalDisplay, gridFilter);
        if (paidProvider == null) {
            paidProvider = new ManualSettlePaidBillProvider(param);
        }
        List<Object[]> paidRows = paidProvider.getBillDataRows(totalDisplay, gridFilter);
        paidRows.addAll(payRows);
        return paidRows;
    }
    
    public LocaleString getAmtColumnName() {
        // Column title is loaded from the fi-arapcommon resources under this key.
        return new LocaleString(ResManager.loadKDString("付款金额", "ManualSettlePayBillProvider_0", "fi-arapcommon", new Object[0]));
    }

    public String getEntityNumber() {
        return "cas_paybill";
    }

    public FilterCondition getServletFilter(DynamicObject finarbill) {
        return null;
    }
    
}
