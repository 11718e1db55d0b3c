/*
 * Loads split schemes and reads their two entry collections: c_entry holds match conditions
 * (field, operator, value) and d_entry holds detail-to-plan dimension pairs.
 * matchSingleScheme(finBill) fetches the enabled schemes through getMatchSchemes and returns the
 * first whose conditions all hold for the bill, while the dimension readers turn a scheme's
 * d_entry into keys or a detail-to-plan map. getNeedProperties unions every field the enabled
 * schemes refer to with a fixed set of names. The ar_ or ap_ scheme entity is chosen by a flag or
 * by whether the bill entity name is ar_finarbill.
 */
package kd.fi.arapcommon.service.plan.split.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 分摊方案业务助手
 *
 */
public class PlanSplitSchemeServiceHelper {

    private static final Log logger = LogFactory.getLog(PlanSplitSchemeServiceHelper.class);


    /**
     * 根据schemeId获取维度字段
     * @param schemeId splitschmeId
     * @param type 分摊方案实体类型
     * @return
     */
    public static List<String> getDimensionsBySchemeId(long schemeId, DynamicObjectType type){
        // Reads the scheme by id through the cache from the entity named by type; the scheme must
        // exist, because the result is used without a null check.
        List<String> dimensionKeys = new ArrayList<String>(8);
        //ar_plansplit_scheme/or ap。
        String entityName = type.getName();
        DynamicObject splitScheme =  BusinessDataServiceHelper.loadSingleFromCache(entityName,"detailkey",
                new QFilter[]{new QFilter("id","=",schemeId)});
        DynamicObjectCollection dimensionEntries = splitScheme.getDynamicObjectCollection("d_entry");
        for(DynamicObject dimensionEntry: dimensionEntries){
            dimensionKeys.add(dimensionEntry.getString("detailkey"));
        }
        return dimensionKeys;
    }

    /**
     * 根据schemeId获取维度的<明细字段,计划字段>
     * @param schemeId splitschmeId
     * @param type 分摊方案实体类型
     * @return 维度的<明细字段,计划字段>
     */
    public static Map<String,String> getDimensionMapBySchemeId(long schemeId, DynamicObjectType type){
        // Same lookup as getDimensionsBySchemeId, but pairs each detailkey with its plankey; a
        // repeated detailkey keeps the later plankey.
        Map<String,String> result = new HashMap<String,String>();
        //ar_plansplit_scheme/or ap。
        String entityName = type.getName();
        DynamicObject splitScheme =  BusinessDataServiceHelper.loadSingleFromCache(entityName,"detailkey,plankey",
                new QFilter[]{new QFilter("id","=",schemeId)});
        DynamicObjectCollection dimensionEntries = splitScheme.getDynamicObjectCollection("d_entry");
        for(DynamicObject dimensionEntry: dimensionEntries){
            //明细字段名 计划字段名
            result.put(dimensionEntry.getString("detailkey"),dimensionEntry.getString("plankey"));
        }
        return result;
    }

    /**
     * 根据分摊方案，获取分摊方案下的维度映射
     * @param splitScheme
     * @return
     */
    public static Map<String,String> getDimensionMapByScheme(DynamicObject splitScheme){
        // Works on a scheme already in memory, so no load happens; d_entry must have been loaded
        // with detailkey and plankey.
        Map<String,String> result = new HashMap<String,String>();
        DynamicObjectCollection dimensionEntries = splitScheme.getDynamicObjectCollection("d_entry");
        for(DynamicObject dimensionEntry: dimensionEntries){
            //明细字段名 计划字段名
            result.put(dimensionEntry.getString("detailkey"),dimensionEntry.getString("plankey"));
        }
        return result;
    }
    /**
     * 根据分摊方案获取维度字段
     * @param splitScheme 分摊方案
     * @return 维度字段
     */
    public static List<String> getDimensionsByScheme(DynamicObject splitScheme){
        // Detail keys come back in d_entry order, duplicates kept.
        List<String> dimensionKeys = new ArrayList<String>(8);
        DynamicObjectCollection dimensionEntries = splitScheme.getDynamicObjectCollection("d_entry");
        for(DynamicObject dimensionEntry: dimensionEntries){
            dimensionKeys.add(dimensionEntry.getString("detailkey"));
        }
        return dimensionKeys;
    }

