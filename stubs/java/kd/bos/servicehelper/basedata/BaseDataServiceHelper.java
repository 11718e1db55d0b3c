// Stand-in for the host platform: base-data sharing. A base-data row belongs to the organisation that created it
// (createorg) and is shared down the organisation tree (bos_org.parent), so an organisation may use the rows
// created by itself or, with sharing asked for, by any organisation above it. Also: exchange rates of a rate
// table.
package kd.bos.servicehelper.basedata;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class BaseDataServiceHelper {

    /** The filter of the entity's rows that the organisations may use. */
    public static QFilter getBaseDataFilter(String entityName, List<Long> orgIds, boolean shared) {
        Set<Long> orgs = new LinkedHashSet<>();
        for (Long orgId : orgIds) {
            DynamicObject org = orgId == null ? null : Store.get("bos_org", orgId);
            Long id = orgId;
            while (id != null && id != 0L && orgs.add(id) && shared) {
                DynamicObject parent = org == null ? null : org.getDynamicObject("parent");
                id = parent == null ? null : (Long) Store.key(parent.getPkValue());
                org = id == null ? null : Store.get("bos_org", id);
            }
        }
        return new QFilter("createorg.id", "in", orgs);
    }

    /** The filter of the rows an F7 lookup list of the entity shows to the organisation: those it may use, shared. */
    public static QFilter getLookUpListFilter(String entityName, Long orgId, String bizObjId) {
        return getBaseDataFilter(entityName, java.util.Collections.singletonList(orgId), true);
    }

    /**
     * The rate converting the source currency to the target currency in the exchange-rate table on the date: the
     * latest rate effective on or before it, kept as rows of "bd_exrate" (exratetable, orgcur: the source
     * currency, cur: the target currency, excval: the rate, effectdate); null when there is none.
     */
    public static java.math.BigDecimal getExchangeRate(Long exRateTableId, Long srcCurrencyId, Long tgtCurrencyId,
            java.util.Date date) {
        DynamicObject latest = null;
        for (DynamicObject rate : Store.all("bd_exrate")) {
            java.util.Date effect = rate.getDate("effectdate");
            if (rate.getLong("exratetable.id") == exRateTableId && rate.getLong("orgcur.id") == srcCurrencyId
                    && rate.getLong("cur.id") == tgtCurrencyId && effect != null && !effect.after(date)
                    && (latest == null || effect.after(latest.getDate("effectdate")))) {
                latest = rate;
            }
        }
        return latest == null ? null : latest.getBigDecimal("excval");
    }
}
