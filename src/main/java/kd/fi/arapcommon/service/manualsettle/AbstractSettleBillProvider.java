package kd.fi.arapcommon.service.manualsettle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.MultiBaseDataFilterValue;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.service.ext.SettleExtDataListKeyVO;
import kd.fi.arapcommon.service.ext.SettleExtDataLoader;

/**
 * Base of the classic manual-settle bill providers: the open bills of one entity for an organisation and a
 * partner, as grid rows. Subclasses give the entity, the columns (aliases id, entryid, unsettleamt, enableamt,
 * cursettleamt, pricetaxtotal, ...) and the query filter; this class queries, merges and builds the rows.
 */
public abstract class AbstractSettleBillProvider implements IManualSettleBillProvider {

    protected ManualProviderParam param;
    protected Object orgPk;
    protected DynamicObject asstact;
    /** 0: open amount other than 0, 1: above 0, else below 0. */
    protected int filterType;
    /** 1: settle by detail rows, 2: by plan rows. */
    protected int settleEntryParam;

    public AbstractSettleBillProvider(ManualProviderParam param) {
        this.param = param;
        this.orgPk = param.getOrgPk();
        this.asstact = param.getAsstact();
        this.filterType = param.getFilterType();
        this.settleEntryParam = param.getSettleEntryParam();
        // the assisting side of an AR-AP or AP-AR settlement takes its own row kind when one is set
        if (!param.isMain() && param.getAsstSettleEntryParam() != 0
                && (SettleRelationEnum.ARAPSETTLE.getValue().equals(param.getSettleRelation())
                        || SettleRelationEnum.APARSETTLE.getValue().equals(param.getSettleRelation()))) {
            this.settleEntryParam = param.getAsstSettleEntryParam();
        }
    }

    @Override
    public ManualProviderParam getManualParam() {
        return param;
    }

    @Override
    public List<String> getFilterFieldKeys() {
        return SettleExtDataLoader.loadManualSettleFilterKeys(getEntityNumber());
    }

    /**
     * The base columns: the extension columns of the settle extension setting (ext_field0, ...). Subclasses add
     * theirs to the returned list.
     */
    @Override
    public List<String> getSelector(boolean totalDisplay) {
        List<String> selector = new ArrayList<>(64);
        for (Map.Entry<String, SettleExtDataListKeyVO> ext : getExtListInfo(totalDisplay, false).entrySet()) {
            // Each extension column is aliased as its grid key, as in "<billkey> as ext_field0".
            selector.add(ext.getValue().getBillKey() + " as " + ext.getKey());
        }
        return selector;
    }

    /**
     * The grid rows: one per detail (or plan) row, or one per bill when totalDisplay (the open amounts summed).
     * Rows with nothing to settle (enableamt or cursettleamt 0) are left out. A row holds the values of the
     * param's fields in their order (null for a field not selected).
     */
    @Override
    public List<Object[]> getBillDataRows(boolean totalDisplay, QFilter queryFilter) {
        return getOwnBillDataRows(totalDisplay, queryFilter);
    }

    /**
     * The rows of this provider's own entity alone (a provider that merges another entity's rows in
     * {@link #getBillDataRows} builds its own part here).
     */
    protected List<Object[]> getOwnBillDataRows(boolean totalDisplay, QFilter queryFilter) {
        QFilter filter = getQueryFilter(queryFilter);
        List<String> selector = getSelector(totalDisplay);
        DynamicObjectCollection coll = QueryServiceHelper.query(getEntityNumber(), String.join(",", selector),
                filter.toArray(), "id");
        List<DynamicObject> rows = new ArrayList<>(coll);
        if (totalDisplay) {
            // Merging comes before the zero check, so in totalDisplay a bill is dropped only when
            // its summed amounts are 0.
            rows = mergeByBill(rows);
        }
        List<Object[]> dataRows = new ArrayList<>(rows.size());
        List<String> fields = param.getFields();
        for (DynamicObject row : rows) {
            // Either amount being 0 or missing means there is nothing to settle on this row.
            if (isZero(row.getBigDecimal("enableamt")) || isZero(row.getBigDecimal("cursettleamt"))) {
                continue;
            }
            // Without fields, each kept row becomes an empty array.
            Object[] values = new Object[fields == null ? 0 : fields.size()];
            for (int i = 0; i < values.length; i++) {
                String field = fields.get(i);
                // A field that is not among the selected columns gives null rather than failing.
                values[i] = row.getDataEntityType().getProperties().containsKey(field) ? row.get(field) : null;
            }
            dataRows.add(values);
        }
        return dataRows;
    }

