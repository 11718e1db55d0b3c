/*
 * Builds a table that ties each field of an AR or AP balance entity to the journal data behind it,
 * with one of three calculation types. DIMENSION fields are copied from the journal field of the
 * same name. SUM fields add up a journal amount, and FORMULA fields are worked out from other
 * balance fields. load() fills a fixed table, and autoBuild() then adds any other same-name fields
 * found in entity metadata. getMapper shows the needed order: load() clears the map, so it has to
 * run before autoBuild(), which skips keys that are already mapped.
 */
package kd.fi.arapcommon.balance;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.AmountProp;
import kd.fi.arapcommon.balance.BalJouMappingInfo.CalculateType;
import kd.fi.arapcommon.util.EntityMetadataUtils;
import kd.sdk.annotation.SdkDeprecated;

public class BalJouMapper {

	/**
	 * Keyed by balance field name, so a later set or put for the same field replaces the earlier
	 * entry.
	 */
	private Map<String, BalJouMappingInfo> map = new HashMap<>();
	private String journalEntityKey;
	private String balanceEntityKey;
	
	/**
	 * isAp=true picks the AP balance and journal entities, and false picks the AR ones. Both keys
	 * can be changed later through the setters.
	 */
	public BalJouMapper(boolean isAp) {
		this.balanceEntityKey = isAp ? "ap_newbalance":"ar_balance";
		this.journalEntityKey = isAp ? "ap_journal":"ar_journal";
	}
	
	/**
	 * Returns a new list, so callers can change it without touching the map. Its order comes from
	 * HashMap iteration, so it is unspecified.
	 */
	public List<String> getBalanceFields() {
		return new LinkedList<>(map.keySet());
	}
	
	@SdkDeprecated
	public String getJournalField(String balanceField) {
		// Fields that are not mapped give null, and so do FORMULA entries, because those are
		// stored with no journal field.
		BalJouMappingInfo balJouMappingInfo = map.get(balanceField);
		if(balJouMappingInfo != null) {
			return balJouMappingInfo.getJournalField();
		}
		return null;
	}
	
	/**
	 * Returns null for a field that load() and autoBuild() never added, so callers have to allow
	 * for that case.
	 */
	public CalculateType getCalculateType(String balanceField) {
		BalJouMappingInfo balJouMappingInfo = map.get(balanceField);
		if(balJouMappingInfo != null) {
			return balJouMappingInfo.getCalculateType();
		}
		return null;
	}

	/**
	 * Only FORMULA entries set by load() have a formula. Entries added by autoBuild() and the
	 * fixed DIMENSION and SUM entries return null here.
	 */
	public String getFormula(String balanceField) {
		BalJouMappingInfo balJouMappingInfo = map.get(balanceField);
		if(balJouMappingInfo != null) {
			return balJouMappingInfo.getFormula();
		}
		return null;
	}

	/**
	 * Creates a new mapping entry on every call instead of changing an old one in place.
	 */
	private void set(String balanceField, String journalField, CalculateType calculateType, String formula) {
		BalJouMappingInfo balJouMappingInfo = new BalJouMappingInfo();
		balJouMappingInfo.setBalanceField(balanceField);
		balJouMappingInfo.setJournalField(journalField);
		balJouMappingInfo.setCalculateType(calculateType);
		balJouMappingInfo.setFormula(formula);
		map.put(balanceField, balJouMappingInfo);
	}
	
