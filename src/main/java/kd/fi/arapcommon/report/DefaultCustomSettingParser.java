/*
 * Derives report grouping, sorting and filtering from the filter of one ReportQueryParam. Grouping
 * comes from the comma-separated statisticaldimension value, with currency appended and, when
 * showmaincurrency is set, basecurrency too; sorting reuses that list. Filters are built from
 * filter items named with a q_ prefix or an _s suffix, plus any QFilter list stored under
 * customfilters. The sum and total-sum dimensions are empty lists.
 */
package kd.fi.arapcommon.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.report.DynamicObjectJsonValue;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.fi.arapcommon.helper.DynamicObjectHelper;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 执行报表查询时的默认客户设置解析器
 *
 */
@SdkDeprecated
public class DefaultCustomSettingParser implements RptCustomSettingParser {
	/**
	 * 当前查询参数
	 */
	protected ReportQueryParam queryParam;
	
	public DefaultCustomSettingParser(ReportQueryParam queryParam) {
		this.queryParam = queryParam;
	}

    @Override
    public List<String> getStatisticalDimensions() {
    	List<String> dimensions = new ArrayList<>();
    	String setting = queryParam.getFilter().getString("statisticaldimension");
    	// Example: statisticaldimension org,asstact with showmaincurrency on yields [org, asstact,
    	// currency, basecurrency]. Currency names already present are not added twice.
    	dimensions.addAll(Arrays.asList(setting.split(",")));
    	if (!dimensions.contains("currency")) {// 强制加上分组
    		dimensions.add("currency");
    	}
    	if (!dimensions.contains("basecurrency") && showBaseCurrency()) {
    		dimensions.add("basecurrency");
    	}
        return dimensions;
    }

    @Override
    public List<String> getSumDimensions() {
    	return Collections.emptyList();
    }

    @Override
    public List<QFilter> getCustomFilters() {
    	FilterInfo filterInfo = queryParam.getFilter();
    	List<QFilter> customFilters = new ArrayList<>();
    	// 如果是超链接过滤，值为空的过滤属性要设置为“=0”
    	Boolean isHyperLinkClickByGroup = Boolean.FALSE;
    	// The flag stays false unless the filter carries an isHyperLinkClickByGroup item.
    	FilterItemInfo filterItem = filterInfo.getFilterItem("isHyperLinkClickByGroup");
    	if (filterItem != null) {
    		isHyperLinkClickByGroup = (Boolean)filterItem.getValue();
    	}
    	
    	for (FilterItemInfo item: filterInfo.getFilterItems()) {
    		String propName = item.getPropName();
    		Object value = item.getValue();
    		String filterProp = null;
    		// The field name is the item name without its q_ prefix (except q_asstacttype) or its
    		// _s suffix, e.g. q_org becomes org and settleorg_s becomes settleorg. The prefix rule
    		// wins when both apply.
    		if (propName.startsWith("q_") && !"q_asstacttype".equals(propName)) {
    			filterProp = propName.substring(2);
			} else if (propName.endsWith("_s")) {
				filterProp = propName.substring(0, propName.length()-2);
			}
    		if (filterProp != null && !ObjectUtils.isEmpty(value)) {
    			// Basedata values become an in filter over their long ids, and a single object
    			// becomes an equals filter on its primary key. Any other value becomes an equals
    			// filter on itself.
    			if (value instanceof DynamicObjectJsonValue) {
    				DynamicObjectCollection values = filterInfo.getDynamicObjectCollection(propName);
    				customFilters.add(new QFilter(filterProp, "in", DynamicObjectHelper.getLongIds(values)));
    			} else if (value instanceof DynamicObjectCollection) {
    				List<Long> customItemIds = DynamicObjectHelper.getLongIds((DynamicObjectCollection)value);
    				customFilters.add(new QFilter(filterProp, "in", customItemIds));
    			} else if (value instanceof DynamicObject) {
    				customFilters.add(new QFilter(filterProp, "=", ((DynamicObject)value).getPkValue()));
    			} else {
    				customFilters.add(new QFilter(filterProp, "=", value));
    			}
    		}
    		// During a group hyperlink click, empty items filter their field to 0 instead of being
    		// dropped. q_currency and q_asstacttype are excluded from this.
    		if (isHyperLinkClickByGroup && filterProp != null && ObjectUtils.isEmpty(value)) {
    			// 设置“=0”
    			if (propName.endsWith("_s")) {
    				filterProp = propName.substring(0, propName.length()-2);
    				customFilters.add(new QFilter(filterProp, "=", 0L));
    			}
    			if (propName.startsWith("q_") && !"q_asstacttype".equals(propName) 
    					&& !"q_currency".equals(propName)) {
    				filterProp = propName.substring(2);
    				customFilters.add(new QFilter(filterProp, "=", 0L));
    			}
    		}
    	}
    	// Prebuilt QFilters stored under customfilters are appended as they are.
    	List<QFilter> directCustomFilters = (List)filterInfo.getValue("customfilters");
    	if (directCustomFilters != null) {
    		customFilters.addAll(directCustomFilters);
    	}
        return customFilters;
    }

    @Override
    public List<String> getTotalSumDimensions() {
        return Collections.emptyList();
    }

    @Override
    public List<String> getSortFields() {
        // Sorting follows the grouping list, currency columns included.
        return getStatisticalDimensions();
    }

    @Override
    public boolean showBaseCurrency() {
        return queryParam.getFilter().getBoolean("showmaincurrency");
    }
}
