/*
 * Rejects bills whose detail rows mix rows generated by association with rows entered directly. A
 * row counts as generated when its "<entry>_lk" link collection is non-empty, and every row of one
 * bill must agree. validate runs three steps in order: prepareDatas picks the bills to check,
 * getProblemDataIds scans their rows and returns the ids of mixed bills, and buildErrorMessage
 * attaches an error to each such bill. The entry names come from two maps keyed by entity key.
 * settingParameter is set and read within prepareDatas.
 */
package kd.fi.arapcommon.validator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.arapcommon.excecontrol.AbstractExecControlValidator;
import kd.fi.arapcommon.helper.SettingMapperHelper;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.fi.arapcommon.util.EntityMetadataUtils;
import kd.fi.arapcommon.util.StdConfig;

public class AllEntriesIsDrawValidator extends AbstractExecControlValidator {

    private static final Log logger = LogFactory.getLog(AllEntriesIsDrawValidator.class);

    // 不参与校验的参数
    private Set<String> settingParameter;

    /**
     * 单据与单据体实体配置映射
     */
    private Map<String,String> entryNameMap= new HashMap<>(8);

    /**
     * 计划单据与计划单据体实体配置映射
     */
    private Map<String,String> planEntryNameMap = new HashMap<>(8);
    {
        // Runs at construction, after both map fields are initialised, so the maps are filled
        // before validate. An entity key absent from entryNameMap makes getProblemDataIds return
        // no ids.
        initEntryNameMap();
    }

    @Override
    public void validate() {
        long beforeTime = System.currentTimeMillis();
        // 校验数据准备
        Set<DynamicObject> needCheckEntrylkDatas = prepareDatas();
        // 第二部分、校验数据，得到有问题的单据ID
        Set<Long> problemDataIds = getProblemDataIds(needCheckEntrylkDatas);
        // 第三部分、给有问题的单据赋状态，提示问题信息
        buildErrorMessage(problemDataIds);

    }

    private void initEntryNameMap(){
        entryNameMap.put("ap_finapbill","detailentry");
        entryNameMap.put("ar_finarbill","entry");
        entryNameMap.put("ap_busbill","entry");
        entryNameMap.put("ar_busbill","entry");
        entryNameMap.put("ap_invoice","entry");
        entryNameMap.put("ar_invoice","entry");
        entryNameMap.put("ap_payapply","entry");
        entryNameMap.put("ar_revcfmbill","entry");
        entryNameMap.put("ap_liquidation","entryentity");
        entryNameMap.put("ar_liquidation","entryentity");
        entryNameMap.put("ar_baddebtlossbill","entry");
        planEntryNameMap.put("ap_finapbill","planentity");
        planEntryNameMap.put("ar_finarbill","planentity");
        planEntryNameMap.put("ap_busbill","planentity");
        planEntryNameMap.put("ar_busbill","planentity");
        planEntryNameMap.put("ar_baddebtlossbill","planentry");
    }