    /**
     * 获取分摊任务需要加载的字段
     * @param isAr 是否为应收
     * @return 需要加载的分摊维度字段
     */
    @SdkDeprecated
    public static Set<String> getNeedProperties(boolean isAr) {
        // Over every enabled scheme, collects the condition fields and both sides of each
        // dimension pair; the Set drops names repeated across schemes.
        Set<String> properties = new HashSet<String>(8);
        DynamicObject[] allEnableSchemes = getAllEnableSchemes(isAr);
        for(DynamicObject splitScheme: allEnableSchemes){
            //匹配条件
            DynamicObjectCollection conditionEntries = splitScheme.getDynamicObjectCollection("c_entry");
            for(DynamicObject conditionEntry: conditionEntries){
                properties.add(conditionEntry.getString("field"));
            }
            //分组维度
            DynamicObjectCollection dimensionEntries = splitScheme.getDynamicObjectCollection("d_entry");
            for(DynamicObject dimensionEntry: dimensionEntries){
                properties.add(dimensionEntry.getString("detailkey"));
                properties.add(dimensionEntry.getString("plankey"));
            }
        }

        // The fixed names differ between the two branches only in e_corebillno vs corebillno and
        // p_recrate vs p_payrate; the other seven are the same.
        if(isAr){ //应收
            properties.add("e_corebillno"); //合同编号
            properties.add("corebillid"); //合同id
            properties.add("plancorebillno"); //合同编号
            properties.add("plancorebillid"); //合同id
            properties.add("e_conbillnumber");
            properties.add("e_splitdimensionid");//内部计算维度id
            properties.add("p_recrate");//回款比例
            properties.add("p_splitdimensionid");
            properties.add("plancontract"); // 应收单的合同
        }else{ //应付
            properties.add("corebillno"); //合同编号
            properties.add("corebillid"); //合同id
            properties.add("plancorebillno"); //合同编号
            properties.add("plancorebillid"); //合同id
            properties.add("e_conbillnumber");
            properties.add("e_splitdimensionid");//内部计算维度id
            properties.add("p_payrate");//付款比例
            properties.add("p_splitdimensionid");
            properties.add("plancontract"); // 应付单的合同
        }

        return properties;
    }

