/*
 * Contract for one source of bills in the manual settlement form. An implementation names its
 * entity, builds the default filter panel, turns a caller's filter into its own query filter,
 * lists the fields to select for header or entry display, and returns the bill rows and extra
 * column information.
 */
package kd.fi.arapcommon.service.manualsettle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.orm.query.QFilter;
import kd.fi.arapcommon.service.ext.SettleExtDataListKeyVO;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public interface IManualSettleBillProvider {

	List<String> getFilterFieldKeys();

	FilterCondition getDefaultFilter();

	List<String> getSelector(boolean totalDisplay);

	QFilter getQueryFilter(QFilter filter);

	List<Object[]> getBillDataRows(boolean totalDisplay, QFilter queryFilter);

	LocaleString getAmtColumnName();

	String getEntityNumber();

	/**
	 * 获取ManualProviderParam
	 */
	default ManualProviderParam getManualParam() {
		// Implementations that do not override this expose no parameter object, so callers must
		// handle null.
		return null;
	}

	@SdkDeprecated
	FilterCondition getServletFilter(DynamicObject finarbill);

	@Deprecated
	default List<LocaleString> getExtColumnNames() {
		return new ArrayList<>();
	}


	Map<String, SettleExtDataListKeyVO> getExtListInfo(boolean totalDisplay, boolean newSettleFormEntry);
}
