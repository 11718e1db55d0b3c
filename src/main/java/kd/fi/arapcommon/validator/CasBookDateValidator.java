/*
 * Flags bills whose booking date is empty by mapping each such bill id to a localized error
 * message. If the entity has no date-typed bookdate field, the map comes back empty and no bill is
 * flagged.
 */
package kd.fi.arapcommon.validator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.property.DateProp;
import kd.fi.arapcommon.excecontrol.IOthersExecCtrlService;
import kd.fi.arapcommon.util.EntityMetadataUtils;

/**
 * 记账日期为空提示：记账日期为空，更新应收应付流水表异常，不能执行此操作
 */
public class CasBookDateValidator implements IOthersExecCtrlService {

	@Override
	public Set<String> preparePropertys() {
		// Only id and bookdate are requested, since these are the two fields that validate reads.
		Set<String> selector = new HashSet<String>(2);
		selector.add("id");
		selector.add("bookdate");
		return selector;
	}

	@Override
	public Map<Long, String> validate(DynamicObject[] others) {
		Map<Long, String> result = new HashMap<Long, String>(others.length);
		if (ObjectUtils.isEmpty(others)) {
			return result;
		}
		String entityName = others[0].getDataEntityType().getName();
		boolean isExitBookDate = false;
		DynamicProperty  dynamicProperty = EntityMetadataUtils.getProperty(entityName, "bookdate");
		// The check runs only when bookdate exists as a DateProp on the entity. That entity is
		// taken from the first element, so every element is treated as belonging to one entity.
		if (dynamicProperty instanceof DateProp) {
			isExitBookDate = true;
		}
		if (!isExitBookDate) {
			return result;
		}
		for (DynamicObject info : others) {
			if (ObjectUtils.isEmpty(info.getDate("bookdate"))) {
				result.put(info.getLong("id"), ResManager.loadKDString("记账日期为空，更新应收应付流水表异常，不能执行此操作。", "CasBookDateValidator_0", "fi-arapcommon"));
			}
		}
		return result;
	}

}
