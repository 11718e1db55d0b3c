/*
 * Holds the parameters and results of one formula-fetch run, built from a JSON string. Its param
 * entry maps each formula ID to a positional list of values, and its commParam entry carries
 * shared values. The constructor turns commParam.formulaParamNames into a name-to-index map, so
 * each getter takes a formula's value list and reads the slot for the named parameter. An executor
 * reads parameters through the getters and records one result per formula ID through putResult.
 * getResults then exposes the collected map for serialization.
 */
package kd.fi.arapcommon.report;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.StringUtils;

/**
 * 取数公式执行时的上下文
 *
 */
public class BcmFormula {
	private String formulaName;
	private String paramJson;
	/**
	 * 公共参数. 格式定义如下：
	 * formulaParamNames:[], 字符串列表, 每行取数的传入参数字段名字
	 * org： 组织编码，每行取数的参数中没有值时，使用公共参数中的。
	 * endDate: 结束日期（yyyy-MM-dd）
	 * 
	 */
	private Map<String,Object> commonParam=new HashMap<>(10);
	/**
	 * 取数公式传入参数. 格式定义：key是取数公式的ID ，value是参数列表：
	 * value是参数值的列表，每个取数传入的参数值，都跟 formulaParamNames 对应起来
	 */
	private Map<String,List<Object>> paramListMap ;
	
	/**
	 * 参数名字与序号的映射
	 */
	private Map<String,Integer> fieldIndexMap = new HashMap<>(20);
	/**
	 * 执行结果
	 */
	private Map<String,Map<String,Object>> results=new HashMap<>();
	/**
	 * Example: formulaParamNames [org, period] gives fieldIndexMap {org=0, period=1}, so for param
	 * {f1: [001, 2]} the period of f1 is read from slot 1. paramJson must contain commParam with a
	 * formulaParamNames list.
	 */
	public BcmFormula(String formulaName, String paramJson, String formulaJsonFileName) {
		this.formulaName = formulaName;
		this.paramJson = paramJson;
		@SuppressWarnings({"unchecked", "rawtypes"})
		Map<String,Object> paramMap = SerializationUtils.fromJsonString(paramJson, Map.class);
		paramListMap = (Map)paramMap.get("param");
		commonParam = (Map)paramMap.get("commParam");
		List<String> formulaParamNames = (List)commonParam.get("formulaParamNames");
		for (int i = 0; i < formulaParamNames.size(); i++) {
			fieldIndexMap.put(formulaParamNames.get(i), i);
		}
	}
	
	/**
	 * 不建议使用
	 * @param paramKey
	 * @return
	 */
	@SdkDeprecated
	public boolean existsParam(String paramKey) {
		return fieldIndexMap.containsKey(paramKey);
	}

	/**
	 * 不建议使用
	 * @param formulaId 
	 * @return
	 */
	@SdkDeprecated
	public long getOrgId(String formulaId) {
		// Requires org to be one of formulaParamNames. A blank per-formula org falls back to
		// commParam.org, and a number with no bos_org match raises KDBizException.
		String orgNumber = getString(paramListMap.get(formulaId), fieldIndexMap.get("org"));
		if (StringUtils.isBlank(orgNumber)) {
			orgNumber = (String)commonParam.get("org");
		}
		DynamicObject org = QueryServiceHelper.queryOne("bos_org", "id", new QFilter[]{
			new QFilter("number", "=", orgNumber),
		});
		if (org == null) {
			throw new KDBizException("Can't find org by number:"+orgNumber);
		} else {
			return org.getLong("id");
		}
	}
	
	/**
	 * Each putResult stores {type, v} under the formula ID and replaces any earlier result for
	 * that ID. Type 2 marks text.
	 */
	public void putResult(String formulaId, String text) {
		HashMap<String, Object> hashMap = new HashMap<String,Object>();
		hashMap.put("type", 2);
		hashMap.put("v", text);
		results.put(formulaId, hashMap);
	}

	@SdkDeprecated
	public void putResult(String formulaId, Exception e) {
		HashMap<String, Object> hashMap = new HashMap<String,Object>();
		hashMap.put("type", -1);
		if (e instanceof KDBizException) {
			hashMap.put("v", e.getMessage());
		} else {
			StringBuilder sb = new StringBuilder();
			StackTraceElement[] stackArray = e.getStackTrace();
			for (int i = 0; i < stackArray.length; i++) {
				StackTraceElement element = stackArray[i];
				sb.append(element).append('\n');
			}
			hashMap.put("v", sb.toString());
		}
		results.put(formulaId, hashMap);
	}

	/**
	 * Type 3 marks a date.
	 */
	public void putResult(String formulaId, Date date) {
		HashMap<String, Object> hashMap = new HashMap<String,Object>();
		hashMap.put("type", 3);
		hashMap.put("v", date);
		results.put(formulaId, hashMap);
	}
	