    /**
     * 获取所有的分摊方案
     * @param isAr 是否为应收
     * @return 分摊方案
     */
	public static DynamicObject[] getAllSchemes(boolean isAr){
        // Queries up to 10000 primary keys with no filter and no order, then loads those records;
        // schemes beyond that count are not returned.
        String entityName = isAr ? "ar_plansplit_scheme" : "ap_plansplit_scheme";
        List<Object> ids = QueryServiceHelper.queryPrimaryKeys(entityName, null, "", 10000);
        return BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType(entityName));
    }

    /**
     * 获取所有的可用的分摊方案
     * @param isAr 是否为应收
     * @return 分摊方案
     */
    public static DynamicObject[] getAllEnableSchemes(boolean isAr){
        String entityName = isAr ? "ar_plansplit_scheme" : "ap_plansplit_scheme";
        // Only records whose enable field equals "1" are included, again capped at 10000 keys.
        List<Object> ids = QueryServiceHelper.queryPrimaryKeys(entityName, new QFilter[]{new QFilter("enable","=","1")}, "", 10000);
        return BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType(entityName));
    }

    public static DynamicObject[] getSchemesBySchemeIds(String finBillName, List<Long> schemeIds) {
        // Any bill name other than ar_finarbill, null included, selects ap_plansplit_scheme; the
        // given ids are loaded without an enable check.
        boolean isAr = "ar_finarbill".equals(finBillName);
        String schemeName = isAr ? "ar_plansplit_scheme" : "ap_plansplit_scheme";
        return BusinessDataServiceHelper.load(schemeIds.toArray(), EntityMetadataCache.getDataEntityType(schemeName));
	}

    /**
     * 获取可用的匹配的分摊方案
     * @param finBill
     * @return
     */
    public static DynamicObject[] getMatchSchemes(DynamicObject finBill) {
        // Uses only the bill's entity name; keys are requested ordered by createtime, so
        // matchSingleScheme tries the schemes in that order.
        String finName = finBill.getDynamicObjectType().getName();
        boolean isAr = "ar_finarbill".equals(finName);
        String schemeName = isAr ? "ar_plansplit_scheme" : "ap_plansplit_scheme";

        List<Object> schemeIds = QueryServiceHelper.queryPrimaryKeys(schemeName, new QFilter[]{new QFilter("enable","=","1")}, "createtime", 10000);
        return BusinessDataServiceHelper.load(schemeIds.toArray(), EntityMetadataCache.getDataEntityType(schemeName));
    }

    /**
     * 获取可用的匹配的分摊方案
     * @param finBillName
     * @return
     */
    public static DynamicObject[] getMatchSchemes(String finBillName) {
        // Same as the bill-based form, taking the entity name directly.
        boolean isAr = "ar_finarbill".equals(finBillName);
        String schemeName = isAr ? "ar_plansplit_scheme" : "ap_plansplit_scheme";
        List<Object> schemeIds = QueryServiceHelper.queryPrimaryKeys(schemeName, new QFilter[]{new QFilter("enable","=","1")}, "createtime", 10000);
        return BusinessDataServiceHelper.load(schemeIds.toArray(), EntityMetadataCache.getDataEntityType(schemeName));
    }

    public static DynamicObject[] getMatchSchemes(String finBillName, long orgId) {
        boolean isAr = "ar_finarbill".equals(finBillName);
        String schemeName = isAr ? "ar_plansplit_scheme" : "ap_plansplit_scheme";
        List<Object> schemeIds = QueryServiceHelper.queryPrimaryKeys(schemeName, new QFilter[]{new QFilter("enable","=","1")}, "createtime", 10000);
        return BusinessDataServiceHelper.load(schemeIds.toArray(), EntityMetadataCache.getDataEntityType(schemeName));
    }



    /**
     * 匹配单据
     * @param finBill
     * @param schemes
     * @return
     */
    public static DynamicObject matchSingleScheme(DynamicObject finBill, DynamicObject[] schemes) {
        // Returns the first scheme in array order whose every condition holds, or null when none
        // does or the array is empty; a scheme with no conditions matches at once. A null field
        // value on the bill fails the scheme, and an operator other than in, notin, = and !=
        // leaves match unchanged, so that condition neither passes nor fails.
        DynamicObject result =null;
        // 遍历所有方案
        for(DynamicObject scheme: schemes){
            //任一条件不满足，则方案匹配不上.
            boolean match = true;
            DynamicObjectCollection conditionEntries = scheme.getDynamicObjectCollection("c_entry");
            for(DynamicObject conditionEntry: conditionEntries){
                String field = conditionEntry.getString("field");
                String condition = conditionEntry.getString("condition");

                // The condition value is one string: = and != compare it whole, in and notin look
                // for the id as an entry of it.
                String conditionValue = conditionEntry.getString("clargevalue_tag");

                //单据上该字段的值
                Object finBillValue = finBill.get(field);

                if(finBillValue == null){
                    match = false;
                    break;
                }
                //基础资料字段取id
                String fieldValueId;
                if(finBillValue instanceof DynamicObject ){
                    fieldValueId = String.valueOf(((DynamicObject) finBillValue).getLong("id"));
                }else{
                    // Non-base-data values are compared by their toString() text, e.g. a
                    // BigDecimal 1.50 yields "1.50", which does not equal "1.5".
                    fieldValueId = finBillValue.toString();
                }

                if("in".equals(condition)){ //包含
                    // The id must appear as a whole entry, so "12" is not found inside "112".
                    if(!containsValue(conditionValue, fieldValueId)){
                        match = false;
                        break;
                    }
                }else if("notin".equals(condition)){  //不包含
                    if(containsValue(conditionValue, fieldValueId)){
                        match = false;
                        break;
                    }
                }else if("=".equals(condition)){  //==
                    if(!fieldValueId.equals(conditionValue)){
                        match = false;
                        break;
                    }
                }else if("!=".equals(condition)){  //!=
                    if(fieldValueId.equals(conditionValue)){
                        match = false;
                        break;
                    }
                }
            }

            if(match){
                // Stops at the first match, so later schemes are never checked.
                logger.info("match a splitscheme:"+scheme.getString("name"));
                result = scheme;
                break;
            }
        }
        return result;
    }
    


    /**
     * 匹配单据
     * @param finBill
     * @return
     */
    public static DynamicObject matchSingleScheme(DynamicObject finBill){
        // Loads the enabled schemes for the bill's type, ordered by createtime, and matches
        // against them.
        DynamicObject[] schemes = getMatchSchemes(finBill);
        return matchSingleScheme(finBill, schemes);
    }

    /**
     * Finds value inside values only as a whole token: the character just before and just after
     * each occurrence must be the string edge or neither a letter nor a digit. An empty value
     * falls back to String.contains.
     */
    private static boolean containsValue(String values, String value) {
        if (value.isEmpty()) {
            return values.contains(value);
        }
        // Example: value "12" in "112,12": the hit at 1 follows '1' and is rejected, the search
        // resumes from 2 and finds 4, bounded by ',' and the string end, so the result is true.
        int from = values.indexOf(value);
        while (from >= 0) {
            int end = from + value.length();
            boolean startOk = from == 0 || !Character.isLetterOrDigit(values.charAt(from - 1));
            boolean endOk = end == values.length() || !Character.isLetterOrDigit(values.charAt(end));
            if (startOk && endOk) {
                return true;
            }
            // Restarting at from + 1 lets overlapping occurrences be tried as well.
            from = values.indexOf(value, from + 1);
        }
        return false;
    }
}