	public void load() {
		// Clears the map first, so calling load() again drops any entries that autoBuild() added
		// earlier.
		map.clear();
		set("org", "org",CalculateType.DIMENSION, null);
		set("asstacttype", "asstacttype", CalculateType.DIMENSION, null);
		set("asstact", "asstact", CalculateType.DIMENSION, null);
		set("currency", "currency", CalculateType.DIMENSION, null);
		set("basecurrency", "basecurrency", CalculateType.DIMENSION, null);
		// Any balance entity key other than "ar_balance" falls into the AP branch, including keys
		// set through setBalanceEntityKey. In both branches the period* fields take the previous
		// balance, and each *balance field adds the period amount to the current sum. For example,
		// with periodfinamt 100 and a journal total of 30 in finamt, finbalance is 130. The AR
		// table tracks received amounts from receivableamt, and the AP table tracks prepaid
		// amounts from payableamt.
		if ("ar_balance".equals(this.balanceEntityKey)) {
			set("periodfinamt", null, CalculateType.FORMULA, "previous(finbalance)");
			set("localperiodfinamt", null, CalculateType.FORMULA, "previous(localfinbalance)");
			set("periodbusamt", null, CalculateType.FORMULA, "previous(busbalance)");
			set("localperiodbusamt", null, CalculateType.FORMULA, "previous(localbusbalance)");
			set("periodbusnotaxamt", null, CalculateType.FORMULA, "previous(busnotaxbalance)");
			set("localperiodbusnotaxamt", null, CalculateType.FORMULA, "previous(localbusnotaxbalance)");
			set("periodreceivedamt", null, CalculateType.FORMULA, "previous(receivedbalance)");
			set("localperiodreceivedamt", null, CalculateType.FORMULA, "previous(localreceivedbalance)");
			set("finamt", "receivableamt", CalculateType.SUM, null);
			set("localfinamt", "localreceivableamt", CalculateType.SUM, null);
			set("busamt", "estimatedamt", CalculateType.SUM, null);
			set("localbusamt", "localestimatedamt", CalculateType.SUM, null);
			set("busnotaxamt", "estimatednotaxamt", CalculateType.SUM, null);
			set("localbusnotaxamt", "localestimatednotaxamt", CalculateType.SUM, null);
			set("receivedamt", "receivedamt", CalculateType.SUM, null);
			set("localreceivedamt", "localreceivedamt", CalculateType.SUM, null);
			set("finbalance", null, CalculateType.FORMULA, "periodfinamt+finamt");
			set("localfinbalance", null, CalculateType.FORMULA, "localperiodfinamt+localfinamt");
			set("busbalance", null, CalculateType.FORMULA, "periodbusamt+busamt");
			set("localbusbalance", null, CalculateType.FORMULA, "localperiodbusamt+localbusamt");
			set("busnotaxbalance", null, CalculateType.FORMULA, "periodbusnotaxamt+busnotaxamt");
			set("localbusnotaxbalance", null, CalculateType.FORMULA, "localperiodbusnotaxamt+localbusnotaxamt");
			set("receivedbalance", null, CalculateType.FORMULA, "periodreceivedamt+receivedamt");
			set("localreceivedbalance", null, CalculateType.FORMULA, "localperiodreceivedamt+localreceivedamt");
		}
		
		else {
			set("periodfinamt", null, CalculateType.FORMULA, "previous(finbalance)");
			set("localperiodfinamt", null, CalculateType.FORMULA, "previous(localfinbalance)");
			set("periodbusamt", null, CalculateType.FORMULA, "previous(busbalance)");
			set("localperiodbusamt", null, CalculateType.FORMULA, "previous(localbusbalance)");
			set("periodbusnotaxamt", null, CalculateType.FORMULA, "previous(busnotaxbalance)");
			set("localperiodbusnotaxamt", null, CalculateType.FORMULA, "previous(localbusnotaxbalance)");
			set("periodprepaidamt", null, CalculateType.FORMULA, "previous(prepaidbalance)");
			set("localperiodprepaidamt", null, CalculateType.FORMULA, "previous(localprepaidbalance)");
			set("finamt", "payableamt", CalculateType.SUM, null);
			set("localfinamt", "localpayableamt", CalculateType.SUM, null);
			set("busamt", "estimatedamt", CalculateType.SUM, null);
			set("localbusamt", "localestimatedamt", CalculateType.SUM, null);
			set("busnotaxamt", "estimatednotaxamt", CalculateType.SUM, null);
			set("localbusnotaxamt", "localestimatednotaxamt", CalculateType.SUM, null);
			set("prepaidamt", "prepaidamt", CalculateType.SUM, null);
			set("localprepaidamt", "localprepaidamt", CalculateType.SUM, null);
			set("finbalance", null, CalculateType.FORMULA, "periodfinamt+finamt");
			set("localfinbalance", null, CalculateType.FORMULA, "localperiodfinamt+localfinamt");
			set("busbalance", null, CalculateType.FORMULA, "periodbusamt+busamt");
			set("localbusbalance", null, CalculateType.FORMULA, "localperiodbusamt+localbusamt");
			set("busnotaxbalance", null, CalculateType.FORMULA, "periodbusnotaxamt+busnotaxamt");
			set("localbusnotaxbalance", null, CalculateType.FORMULA, "localperiodbusnotaxamt+localbusnotaxamt");
			set("prepaidbalance", null, CalculateType.FORMULA, "periodprepaidamt+prepaidamt");
			set("localprepaidbalance", null, CalculateType.FORMULA, "localperiodprepaidamt+localprepaidamt");
		}
	}
	
