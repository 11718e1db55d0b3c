/*
 * Reads the settlement extension settings for a given bill number and turns them into plain Java
 * values for manual settlement. Four static methods load the setting record through
 * BusinessDataServiceHelper.loadFromCache, asking only for the entry fields they need. Each of
 * them flattens every entry row of every matching record into a list, in entry order.
 * loadSchemeSettleDefaultFilterKeys instead queries the t_ap_settle_ext table directly and turns a
 * stored condition JSON into a QFilter for the bill entity. The class keeps no state, so the
 * methods can be called in any order.
 */
package kd.fi.arapcommon.service.ext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.DateProp;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.arapcommon.consts.DBRouteConst;
import kd.fi.arapcommon.util.EntityMetadataUtils;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 核销外部数据加载工具类
 **/
public class SettleExtDataLoader {

    /**
     * 获取核销扩展信息中维护的手工核销筛选条件要参与序列化的字段key集合
     *
     * @param number 单据编号
     * @return String 序列化时需要保留的字段集合
     */
    public static List<String> loadManualSettleFilterKeys(String number) {
        // Only the e_fieldkey column of the filter entry is requested, and the map is keyed by
        // record id, so several settings sharing the number each contribute their rows.
        Map<Object, DynamicObject> billdata = BusinessDataServiceHelper.loadFromCache(
                "ap_settle_ext_setting", "entry_settle_filter.e_fieldkey",
                new QFilter[]{new QFilter("number", QCP.equals, number)});
        List<String> keys = new ArrayList<>(64);
        // No matching setting yields an empty list, not null.
        if (ObjectUtils.isEmpty(billdata)) {
            return keys;
        }

        // For the two cash bills, bookdate is dropped from the keys unless the bill's metadata
        // defines bookdate as a date property. For example, with number cas_paybill and no
        // DateProp named bookdate, an entry whose e_fieldkey is bookdate is skipped and all other
        // entries are kept. Other numbers keep every key.
        boolean casNoExitBookDate = false;
        if ("cas_recbill".equals(number) || "cas_paybill".equals(number)) {
            casNoExitBookDate = true;
            DynamicProperty dynamicProperty = EntityMetadataUtils.getProperty(number, "bookdate");
            if (dynamicProperty instanceof DateProp) {
                casNoExitBookDate = false;
            }
        }

        for (DynamicObject value : billdata.values()) {
            DynamicObjectCollection entrys = value.getDynamicObjectCollection("entry_settle_filter");
            for (DynamicObject entry : entrys) {
                String fieldkey = entry.getString("e_fieldkey");
                if (casNoExitBookDate && "bookdate".equals(fieldkey)) {
                    continue;
                }
                // Duplicate and blank keys are kept as stored.
                keys.add(fieldkey);
            }
        }
        return keys;
    }

    /**
     * 获取核销扩展信息中维护的手工核销筛选条件信息：字段key及对应字段key
     *
     * @param number 单据编号
     * @return 筛选字段key信息集合
     */
    public static List<SettleExtDataFilterKeyVO> loadManualSettleFilterInfo(String number) {
        Map<Object, DynamicObject> billdata = BusinessDataServiceHelper.loadFromCache(
                "ap_settle_ext_setting", "entry_settle_filter.e_fieldkey," +
                        "entry_settle_filter.e_matchfieldkey",
                new QFilter[]{new QFilter("number", QCP.equals, number)});
        List<SettleExtDataFilterKeyVO> keys = new ArrayList<>(64);

        // Unlike loadManualSettleFilterKeys, no bookdate pruning happens here, and each entry row
        // pairs its e_fieldkey with its e_matchfieldkey in one VO.
        billdata.forEach((key, value) -> {
            DynamicObjectCollection entrys = value.getDynamicObjectCollection("entry_settle_filter");
            entrys.forEach(entry -> {
                SettleExtDataFilterKeyVO vo = new SettleExtDataFilterKeyVO();
                vo.setFiledKey(entry.getString("e_fieldkey"));
                vo.setMatchFieldKey(entry.getString("e_matchfieldkey"));
                keys.add(vo);
            });
        });
        return keys;
    }

