/*
 * Turns selected basedata objects into ids or full records for report queries. The type of the
 * first object decides the path. For customers and suppliers, the numbers of all selected objects
 * are queried again, so every record sharing those numbers is returned. Other types are used as
 * given.
 */
package kd.fi.arapcommon.report;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.helper.DynamicObjectHelper;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 报表帮助类
 */
public class ReportHelper {
	/**
	 * 所选基础资料的ID集合
	 * @param asstacts 基础资料或辅助资料
	 * @return
	 */
	@SdkDeprecated
	public static List<Object> getBasedataIds(List<DynamicObject> asstacts) {
		// Null or empty input gives a new empty list.
		if (asstacts == null || asstacts.isEmpty()) {
			return new LinkedList<>();
		}
		String asstactType = asstacts.get(0).getDataEntityType().getName();
		// Assumes all objects share the first one's entity type.
		if ("bd_customer".equals(asstactType) || "bd_supplier".equals(asstactType)) {
			Set<String> numbers = new HashSet<>(asstacts.size());
			for (DynamicObject asstact: asstacts) {
				numbers.add(asstact.getString("number"));
			}
			QFilter[] filters = {new QFilter("number", "in", numbers)};
			asstacts = QueryServiceHelper.query(asstactType, "id", filters);
		}
		return DynamicObjectHelper.getIdList(asstacts);
	}
	
	/**
	 * 所选基础资料的ID集合
	 * @param asstact
	 * @return
	 */
	public static List<Object> getBasedataIds(DynamicObject asstact) {
		if (asstact == null) {
			return new LinkedList<>();
		}
		// Delegates with a one-element list; null gives an empty list.
		return getBasedataIds(Collections.singletonList(asstact));
	}
	
	/**
	 * 所选基础资料的集合
	 * @param asstacts 基础资料
	 * @return
	 */
	@SdkDeprecated
	public static DynamicObjectCollection getBasedatas(DynamicObjectCollection asstacts) {
		if (asstacts == null || asstacts.isEmpty()) {
			// Null or empty input is returned unchanged.
			return asstacts;
		}
		String name = asstacts.get(0).getDataEntityType().getName();
		if ("bd_customer".equals(name) || "bd_supplier".equals(name)) {
			Set<String> numbers = new HashSet<>();
			for (DynamicObject asstact: asstacts) {
				numbers.add(asstact.getString("number"));
			}
			QFilter[] filters = {new QFilter("number", "in", numbers)};
			// Re-queried records carry only id, number and masterid.
			asstacts = QueryServiceHelper.query(name, "id,number,masterid", filters);
		}
		return asstacts;
	}

}
