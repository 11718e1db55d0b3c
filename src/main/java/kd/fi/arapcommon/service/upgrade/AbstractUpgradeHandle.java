package kd.fi.arapcommon.service.upgrade;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Base of a one-off data upgrade of one bill entity. The upgrade framework calls {@link #execute()}: the arguments
 * are prepared, the ids of the bills to upgrade are selected (by {@link #getQFilter()}, or else by the SQL
 * condition of {@link #getQueryFilter()} over the entity's main table) and handed to {@link #upgrade(List)} in
 * batches.
 */
public abstract class AbstractUpgradeHandle {

    /** The number of bill ids handed to one {@link #upgrade(List)} call. */
    protected static final int BATCH_SIZE = 1000;

    /**
     * Runs the upgrade.
     */
    public void execute() {
        initUpgradeArgs();
        // All ids are read before the first batch, so changes made by the upgrade do not alter
        // which bills are selected.
        List<Long> billIds = getBillIds();
        for (int from = 0; from < billIds.size(); from += BATCH_SIZE) {
            // Each batch is a copy, so upgrade may keep or change its list without touching
            // billIds. For example, 2500 ids give batches of 1000, 1000 and 500.
            upgrade(new ArrayList<>(billIds.subList(from, Math.min(from + BATCH_SIZE, billIds.size()))));
        }
    }

    /**
     * Prepares what the upgrade needs before the bills are selected.
     */
    protected void initUpgradeArgs() {
    }

    /**
     * Upgrades one batch of bills.
     *
     * @param billIds ids of the selected bills
     */
    protected abstract void upgrade(List<Long> billIds);

    /**
     * @return the entity whose bills are upgraded
     */
    protected abstract String getBillEntity();

    /**
     * @return the filter selecting the bills to upgrade, or null to select them by {@link #getQueryFilter()}
     */
    public QFilter getQFilter() {
        return null;
    }

    /**
     * @return the SQL condition on the columns of the entity's main table selecting the bills to upgrade, or null
     *         to upgrade every bill of the entity
     */
    public String getQueryFilter() {
        return null;
    }

    private List<Long> getBillIds() {
        List<Long> billIds = new ArrayList<>();
        QFilter filter = getQFilter();
        String queryFilter = getQueryFilter();
        // getQFilter wins when both are given. The SQL condition is put into the query text as it
        // is.
        if (filter == null && queryFilter != null) {
            // The entity type's alias is the main table read on the fi route.
            String table = EntityMetadataCache.getDataEntityType(getBillEntity()).getAlias();
            DataSet rows = DB.queryDataSet(getClass().getName(), DBRoute.of("fi"),
                    "select fid from " + table + " where " + queryFilter);
            for (Row row : rows) {
                billIds.add(row.getLong("fid"));
            }
            return billIds;
        }
        // With no filter at all, every bill of the entity is selected.
        QFilter[] filters = filter == null ? new QFilter[0] : new QFilter[] {filter};
        for (Object pk : QueryServiceHelper.queryPrimaryKeys(getBillEntity(), filters, "", -1)) {
            billIds.add(Long.valueOf(pk.toString()));
        }
        return billIds;
    }
}
