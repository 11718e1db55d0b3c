/*
 * Adapts a manual-settle bill provider to the console grid, forwarding most calls and adding the
 * param's grid filter and total-display choice. The constructor may fill the param's partner
 * first. getAsstactCount finds the partner column in the provider's selector and counts distinct
 * bills per partner master.
 */
package kd.fi.arapcommon.service.settleconsole;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.service.ext.SettleExtDataListKeyVO;
import kd.fi.arapcommon.service.manualsettle.IManualSettleBillProvider;

/**
 * A settle console grid's provider over the manual-settle provider of its relation and side. The console's
 * partner tree narrows the bills: one partner (with all its versions), all partners, or none when "all partners"
 * stands for an empty set; its grid filter is added to the provider's query.
 */
public class ManualSettleBillDataProvider implements IBillDataProvider {

    private final IManualSettleBillProvider provider;
    private final BillDataProviderParam param;

    public ManualSettleBillDataProvider(IManualSettleBillProvider provider, BillDataProviderParam param) {
        this.provider = provider;
        this.param = param;
        // Loads the partner only when none is set yet, the tree gave an all-digit id and a partner
        // type is known; an id such as "-1" fails the digits check and leaves the partner unset.
        String asstactId = param.getAsstactId();
        if (param.getAsstact() == null && asstactId != null && asstactId.matches("\\d+")
                && param.getAsstactype() != null && !param.getAsstactype().isEmpty()) {
            param.setAsstact(BusinessDataServiceHelper.loadSingle(Long.valueOf(asstactId), param.getAsstactype()));
        }
    }

    @Override
    public List<String> getFilterFieldKeys() {
        return provider.getFilterFieldKeys();
    }

    @Override
    public FilterCondition getDefaultFilter() {
        return provider.getDefaultFilter();
    }

    @Override
    public List<Object[]> getBillDataRows() {
        // An empty "all partners" set lists nothing, and the provider is not queried.
        if (param.getAsstactIdSetZero()) {
            return new ArrayList<>(0);
        }
        return provider.getBillDataRows(param.isTotalDisplay(), param.getGridFilter());
    }

    /** The extension columns; those of the assisting grid are prefixed "asst_". */
    @Override
    public Map<String, SettleExtDataListKeyVO> getExtListInfo(boolean isMainPreix) {
        Map<String, SettleExtDataListKeyVO> map = new LinkedHashMap<>();
        // The provider is always asked with true as its second argument; only the prefix marks the
        // assisting grid's keys, and the linked map keeps the provider's column order.
        provider.getExtListInfo(param.isTotalDisplay(), true)
                .forEach((key, value) -> map.put(isMainPreix ? key : "asst_" + key, value));
        return map;
    }

    @Override
    public LocaleString getAmtColumnName() {
        return provider.getAmtColumnName();
    }

    /** The number of listed bills of each partner (by master id), with the partner's name. */
    @Override
    public Map<Long, AsstactCount> getAsstactCount() {
        String partnerPath = null;
        // Keeps the path of the last column named or aliased asstact: "p.id as asstact" and "p.id
        // asstact" both split to [p.id, asstact], and a bare "asstact" gives itself.
        for (String column : provider.getSelector(true)) {
            String[] parts = column.trim().split("\\s+(as\\s+)?");
            if (parts.length > 0 && "asstact".equals(parts[parts.length - 1])) {
                partnerPath = parts[0];
            }
        }
        Map<Long, AsstactCount> counts = new HashMap<>();
        // Without a partner column or a partner type nothing can be counted, so the map stays
        // empty.
        if (partnerPath == null || param.getAsstactype() == null) {
            return counts;
        }
        Map<Long, Set<Long>> bills = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(getEntityNumber(), "id," + partnerPath + " asstact",
                getQueryFilter().toArray())) {
            DynamicObject partner = BusinessDataServiceHelper.loadSingle(row.getLong("asstact"), param.getAsstactype());
            if (partner == null) {
                continue;
            }
            // Versions of one partner share a master id; a partner whose masterid is 0 counts
            // under its own id.
            long masterId = partner.getLong("masterid") != 0L ? partner.getLong("masterid") : partner.getLong("id");
            // The per-master set counts each bill once even when it comes back on several rows:
            // bills 10, 10 and 11 under master 5 give a count of 2, named after the first partner
            // loaded.
            if (bills.computeIfAbsent(masterId, k -> new HashSet<>()).add(row.getLong("id"))) {
                counts.computeIfAbsent(masterId, k -> new AsstactCount(partner.getString("name"), 0));
                counts.get(masterId).setCount(bills.get(masterId).size());
            }
        }
        return counts;
    }

    @Override
    public String getEntityNumber() {
        return provider.getEntityNumber();
    }

    @Override
    public QFilter getQueryFilter() {
        return provider.getQueryFilter(param.getGridFilter());
    }
}