    /**
     * 获取核销扩展信息中维护的手工核销返回单据识别key和KeyPlace
     *
     * @param number 单据编号
     * @return 清单key值信息集合
     */
    public static List<SettleExtDataListKeyVO> loadManualSettleListKeys(String number) {
        Map<Object, DynamicObject> billdata = BusinessDataServiceHelper.loadFromCache(
                "ap_settle_ext_setting", "entry_settle_list.e_billkey," +
                        "entry_settle_list.e_billkeyname," +
                        "entry_settle_list.e_settle_billkeyname, entry_settle_list.e_billkey_keyplace",
                new QFilter[]{new QFilter("number", QCP.equals, number)});
        List<SettleExtDataListKeyVO> voList = new ArrayList<>(64);

        billdata.forEach((key, value) -> {
            DynamicObjectCollection entrys = value.getDynamicObjectCollection("entry_settle_list");
            entrys.forEach(entry -> {
                SettleExtDataListKeyVO vo = new SettleExtDataListKeyVO();
                vo.setBillKey(entry.getString("e_billkey"));
                vo.setBillKeyName(entry.getString("e_billkeyname"));
                // The settlement package key name is still filled even though its getter is
                // deprecated.
                vo.setSettleBillKeyName(entry.getString("e_settle_billkeyname"));
                vo.setBillKeyPlace(entry.getString("e_billkey_keyplace"));
                voList.add(vo);
            });
        });
        return voList;
    }

    /**
     * 查询方案中核销外部数据使用的默认筛选方案信息
     **/
    public static QFilter loadSchemeSettleDefaultFilterKeys(String number) {

        // The number is bound as a parameter, and only the stored condition column is read.
        String querySql = "SELECT frunconditionvalue_tag FROM t_ap_settle_ext where fnumber = ?";
        QFilter filter = null;

        // Try-with-resources closes the data set after iteration, also when building the filter
        // throws.
        try (DataSet dataSet = DB.queryDataSet("AP.QUERYSETTLEEXT", DBRouteConst.AP, querySql, new Object[]{number})) {
            for (Row row : dataSet) {
                // Each row with a non-blank condition replaces filter, so with several rows the
                // last one wins. The first blank row ends the loop and keeps whatever was built
                // before it. With no rows, or a blank first row, the method returns null.
                String json = row.getString("frunconditionvalue_tag");
                if (StringUtils.isBlank(json)) {
                    break;
                }

                // The number is used both to find the setting row and as the entity key whose
                // metadata the filter is built against.
                CRCondition formula = SerializationUtils.fromJsonString(json, CRCondition.class);
                FilterCondition filterCondition = formula.getFilterCondition();
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(number);
                FilterBuilder filterBuilder = new FilterBuilder(dataEntityType, filterCondition, true);
                // The filter is read only after buildFilter has run.
                filterBuilder.buildFilter(false);
                filter = filterBuilder.getQFilter();
            }
        }

        return filter;
    }

    /**
     * 获取核销扩展信息中维护的核销时生成记录数据相关key字段信息
     *
     * @param number 单据编号
     * @return 核销记录key值信息集合
     * @dep 已经废弃
     */
    @SdkDeprecated
    public static List<SettleRecordExtDataListKeyVO> loadSettleRecordExtListKeys(String number) {
        // Uses the same pattern as the list loader: every entry_settle_record row becomes one
        // SettleRecordExtDataListKeyVO holding its bill key, key place and record key.
        Map<Object, DynamicObject> billdata = BusinessDataServiceHelper.loadFromCache(
                "ap_settle_ext_setting", "entry_settle_record.e_record_billkey," +
                        "entry_settle_record.e_record_keyplace, entry_settle_record.e_record_settlekey",
                new QFilter[]{new QFilter("number", QCP.equals, number)});
        List<SettleRecordExtDataListKeyVO> voList = new ArrayList<>(64);

        billdata.forEach((key, value) -> {
            DynamicObjectCollection entrys = value.getDynamicObjectCollection("entry_settle_record");
            entrys.forEach(entry -> {
                SettleRecordExtDataListKeyVO vo = new SettleRecordExtDataListKeyVO();
                vo.setBillKey(entry.getString("e_record_billkey"));
                vo.setKeyPlace(entry.getString("e_record_keyplace"));
                vo.setSettleRecordKey(entry.getString("e_record_settlekey"));
                voList.add(vo);
            });
        });
        return voList;
    }
}