    /**
     * 校验数据准备
     *
     * @return 待校验的单据
     */
    protected Set<DynamicObject> prepareDatas() {
        Set<DynamicObject> needCheckEntrylkDatas = new HashSet<>(dataEntities.length);
        // A config value of exactly "false" turns the check off and yields an empty set; any other
        // value, including a missing one, keeps it on.
        String validatorKey = StdConfig.get("AllEntriesIsDrawValidator");
        if ("false".equals(validatorKey))
            return needCheckEntrylkDatas;

        // 是否参加校验
        settingParameter = notParticipateInValidatorParameter();
        // notParticipateInValidatorParameter returns an empty set rather than null, so the
        // contains call on the source bill type below still runs when this flag is true.
        boolean isSettingParameterNull = EmptyUtils.isEmpty(settingParameter);
        boolean isLiquidation = "ar_liquidation".equals(entityKey)
            || "ap_liquidation".equals(entityKey);

        boolean isFin = "ar_finarbill".equals(entityKey) || "ap_finapbill".equals(entityKey);
        boolean isBus = "ar_busbill".equals(entityKey) || "ap_busbill".equals(entityKey);
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject data = dataEntity.getDataEntity();
            // Under the save operation, financial bills are checked only once marked written off,
            // and business bills only once marked self written off; other operation keys do not
            // consult these flags.
            if (isFin && "save".equals(getOperateKey()) && !data.getBoolean("iswrittenoff")) {
                //财务单据保存时，如果数据未冲销则不校验
                continue;
            }
            if (isBus && "save".equals(getOperateKey()) && !data.getBoolean("isselfwoff")) {
                //暂估单据保存时，如果数据未自冲销则不校验
                continue;
            }

            // Ordinary bills are skipped one by one when the exclusion list holds "all" or their
            // own source bill type. For liquidation bills, any configured value ends the scan at
            // the first bill, so the result is empty.
            if (!isLiquidation) {
                String sourcebilltype = data.getString("sourcebilltype");
                // 若配置了不参与校验，则不参与校验
                if ((!isSettingParameterNull && settingParameter.contains("all"))
                    || settingParameter.contains(sourcebilltype))
                    continue;
            } else {
                // 若配置了不参与校验，则不参与校验
                if (!isSettingParameterNull) {
                    return needCheckEntrylkDatas;
                }
            }
            needCheckEntrylkDatas.add(data);
        }
        return needCheckEntrylkDatas;
    }


    /**
     * 获取当前实体不参与校验配置的参数
     */
    private Set<String> notParticipateInValidatorParameter() {
        Set<String> billType = new HashSet<>(8);
        String settingParameter =
            SettingMapperHelper.getValueFromCache("associatedLineValidate",
                entityKey + "_" + "Validator");

        // 配置参数为空直接返回
        if (EmptyUtils.isEmpty(settingParameter))
            return billType;

        // Values are split on commas without trimming, so a setting "a,b" excludes source types a
        // and b, and the keyword "all" excludes every ordinary bill.
        String[] params = settingParameter.split(",");
        billType = new HashSet<>(Arrays.asList(params));
        return billType;
    }

    /**
     * 获取需要提示错误信息的单据ID
     */
    protected Set<Long> getProblemDataIds(Set<DynamicObject> needCheckEntrylkDatas) {
        Set<Long> problemDataIds = new HashSet<>(needCheckEntrylkDatas.size());
        if(EmptyUtils.isNotEmpty(needCheckEntrylkDatas)){

            String entryName = entryNameMap.get(entityKey);
            if (entryName != null) {
                problemDataIds = circleAndJudgeEntry(needCheckEntrylkDatas, entryName);
            }

            //坏账单明细已有问题数据则直接使用，否则判断计划明细
            if("ar_baddebtlossbill".equals(entityKey) && EmptyUtils.isEmpty(problemDataIds)){
                // The plan entry is scanned only for the bad debt loss bill, and only when its
                // detail entry found no mixed bill, so the ids come from one entry or the other,
                // never both.
                problemDataIds = circleAndJudgeEntry(needCheckEntrylkDatas, planEntryNameMap.get(entityKey));
            }
        }

        return problemDataIds;
    }

    /**
     * Marks a bill when its rows disagree about having links. isFirstTime and isEixstProperty span
     * all bills: the link property is checked only on the first row found in the whole set, and if
     * that row's type lacks it, no bill is examined further. errorKey is reset per bill and holds
     * the previous row's state. guard takes errorKey when EmptyUtils judges it non-empty,
     * otherwise the current row's state, as on a bill's first row. Example: for rows linked,
     * linked, unlinked, the third row gives guard true and errorKey false, so the id is added and
     * the remaining rows are skipped.
     */
    private Set<Long> circleAndJudgeEntry(Set<DynamicObject> needCheckEntrylkDatas,String entryName){
        Set<Long> problemDataIds = new HashSet<>(needCheckEntrylkDatas.size());
        // 是否首次处理行
        boolean isFirstTime = true;
        // 是否存在关联行属性
        boolean isEixstProperty = true;

        // 循环判断是否符合条件
        for (DynamicObject checkData : needCheckEntrylkDatas) {
            DynamicObjectCollection entry = checkData.getDynamicObjectCollection(entryName);
            String entryLkParam = entryName + "_lk";
            Boolean errorKey = null;

            // 若行不存在该属性，不再进行循环
            if (!isEixstProperty)
                break;

            for (DynamicObject row : entry) {
                // 关联行是否存在该属性
                if (isFirstTime) {
                    isFirstTime = false;
                    // 若关联行不存在该属性，不再进行循环
                    isEixstProperty = EntityMetadataUtils.containsProperty(row.getDataEntityType(), entryLkParam);
                    if (!isEixstProperty)
                        break;
                }

                DynamicObjectCollection entryLk = row.getDynamicObjectCollection(entryLkParam);

                Boolean guard = EmptyUtils.isNotEmpty(errorKey) ? errorKey : EmptyUtils.isNotEmpty(entryLk);
                errorKey = EmptyUtils.isNotEmpty(entryLk);

                if (!errorKey.equals(guard)) {
                    problemDataIds.add(checkData.getLong("id"));
                    break;
                }
            }
        }
        return problemDataIds;
    }


    /**
     * 给有问题的单据赋状态，提示问题信息
     */
    protected void buildErrorMessage(Set<Long> problemDataIds) {
        if (EmptyUtils.isEmpty(problemDataIds))
            return;

        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject data = dataEntity.getDataEntity();
            // Bills are matched to problem ids by their "id" field, and the bill number is passed
            // as the message argument.
            if (problemDataIds.contains(data.getLong("id"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString(
                    "关联生成的单据，不允许存在非关联生成的行，请检查。",
                    "AllEntriesIsDrawValidator_0", "fi-arapcommon",
                    data.getString("billno")));
            }
        }
    }

    @Override
    public Set<String> preparePropertys() {
        // Declares no extra properties to load.
        return new HashSet<>(2);
    }

}
