/*
 * Rejects certain imported AR or AP bills whose counterparty or materials do not have VMI enabled.
 * The first pass keeps only bills whose source type is IMPORT or GLIMPT and whose organization has
 * the matching boolean parameter switched on. The second pass checks only bills whose business
 * type domain is "6". For each such bill, a supplier counterparty without enablevmi gets one error
 * and skips the row checks. Otherwise, each detail row whose material lacks enablevmi gets its own
 * error carrying that row's seq.
 */
package kd.fi.arapcommon.validator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.enums.BillSrcTypeEnum;
import kd.fi.arapcommon.helper.SystemParameterHelper;

/**
 * <p>往来业务类型与往来户、物料的匹配保存校验器</p>
 * 
 * <p>导入的单据在开启对应参数时，业务类型为vmi业务的，
 * 如果往来类型为供应商且往来户没有启用vmi不允许保存，
 * 如果物料没有启用vmi也不允许保存</p>
 *
 */
public class SupplierandMaterial4VmiValidator extends AbstractValidator {
	/**
	 * Parameter values per organization id, filled lazily by getParam. The key is the org id
	 * alone; within one validator instance the entity key, and so the AR/AP choice, does not
	 * change.
	 */
	private Map<Long,Boolean> paramCache = new HashMap<>(8);
	
	@Override
	public void validate() {
		List<ExtendedDataEntity> entities = new LinkedList<>();
		for (ExtendedDataEntity dataEntity : this.dataEntities) {
			DynamicObject bill =  dataEntity.getDataEntity();
			String billSrctype = bill.getString("billsrctype");
			if(BillSrcTypeEnum.IMPORT.getValue().equals(billSrctype)
					|| BillSrcTypeEnum.GLIMPT.getValue().equals(billSrctype)) {
				DynamicObject org = bill.getDynamicObject("org");
				// The AR/AP choice comes from the entity key prefix, so the same org can map to
				// different parameters on AR and AP bills.
				boolean param = getParam(org.getLong("id"),isAr());
				if(param) {
					entities.add(dataEntity);
				}
			}
		}
		
		// Supplier ids already found without VMI in this run. A repeat of one of these suppliers
		// is rejected without another load; suppliers that passed are loaded again on each bill.
		Set<Long> disableVmiSupplierIds = new HashSet<>(8);
		for (ExtendedDataEntity dataEntity : entities) {
			DynamicObject bill = dataEntity.getDataEntity();
			DynamicObject bizType = bill.getDynamicObject("biztype");
			// Bills with no business type, or with a domain other than "6", need no VMI check.
			if(ObjectUtils.isEmpty(bizType)||!"6".equals(bizType.getString("domain"))) {
				continue;
			}
			String asstactType = bill.getString("asstacttype");
			if("bd_supplier".equals(asstactType)) {
				DynamicObject asstact = bill.getDynamicObject("asstact");
				long asstactId = asstact.getLong("id");
				if(disableVmiSupplierIds.contains(asstactId)) {
					addErrorMessage(dataEntity,
								ResManager.loadKDString("往来户与业务类型不匹配，请修改。", "SupplierandMaterial4VmiValidator_0", "fi-arapcommon",
										new Object[0]));
					// Skipping here means a bill with a non-VMI supplier reports only the
					// counterparty error, not material errors as well.
					continue;
				} else {
					// Only the enablevmi field is fetched, filtered by the supplier id.
					DynamicObject supplier = BusinessDataServiceHelper.loadSingleFromCache("bd_supplier", "enablevmi",
							new QFilter[]{new QFilter("id","=",asstactId)});
					
					if(!supplier.getBoolean("enablevmi")) {
						disableVmiSupplierIds.add(asstactId);
						addErrorMessage(dataEntity,
								ResManager.loadKDString("往来户与业务类型不匹配，请修改。", "SupplierandMaterial4VmiValidator_0", "fi-arapcommon",
										new Object[0]));
						continue;
					}
				}
			}
			
			// The entry and material field names depend on the entity; see getDetailEntryKey and
			// getMaterialKey.
			DynamicObjectCollection entry = bill.getDynamicObjectCollection(getDetailEntryKey(this.entityKey));
			for (DynamicObject row : entry) {
				// The dotted path reads enablevmi from the material referenced by the row. Each
				// failing row adds a separate message.
				if(!row.getBoolean(getMaterialKey(this.entityKey) + ".enablevmi")) {
					addErrorMessage(dataEntity,
								String.format(
										ResManager.loadKDString("单据体第%s行物料与业务类型不匹配，请修改。",
												"SupplierandMaterial4VmiValidator_1", "fi-arapcommon", new Object[0]),
										row.getInt("seq")));
				}
			}
		}
	}
	
	/**
	 * Any entity key not starting with "ap_" counts as AR. For example, "ap_finapbill" gives false
	 * and "ar_finarbill" gives true.
	 */
	private boolean isAr() {
		// 应收默认
		boolean isAr = true;
		if (this.entityKey.startsWith("ap_")) {
			isAr = false;
		}
		return isAr;
	}
	
	/**
	 * For example, the first call for org 100 reads the parameter through SystemParameterHelper
	 * and stores it; a later call for org 100 returns the stored value.
	 */
	private Boolean getParam(long orgId,boolean isAr) {
		Boolean param = paramCache.get(orgId);
		if(param != null) {
			return param;
		}
		// "ar_025" is read through the AR helper and "ap_025" through the AP helper.
		String paramKey = "ap_025";
		if (isAr) {
			paramKey = "ar_025";
			param = SystemParameterHelper.getARBooleanParam(orgId, paramKey);
		} else {
			param = SystemParameterHelper.getAPBooleanParam(orgId, paramKey);
		}
		paramCache.put(orgId, param);
		return param;
	}
	
	/**
	 * Only "ap_finapbill" uses "detailentry"; every other entity key uses "entry".
	 */
	private String getDetailEntryKey(String entityKey) {
		return "ap_finapbill".equals(entityKey) ? "detailentry" : "entry";
	}
	
	private String getMaterialKey(String entityKey) {
		return "ap_finapbill".equals(entityKey) ? "material" : "e_material";
	}
}
