/*
 * Builds what the manual settle grid needs to list bad-debt loss bills. getQueryFilter narrows by
 * organisation, bill status, the sign of the open amount and the partner. getSelector maps
 * loss-bill fields onto the grid's shared column aliases. getDefaultFilter seeds the filter panel.
 * The inherited settleEntryParam decides, in both the selector and the filter, whether rows come
 * from the detail entry or the plan entry, so the two must stay in step. The inherited filterType
 * sets one comparison sign that both the header amount and the row amount use.
 */
package kd.fi.arapcommon.service.manualsettle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.orm.query.QFilter;
import kd.fi.arapcommon.helper.BaseDataHelper;

/**
 * Supplies bad-debt loss bills (ar_baddebtlossbill) for manual settle against receipts (relation
 * baddebtrecovery, a bad debt recovered): the audited loss bills of the organisation and customer with an open
 * amount, by detail rows (entry) or plan rows (planentry).
 */
public class ManualSettleLossBillProvider extends AbstractSettleBillProvider {

    public ManualSettleLossBillProvider(ManualProviderParam param) {
        super(param);
    }

    @Override
    public FilterCondition getDefaultFilter() {
        FilterCondition fc = new FilterCondition();
        List<SimpleFilterRow> rows = new ArrayList<>();
        rows.add(row("63", "bizdate", ""));
        rows.add(row("105", "asstacttype", "bd_customer"));
        // The partner-name row gets no value, unlike the rows built by row(), so it starts empty
        // in the filter panel.
        SimpleFilterRow asstactRow = new SimpleFilterRow();
        asstactRow.setCompareType("800");
        asstactRow.setFieldName("asstact.name");
        asstactRow.setLogic("0");
        rows.add(asstactRow);
        // A currency row is added only when an organisation is set and ar_init yields a standard
        // currency; otherwise the default filter has no currency row.
        if (orgPk != null) {
            DynamicObject currency = getStandardCurrency("ar_init");
            if (currency != null) {
                rows.add(row("67", "currency.name", currency.getString("name")));
            }
        }
        fc.setFilterRow(rows);
        return fc;
    }

    /**
     * Wraps the single value in a one-element list, the form the filter row expects.
     */
    private static SimpleFilterRow row(String compareType, String fieldName, Object value) {
        SimpleFilterRow row = new SimpleFilterRow();
        row.setCompareType(compareType);
        row.setFieldName(fieldName);
        row.setLogic("0");
        FilterValue filterValue = new FilterValue();
        filterValue.setValue(value);
        row.setValue(Collections.singletonList(filterValue));
        return row;
    }

    @Override
    public List<String> getSelector(boolean totalDisplay) {
        List<String> selector = super.getSelector(totalDisplay);
        selector.add("id");
        selector.add("billno");
        selector.add("bizdate");
        // A constant column holding the entity number, so each row carries its source form.
        selector.add("'" + getEntityNumber() + "' billtype");
        selector.add("asstacttype");
        selector.add("asstact");
        selector.add("currency");
        selector.add("quotation");
        selector.add("exchangerate");
        // In total display the header recamt fills pricetaxtotal and the row amount is zero; in
        // detail display it is the reverse, with the row amount read from the chosen entry.
        if (totalDisplay) {
            selector.add("recamt pricetaxtotal");
            selector.add("0 e_pricetaxtotal");
        } else {
            selector.add("0 pricetaxtotal");
        }
        // A value of 1 reads detail rows and any other value reads plan rows. enableamt and
        // cursettleamt both start at the unlocked amount, so the proposed settle amount is the
        // whole unlocked remainder.
        if (1 == settleEntryParam) {
            selector.add("entry.id entryid");
            selector.add("entry.e_unsettleamt unsettleamt");
            selector.add("entry.e_unlockamt enableamt");
            selector.add("entry.e_unlockamt cursettleamt");
            if (!totalDisplay) {
                selector.add("entry.e_material material");
                selector.add("entry.e_baddebtamt e_pricetaxtotal");
            }
        } else {
            selector.add("planentry.id entryid");
            selector.add("planentry.p_unsettleamt unsettleamt");
            selector.add("planentry.p_unlockamt enableamt");
            selector.add("planentry.p_unlockamt cursettleamt");
            if (!totalDisplay) {
                selector.add("planentry.p_duedate planduedate");
                selector.add("planentry.p_recamt e_pricetaxtotal");
            }
        }
        return selector;
    }

    @Override
    public QFilter getQueryFilter(QFilter gridFilter) {
        QFilter filter = new QFilter("org", "=", orgPk);
        if (gridFilter != null) {
            filter.and(gridFilter);
        }
        filter.and("billstatus", "=", "C");
        // filterType 0 gives "<>", 1 gives ">", and anything else gives "<". For example, -1 keeps
        // only negative open amounts on both the header and the row.
        String sign = filterType == 0 ? "<>" : filterType == 1 ? ">" : "<";
        filter.and("unsettleamt", sign, 0);
        // With a partner chosen, a bill matches if its partner is any id that BaseDataHelper
        // returns for that partner's entity and masterid.
        if (asstact != null) {
            filter.and("asstact", "in", BaseDataHelper.getBaseDataIds(asstact.getDataEntityType().getName(),
                    asstact.getLong("masterid")));
        }
        // Uses the same entry as getSelector, so the joined rows are exactly those whose unlocked
        // amount has the chosen sign.
        filter.and(1 == settleEntryParam ? "entry.e_unlockamt" : "planentry.p_unlockamt", sign, 0);
        return filter;
    }

    @Override
    public LocaleString getAmtColumnName() {
        return new LocaleString(ResManager.loadKDString("坏账金额", "ManualSettleLossBillProvider_0", "fi-arapcommon"));
    }

    @Override
    public String getEntityNumber() {
        return "ar_baddebtlossbill";
    }

    @Override
    public FilterCondition getServletFilter(DynamicObject finarbill) {
        // No extra filter is given when the form is opened from a linked bill.
        return null;
    }
}
