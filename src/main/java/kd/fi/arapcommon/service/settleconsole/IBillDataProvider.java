package kd.fi.arapcommon.service.settleconsole;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.orm.query.QFilter;
import kd.fi.arapcommon.service.ext.SettleExtDataListKeyVO;

/**
 * Supplies the bills of one entity to a grid of the settle console.
 */
public interface IBillDataProvider {

    /** The filter field keys of the entity's settle extension setting. */
    List<String> getFilterFieldKeys();

    /** The filter panel's default condition. */
    FilterCondition getDefaultFilter();

    /** The grid rows, each holding the values of the param's fields in order. */
    List<Object[]> getBillDataRows();

    /** The extension columns by column key (ext_fieldN for the main grid, asst_ext_fieldN for the other). */
    Map<String, SettleExtDataListKeyVO> getExtListInfo(boolean isMainPreix);

    /** The caption of the amount column. */
    LocaleString getAmtColumnName();

    /** The number of bills of each partner (by master id), with the partner's name. */
    Map<Long, AsstactCount> getAsstactCount();

    /** The bill entity. */
    String getEntityNumber();

    /** The query filter of the bills. */
    QFilter getQueryFilter();
}
