/*
 * Reads the plan split mapping record, the ar_ or ap_ mapping entity chosen by a flag or named by
 * the caller, through BusinessDataServiceHelper.loadSingle, and reshapes the rows of its entry
 * collection into maps, lists of DimensionMapping or lists of Dimension. Each method issues its
 * own load, so calling several of them queries the record several times. When no record is found,
 * the methods that read entry rows return an empty collection rather than null.
 */
package kd.fi.arapcommon.service.plan.split.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.service.plan.split.entity.Dimension;
import kd.fi.arapcommon.service.plan.split.entity.DimensionMapping;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 计划分摊映射的业务助手
 *
 */
public class PlanSplitMappingServiceHelper {

    /**
     * 获取计划分摊映射业务单据
     * @return 计划分摊映射业务单据
     */
    public static DynamicObject getPlanSplitMapping(String entityName){
        // Returns the record itself with id, detail and plan keys and names, or whatever
        // loadSingle gives when nothing exists; the filter array holds one null element rather
        // than a condition.
        return BusinessDataServiceHelper.loadSingle(entityName,"id,detailkey,detailname,plankey,planname",new QFilter[]{null});
    }

    /**
     * 获取维度映射<明细维度,计划维度>
     * @param isAr 是否为应收
     * @return 维度映射
     */
    public static Map<String,String> getDimensionMapping(boolean isAr){
        // true selects ar_plansplit_mapping and false selects ap_plansplit_mapping; the same
        // switch repeats in the flag-based readers below.
        String entityName = isAr ?"ar_plansplit_mapping" : "ap_plansplit_mapping";
        DynamicObject planSplitMapping = BusinessDataServiceHelper.loadSingle(entityName,"detailkey,plankey",new QFilter[]{null});
        Map<String,String> result = new HashMap<String,String>();
        if(planSplitMapping!=null){
            DynamicObjectCollection entries =  planSplitMapping.getDynamicObjectCollection("entry");
            for(DynamicObject entry: entries){
                // If two rows share a detail key, the later row's plan key overwrites the earlier
                // one.
                result.put(entry.getString("detailkey"),entry.getString("plankey"));
            }
        }
        return result;
    }

    /**
     * 获取维度映射
     * @param isAr 是否为应收
     * @return 维度映射
     */
    @SdkDeprecated
    public static List<DimensionMapping> getDimensionMappings(boolean isAr){
        String entityName = isAr ?"ar_plansplit_mapping" : "ap_plansplit_mapping";
        DynamicObject planSplitMapping = BusinessDataServiceHelper.loadSingle(entityName,"detailkey,plankey",new QFilter[]{null});
        // Unlike the map form, this keeps every row in entry order, duplicates included.
        List<DimensionMapping> result = new ArrayList<DimensionMapping>(8);
        if(planSplitMapping!=null){
            DynamicObjectCollection entries =  planSplitMapping.getDynamicObjectCollection("entry");
            for(DynamicObject entry: entries){
                DimensionMapping mapping = new DimensionMapping();
                mapping.setDetailEntryKey(entry.getString("detailkey"));
                mapping.setPlanEntryKey(entry.getString("plankey"));
                result.add(mapping);
            }
        }
        return result;
    }

    /**
     * 获取明细分组映射字段
     * @param isAr
     * @return
     */
    public static List<String> getDimensionKeys(boolean isAr){
        String entityName = isAr ?"ar_plansplit_mapping" : "ap_plansplit_mapping";
        DynamicObject planSplitMapping = BusinessDataServiceHelper.loadSingle(entityName,"detailkey,plankey",new QFilter[]{null});
        List<String> result = new ArrayList<String>(8);
        if(planSplitMapping!=null){
            DynamicObjectCollection entries =  planSplitMapping.getDynamicObjectCollection("entry");
            for(DynamicObject entry: entries){
                // Only the detail side is collected, in entry order, duplicates kept.
                result.add(entry.getString("detailkey"));
            }
        }
        return result;
    }

    public static List<Dimension> getDimensions(boolean isAr){
        String entityName = isAr ?"ar_plansplit_mapping" : "ap_plansplit_mapping";
        // Loads detailname instead of plankey, so each Dimension gets only the detail key and its
        // name.
        DynamicObject planSplitMapping = BusinessDataServiceHelper.loadSingle(entityName,"detailkey,detailname",new QFilter[]{null});
        List<Dimension> result = new ArrayList<Dimension>(8);
        if(planSplitMapping!=null){
            DynamicObjectCollection entries =  planSplitMapping.getDynamicObjectCollection("entry");
            for(DynamicObject entry: entries){
                Dimension dimension = new Dimension();
                dimension.setDimensionKey(entry.getString("detailkey"));
                dimension.setDimensionName(entry.getString("detailname"));
                result.add(dimension);
            }
        }
        return result;
    }
    /**
     * 获取维度<明细维度,明细维度名称>
     * @param entityName 实体名称
     * @return 维度映射
     */
    public static Map<String,String> getDimensionMap(String entityName){
        // Maps each detail key to its name; a repeated key keeps the later row's name.
        DynamicObject planSplitMapping = BusinessDataServiceHelper.loadSingle(entityName,"detailkey,detailname",new QFilter[]{null});
        Map<String,String> result = new HashMap<String,String>();
        if(planSplitMapping!=null){
            DynamicObjectCollection entries =  planSplitMapping.getDynamicObjectCollection("entry");
            for(DynamicObject entry: entries){
                result.put(entry.getString("detailkey"),entry.getString("detailname"));
            }
        }
        return result;
    }
    /**
     * Same as the flag-based getDimensions, but the caller names the mapping entity directly.
     */
    public static List<Dimension> getDimensions(String entityName){
        DynamicObject planSplitMapping = BusinessDataServiceHelper.loadSingle(entityName,"detailkey,detailname",new QFilter[]{null});
        List<Dimension> result = new ArrayList<Dimension>(8);
        if(planSplitMapping!=null){
            DynamicObjectCollection entries =  planSplitMapping.getDynamicObjectCollection("entry");
            for(DynamicObject entry: entries){
                Dimension dimension = new Dimension();
                dimension.setDimensionKey(entry.getString("detailkey"));
                dimension.setDimensionName(entry.getString("detailname"));
                result.add(dimension);
            }
        }
        return result;
    }
}