	/**
	 * Numeric results carry no type key, only v.
	 */
	public void putResult(String formulaId, BigDecimal result) {
		HashMap<String, Object> hashMap = new HashMap<String,Object>();
		hashMap.put("v", result);
		results.put(formulaId, hashMap);
	}

	public Map<String,Map<String,Object>> getResults() {
		return results;
	}
	
	/**
	 * 获取取数公式ID列表
	 * @return
	 */
	@SdkDeprecated
	public Set<String> formulaIdSet() {
		return paramListMap.keySet();
	}

	/**
	 * 获取整型参数
	 * @param formulaId 公式ID
	 * @param paramKey 参数名字
	 * @return
	 */
	public Integer getInt(String formulaId, String paramKey) {
		// A Long is converted through its decimal text, so values outside the int range throw
		// NumberFormatException. A blank string gives 0, and an Integer is returned unchanged.
		Object param = paramListMap.get(formulaId).get(fieldIndexMap.get(paramKey));
		if (param instanceof Long) {
			param = Integer.parseInt(String.valueOf(param));
		} else if (param instanceof String) {
			if (StringUtils.isBlank((String)param)) {
				return 0;
			}
			param = Integer.valueOf((String)param);
		}   
		return (Integer) param;
	}


	/**
	 * 不建议使用
	 * @param formulaId 公式ID
	 * @param paramKey 参数名字
	 * @return
	 */
	@SdkDeprecated
	public Date getDate(String formulaId, String paramKey) {
		// A Date is returned as is and a blank string gives null. Other strings are parsed as
		// yyyy-MM-dd, with parse errors wrapped in RuntimeException. Any other value, null
		// included, throws.
		Object param = paramListMap.get(formulaId).get(fieldIndexMap.get(paramKey));
		if (param instanceof Date) {
			return (Date)param;
		} else if  (param instanceof String) {
			if (StringUtils.isBlank((String)param)) {
				return null;
			}
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				return  simpleDateFormat.parse((String)param);
			} catch (ParseException e) {
				throw new RuntimeException(e);
			}
		} else {
			throw new RuntimeException("Unknow type for date value."+param);
		}
	}   
	
	/**
	 * 不建议使用
	 * @param formulaId 公式ID
	 * @param paramKey 参数名字
	 * @return
	 */
	@SdkDeprecated
	public long getBasedataId(String formulaId, String paramKey, String entityKey) {
		// Looks up the id by number in entityKey; no match raises KDBizException.
		String number = getString(paramListMap.get(formulaId), fieldIndexMap.get(paramKey));
		DynamicObject basedata = QueryServiceHelper.queryOne(entityKey, "id", new QFilter[] {
			new QFilter("number", "=", number)});
		if (basedata == null) {
			throw new KDBizException("basedata not found.number="+number+",entityKey="+entityKey);
		} else {
			return basedata.getLong("id");
		}
	}
	
	/**
	 * 不建议使用
	 * @param formulaId 公式ID
	 * @param paramKey 参数名字
	 * @return
	 */
	@SdkDeprecated
	public List<Object> getBasedataIds(String formulaId, String paramKey, String entityKey) {
		String number = getString(paramListMap.get(formulaId), fieldIndexMap.get(paramKey));
		// Unlike getBasedataId, this returns the ids of all records with the number, and no match
		// yields an empty list.
		DynamicObjectCollection basedatas = QueryServiceHelper.query(entityKey, "id", new QFilter[] {
			new QFilter("number", "=", number)});
		List<Object> ids = new ArrayList<>(basedatas.size());
		for (DynamicObject basedata: basedatas) {
			ids.add(basedata.get("id"));
		}
		return ids;
	}
	
	/**
	 * 不建议使用
	 * @param formulaId 公式ID
	 * @param paramKey 参数名字
	 * @return
	 */
	@SdkDeprecated
	public String getString(String formulaId, String paramKey) {
		return getString(paramListMap.get(formulaId), fieldIndexMap.get(paramKey));
	}

	private String getString(List<Object> values, int index) {
		// The slot is cast to String, so a non-string value fails with ClassCastException. The
		// parameter name must be in fieldIndexMap, because its index is unboxed to int.
		return (String)values.get(index);
	}
	
	/**
	 * 获取公共参数中的结束日期
	 * @return
	 */
	@SdkDeprecated
	public Date getLastDayOfMonth() {
		// Returns commParam.endDate parsed as yyyy-MM-dd, with no month arithmetic. An absent
		// value gives null, and bad text throws RuntimeException.
		String endDate = (String) commonParam.get("endDate");
		if (endDate == null) {
			return null;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			return  simpleDateFormat.parse(endDate);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}
	
	
	public String getFormulaName() {
		return formulaName;
	}

	public void setFormulaName(String formulaName) {
		this.formulaName = formulaName;
	}

	public String getParamJson() {
		return paramJson;
	}

	public void setParamJson(String paramJson) {
		this.paramJson = paramJson;
	}
}