    private List<DynamicObject> mergeByBill(List<DynamicObject> rows) {
        boolean sumTotal = isFundBill(getEntityNumber());
        Map<Long, DynamicObject> byBill = new java.util.LinkedHashMap<>();
        Set<Long> entryIds = new HashSet<>();
        for (DynamicObject row : rows) {
            // An entry id met again is counted once.
            if (!entryIds.add(row.getLong("entryid"))) {
                continue;
            }
            DynamicObject kept = byBill.get(row.getLong("id"));
            if (kept == null) {
                // The first row of a bill becomes its merged row and takes on the others' amounts.
                byBill.put(row.getLong("id"), row);
                continue;
            }
            // the header total of a fund bill is selected from its rows, so it is summed as well
            if (sumTotal) {
                // Other bills keep the first row's pricetaxtotal unchanged.
                kept.set("pricetaxtotal", kept.getBigDecimal("pricetaxtotal").add(row.getBigDecimal("pricetaxtotal")));
            }
            for (String amt : new String[] {"unsettleamt", "enableamt", "cursettleamt"}) {
                // For example, rows of one bill with unsettleamt 100 and 50 leave 150 on the first
                // row.
                kept.set(amt, kept.getBigDecimal(amt).add(row.getBigDecimal(amt)));
            }
        }
        return new ArrayList<>(byBill.values());
    }

    private static boolean isFundBill(String entity) {
        return "cas_paybill".equals(entity) || "cas_recbill".equals(entity) || "ap_paidbill".equals(entity)
                || "ar_receivedbill".equals(entity);
    }

    private static boolean isZero(BigDecimal amt) {
        return amt == null || amt.compareTo(BigDecimal.ZERO) == 0;
    }

    /**
     * The organisation's standard currency, from its start-up row of the given init entity (ap_init, ar_init,
     * cas_cashmgtinit), or null.
     */
    protected DynamicObject getStandardCurrency(String initEntity) {
        DynamicObject init = BusinessDataServiceHelper.loadSingleFromCache(initEntity, "standardcurrency",
                new QFilter[] {new QFilter("org", "=", orgPk)});
        // Null when the organisation has no row in the init entity.
        return init == null ? null : init.getDynamicObject("standardcurrency");
    }

    /**
     * The extension columns of the settle extension setting, keyed ext_field0, ext_field1, ... by their place in
     * the setting: header fields always, entry fields only without totalDisplay and only those of the row kind
     * settled (no plan fields when settling by detail rows, no detail fields when by plan rows). The classic and
     * the new settle form name the columns alike.
     */
    @Override
    public Map<String, SettleExtDataListKeyVO> getExtListInfo(boolean totalDisplay, boolean newSettleFormEntry) {
        Map<String, SettleExtDataListKeyVO> map = new java.util.LinkedHashMap<>();
        List<SettleExtDataListKeyVO> listKeys = SettleExtDataLoader.loadManualSettleListKeys(getEntityNumber());
        for (int i = 0; i < listKeys.size(); i++) {
            SettleExtDataListKeyVO vo = listKeys.get(i);
            String place = vo.getBillKeyPlace();
            // An empty place counts as a header field.
            boolean head = "head".equals(place) || StringUtils.isEmpty(place);
            // No entry fields are shown with totalDisplay, nor for a settleEntryParam other than 1
            // or 2.
            boolean entry = !totalDisplay && (settleEntryParam == 1 && !"planentry".equals(place)
                    || settleEntryParam == 2 && !"detailentry".equals(place));
            if (head || entry) {
                // The key takes the index in the full list, so skipped fields leave gaps. For
                // example, [head, planentry, head] settled by detail rows gives ext_field0 and
                // ext_field2.
                map.put("ext_field" + i, vo);
            }
        }
        return map;
    }

    /**
     * Renames a filtered property (the filter itself or one of its nested conditions), for a grid filter made
     * with another bill's field names; a nested condition whose value is the old name gets the new one too.
     */
    protected void replaceFilterProp(String oldName, String newName, QFilter filter) {
        if (oldName.equals(filter.getProperty())) {
            // A top-level match renames only the filter itself; its nested conditions stay as they
            // are.
            filter.__setProperty(newName);
            return;
        }
        Iterator<QFilter.QFilterNest> iter = filter.getNests(true).iterator();
        while (iter.hasNext()) {
            QFilter inner = iter.next().getFilter();
            if (oldName.equals(inner.getProperty())) {
                inner.__setProperty(newName);
                // A value naming the old field, as in a field-to-field comparison, is renamed too.
                if (oldName.equals(inner.getValue())) {
                    inner.__setValue(newName);
                }
            }
        }
    }

    /**
     * Renames a filter on a multi-select base-data field by name ("old.name" to "new.name") and the property its
     * values join through; only the first matching nested condition.
     */
    protected void replaceFilterPropForMulti(String oldName, String newName, QFilter filter) {
        String oldFilterName = oldName + ".name";
        QFilter target = null;
        if (oldFilterName.equals(filter.getProperty())) {
            target = filter;
        } else {
            for (QFilter.QFilterNest nest : filter.getNests(true)) {
                if (oldFilterName.equals(nest.getFilter().getProperty())) {
                    target = nest.getFilter();
                    // Only the first nested match is renamed.
                    break;
                }
            }
        }
        if (target == null) {
            return;
        }
        target.__setProperty(newName + ".name");
        Object value = target.getValue();
        // Single and array values both join through the new field. Any other value keeps only the
        // renamed property.
        if (value instanceof MultiBaseDataFilterValue) {
            ((MultiBaseDataFilterValue) value).setJoinProperty(newName);
        } else if (value instanceof MultiBaseDataFilterValue[]) {
            for (MultiBaseDataFilterValue multiValue : (MultiBaseDataFilterValue[]) value) {
                multiValue.setJoinProperty(newName);
            }
        }
    }
}
