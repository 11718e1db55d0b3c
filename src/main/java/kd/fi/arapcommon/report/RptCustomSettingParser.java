/*
 * Contract a report query uses to get its grouping, summing, filtering and sorting settings, plus
 * its base-currency and sum-row display switches. DefaultCustomSettingParser implements it from a
 * query filter.
 */
package kd.fi.arapcommon.report;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 执行报表查询时的客户设置解析器
 *
 */
public interface RptCustomSettingParser {
	
    /**
     * 获取统计维度，也就是根据哪些字段进行分组
     * @return
     */
	@SdkDeprecated
    List<String> getStatisticalDimensions();

    /**
     * 获取合计分组，也就是在哪些字段下需要汇总合计
     * @return
     */
    List<String> getSumDimensions();

    /**
     * 获取自定义过滤条件
     * @return
     */
    @SdkDeprecated
    List<QFilter> getCustomFilters();

    /**
     * 获取合计行根据某些字段进行分组
     * @return
     */
    List<String> getTotalSumDimensions();

    /**
     * 获取排序字段，也就是查询拉取完数据后，根据哪些字段进行排序
     * @return
     */
	@SdkDeprecated
    List<String> getSortFields();

    /**
     * 是否显示本位币
     * @return
     */
    boolean showBaseCurrency();

    /**
     * 是否显示合计行，默认不显示
     * @return
     */
    default boolean showSumRow() {
    	// Implementations that do not override this, DefaultCustomSettingParser among them, show
    	// no sum row.
    	return false;
    }
}