	/**
	 * Adds a mapping for every balance field that has a journal field of the same name and is not
	 * already mapped. This is why entries from load() are never overwritten here.
	 */
	public void autoBuild() {
		List<IDataEntityProperty> balanceProperties = EntityMetadataUtils.getProperties(balanceEntityKey);
		List<IDataEntityProperty> journalProperties = EntityMetadataUtils.getProperties(journalEntityKey);
		for (IDataEntityProperty bp : balanceProperties) {
			String balanceField = bp.getName();
			if (map.containsKey(balanceField)) {
				continue;
			}
			// The primary key and the reference columns ending in "_id" are left out, so they
			// never become dimensions or sums.
			if("id".equals(balanceField)) {
				continue;
			}
			if(balanceField.endsWith("_id")) {
				continue;
			}
			// Balance fields with no journal field of the same name stay unmapped, and the getters
			// return null for them.
			IDataEntityProperty matchedJournalProp = matchProp(bp, journalProperties);
			if (matchedJournalProp != null) {
				BalJouMappingInfo balJouMappingInfo = new BalJouMappingInfo();
				balJouMappingInfo.setBalanceField(balanceField);
				// The journal property's type decides the rule: an amount property becomes SUM and
				// any other type becomes DIMENSION. No formula is set for these entries.
				if(matchedJournalProp instanceof AmountProp) {
					balJouMappingInfo.setCalculateType(CalculateType.SUM);
				}
				else {
					balJouMappingInfo.setCalculateType(CalculateType.DIMENSION);
				}
				balJouMappingInfo.setJournalField(matchedJournalProp.getName());
				map.put(balanceField, balJouMappingInfo);
			}
		}
	}
	
	/**
	 * Linear search that returns the first property whose name matches exactly, or null when none
	 * does.
	 */
	private IDataEntityProperty matchProp
	(IDataEntityProperty prop, List<IDataEntityProperty> sourceBillProps) {	
		for (IDataEntityProperty sourceProp : sourceBillProps) {	
				if (prop.getName().equals(sourceProp.getName())) {
					return sourceProp;
				}
		}
		return null;
	}
	
	public String getJournalEntityKey() {
		return journalEntityKey;
	}

	/**
	 * Changing this after construction changes which metadata autoBuild() reads. It does not
	 * rebuild the map.
	 */
	public void setJournalEntityKey(String journalEntityKey) {
		this.journalEntityKey = journalEntityKey;
	}

	public String getBalanceEntityKey() {
		return balanceEntityKey;
	}

	/**
	 * Changing this key decides which branch load() takes and which metadata autoBuild() reads.
	 * Either method has to be called again for the change to take effect.
	 */
	public void setBalanceEntityKey(String balanceEntityKey) {
		this.balanceEntityKey = balanceEntityKey;
	}
	
	/**
	 * Returns a mapper that is ready to use, built in the order described for load() and
	 * autoBuild().
	 */
	@SdkDeprecated
	public static BalJouMapper getMapper(boolean isAp) {
		BalJouMapper balJouMapper = new BalJouMapper(isAp);
		balJouMapper.load();
		balJouMapper.autoBuild();
		return balJouMapper;
	}
}
