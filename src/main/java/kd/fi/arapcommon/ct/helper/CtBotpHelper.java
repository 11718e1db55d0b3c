/*
 * Static helpers for cross-tenant collaboration on payable and receivable bills. They map
 * organizations to collaboration tenants, including the single enabled group tenant, read
 * cross-tenant link records, and call other tenants in one of three ways: through the web-API
 * dispatcher, through a plain JSON post when the disableWebApi setting is present, or by
 * registering EC transaction services. Bill lists are grouped per tenant by getCtsyTenantByBills
 * and then feed per-tenant calls such as ctSyncToErp and ctDoPremiumOpSync. processWoffBillNo asks
 * a remote tenant for write-off bill numbers, renumbers local bills and then records the links
 * through buildCtBotpRelation. Other methods rewrite converted data entities or bill entries in
 * place before they are saved.
 */
package kd.fi.arapcommon.ct.helper;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.ctbotp.CtConvertRuleCache;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.CtDataBaseDataValue;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.CtDataEntityFieldValue;
import kd.bos.entity.ctbotp.apiresponse.CtBillLkRes;
import kd.bos.entity.ctbotp.constants.SourceOperateEnum;
import kd.bos.entity.ctbotp.link.CtAddLinkArgs;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtLinkItem;
import kd.bos.entity.ctbotp.link.CtLkDownQueryArgs;
import kd.bos.entity.ctbotp.link.CtLkUpQueryArgs;
import kd.bos.entity.ctbotp.plugin.save.args.AfterTargetBillOperationEventArgs;
import kd.bos.entity.ctbotp.runtime.CtBFRow;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.helper.CtBFTrackerDbService;
import kd.bos.service.ctbotp.service.CtBillLkServiceHelper;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;
import kd.bos.service.ctbotp.utils.CtBotpTenantUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.CtConvertServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.CtsyBaseServiceHelper;
import kd.bos.servicehelper.ctsy.CtsyApiDispatchServiceHelper;
import kd.fi.arapcommon.ct.param.ApiUrlEnum;
import kd.fi.arapcommon.ct.param.CoopStatusEnum;
import kd.fi.arapcommon.ct.param.CtSynUpdateTarBillSrcFieldParam;
import kd.fi.arapcommon.ct.param.TenantParam;
import kd.fi.arapcommon.helper.ArApHelper;
import kd.fi.arapcommon.kdtx.ec.ECServiceHelper;
import kd.fi.arapcommon.model.BillModel;
import kd.fi.arapcommon.model.BillModelFactory;
import kd.fi.arapcommon.service.concurrency.ConcurrencyCtrlUtil;
import kd.fi.arapcommon.util.StdConfig;

/**
 * All members are static and the only field is the logger, so methods keep no state between calls;
 * configuration switches are read from StdConfig on every call.
 */
public class CtBotpHelper {

    private static Log logger = LogFactory.getLog(CtBotpHelper.class);

    /**
     *  判断多租户协同集团总开关是否打开
     * @return
     */
    public static boolean isCt(){
        // Only the exact string "true" turns the switch on; an unset key gives null and therefore
        // false.
        String isCt = StdConfig.get("isCt");
        return "true".equals(isCt);
    }

    /**
     * 查询指定组织的ctsytenant
     * @param orgId
     * @return
     */
    public static CtsyTenant getCtsyTenant(Long orgId){
        return CtsyBaseServiceHelper.getCtsyTenant(orgId);
    }

    /**
     * 批量查询指定组织对应的ctsytenant
     * @param orgIdList
     * @return
     */
    public static Map<Long, CtsyTenant> getCtsyTenant(List<Long> orgIdList){
        return CtsyBaseServiceHelper.getCtsyTenant(orgIdList);
    }

    /**
     * 多租户协同
     * 获取集团云租户信息
     * @return kd.bos.ctsy.api.CtsyTenant
     */
    public static CtsyTenant getCtGroupsyTenant(){
        // The group tenant is the enabled ctsy_tenant record whose tenanttype is "0"; only
        // tenantid and accountid are loaded, so the returned CtsyTenant carries just those two
        // values.
        DynamicObject tenant = BusinessDataServiceHelper.loadSingle("ctsy_tenant",
                "tenantid,accountid",new QFilter[]{
                new QFilter("tenanttype","=","0"),
                new QFilter("enable","=",true)
        });
        if(tenant == null){
            logger.info("ctGroupsyTenant is null");
            return null;
        }

        CtsyTenant ctsyTenant = new CtsyTenant();
        ctsyTenant.setTenantId(tenant.getString("tenantid"));
        ctsyTenant.setAccountId(tenant.getLong("accountid"));
        return ctsyTenant;
    }

    /**
     * 当前租户是否集团
     * @return
     */
    public static boolean isGroupTenant(){
        boolean isGroupTenant = false;
        CtsyTenant ctGroupsyTenant = getCtGroupsyTenant();
        if(ctGroupsyTenant != null){
            // Compares the tenant id of the current request with the group tenant's id; when no
            // group tenant is configured the result stays false.
            isGroupTenant = RequestContext.get().getTenantId().equals(ctGroupsyTenant.getTenantId());
        }
        return isGroupTenant;
    }

    /**
     * 批量获取指定org对应的ctsytenant
     * @param orgIdList
     * @return
     */
    public static Map<String, TenantParam> getCtsyTenantByOrg(List<Long> orgIdList){
        Map<Long, CtsyTenant> tenantMap = CtsyBaseServiceHelper.getCtsyTenant(orgIdList);
        //根据租户 ID+账号 ID，获取该租户所有的org
        Map<String,TenantParam> tenantMapByOrg = new HashMap<>(8);
        for(Map.Entry<Long,CtsyTenant> entry : tenantMap.entrySet()){
            CtsyTenant tenant = entry.getValue();
            Long orgId = entry.getKey();
            // The grouping key is tenant id and account id joined as strings, e.g. tenant "t1"
            // with account 100 gives "t1100"; every org resolving to that pair is added to the
            // same TenantParam's org set.
            String tenantOrgKey = tenant.getTenantId()+tenant.getAccountId();
            TenantParam param = tenantMapByOrg.get(tenantOrgKey);
            if(param == null){
                Set<Long> orgSet = new HashSet<>(8);
                orgSet.add(orgId);
                param = new TenantParam();
                param.setOrgIds(orgSet);
                param.setTenant(tenant);
            } else {
                Set<Long> orgSet = param.getOrgIds();
                orgSet.add(orgId);
                param.setOrgIds(orgSet);
            }
            tenantMapByOrg.put(tenantOrgKey, param);
        }
        return tenantMapByOrg;
    }

    public static List<TenantParam> getCtsyTenantByBills(List<DynamicObject> bills){
        return getCtsyTenantByBills(bills,"");
    }

    /**
     * 批量根据单据组织获取ctsytenant
     * 返回List<TenantParam> tenantMapByOrg，包含对应了单据信息的单据分组
     * @param bills
     * @return 按租户分组的单据
     */
    public static List<TenantParam> getCtsyTenantByBills(List<DynamicObject> bills,String orgFieldKey){
        // An empty or null key falls back to "org", which is what the one-argument overload relies
        // on; bills are grouped by the id of that org field.
        String orgField = StringUtils.isEmpty(orgFieldKey) ? "org" : orgFieldKey;
        //根据组织分分组
        Map<Long,List<DynamicObject>> billsByOrgId = bills.stream()
                .collect(Collectors.groupingBy(t-> t.getLong(orgField+".id")));
        //查询单据各个组织关联的租户列表
        List<Long> orgIds = new ArrayList<>(8);
        for(Map.Entry<Long,List<DynamicObject>> entry : billsByOrgId.entrySet()){
            orgIds.add(entry.getKey());
        }
        // Only orgs that appear in the returned tenant map are visited below, so bills whose org
        // has no tenant entry are left out of every group.
        Map<Long, CtsyTenant> tenantMap = CtsyBaseServiceHelper.getCtsyTenant(orgIds);
        //根据租户 ID+账号 ID，获取该租户所有的bills
        Map<String,TenantParam> tenantMapByOrg = new HashMap<>(8);
        for(Map.Entry<Long,CtsyTenant> entry : tenantMap.entrySet()){
            CtsyTenant tenant = entry.getValue();
            Long orgId = entry.getKey();
            String tenantOrgKey = tenant.getTenantId()+tenant.getAccountId();
            TenantParam param = tenantMapByOrg.get(tenantOrgKey);
            if(param == null){
                List<DynamicObject> billList = new ArrayList<>(8);
                // A fresh list is filled by copying, so adding the bills of later orgs of the same
                // tenant never changes the per-org lists in billsByOrgId.
                billList.addAll(billsByOrgId.get(orgId));
                param = new TenantParam();
                param.setBills(billList);
                param.setTenant(tenant);
            } else {
                List<DynamicObject> billList = param.getBills();
                billList.addAll(billsByOrgId.get(orgId));
                param.setBills(billList);
            }
            tenantMapByOrg.put(tenantOrgKey, param);
        }

        // One TenantParam per tenant and account pair; the order follows HashMap iteration, not
        // the order of the input bills.
        return new ArrayList<>(tenantMapByOrg.values());
    }

    /**
     * 根据源单单据查找下游单据
     * @param sTenantCode
     * @param sAccountId
     * @param sEntityKey
     * @param sBillIds
     * @return
     */
    public static List<CtBillLkRes> getDirtBillLkDown(String sTenantCode,String sAccountId,
                                                      String sEntityKey,List<Long> sBillIds){
        // Packs the four source-side arguments into a down-query and returns the service's link
        // list unchanged.
        CtLkDownQueryArgs queryArgs = new CtLkDownQueryArgs();
        queryArgs.setsTenantCode(sTenantCode);
        queryArgs.setsAccountId(sAccountId);
        queryArgs.setsEntityKey(sEntityKey);
        queryArgs.setsBillIds(sBillIds);
        return CtBillLkServiceHelper.getDirtBillLkDown(queryArgs);
    }

    /**
     * 根据目标单据查找上游单据行号信息
     * @param tTenantCode
     * @param tAccountId
     * @param tEntityKey
     * @param tBillIds
     * @return
     */
    public static Set<Long> getUpBillLkRownIds(String tTenantCode,String tAccountId,
                                                  String tEntityKey,List<Long> tBillIds){
        // A non-null empty list returns an empty set at once, without querying; a null list is
        // passed on to getUpBillLkRows as is.
        if(tBillIds != null && tBillIds.size() <= 0){
            return new HashSet<>();
        }
        Set<Long> billDownIds = new HashSet<>(8);
        List<CtBFRow> ctBillLkResList = getUpBillLkRows(tTenantCode,tAccountId,tEntityKey,tBillIds);
        for(CtBFRow lk : ctBillLkResList){
            // The bill id is taken from each returned row's id, and the set collapses rows that
            // belong to the same bill.
            billDownIds.add(lk.getId().getBillId());
        }
        return billDownIds;
    }

    /**
     * 根据目标单据查找上游单据行信息
     * @param tTenantCode
     * @param tAccountId
     * @param sEntityKey
     * @param tBillIds
     * @return
     */
    public static List<CtBFRow> getUpBillLkRows(String tTenantCode,String tAccountId,
                                                  String sEntityKey,List<Long> tBillIds){
        // The third argument is stored as the query's target entity key, together with the target
        // tenant, account and bill ids.
        CtLkUpQueryArgs queryArgs = new CtLkUpQueryArgs();
        queryArgs.settTenantCode(tTenantCode);
        queryArgs.settAccountId(tAccountId);
        queryArgs.settEntityKey(sEntityKey);
        queryArgs.settBillIds(tBillIds);
        return CtBillLkServiceHelper.getDirtBillLkUp(queryArgs);
    }

    /**
     * 根据源单查找下游单据id
     * @param sTenantCode
     * @param sAccountId
     * @param sEntityKey
     * @param sBillIds
     * @return
     */
    public static List<Long> getDirtBillLkDownIds(String sTenantCode,String sAccountId,
                                                      String sEntityKey,List<Long> sBillIds){
        // Null or empty input returns an empty list without calling the link service.
        if(sBillIds == null || sBillIds.isEmpty()){
            return new ArrayList<>();
        }
        List<Long> billDownIds = new ArrayList<>(8);
        List<CtBillLkRes> ctBillLkResList = getDirtBillLkDown(sTenantCode,sAccountId,sEntityKey,sBillIds);
        for(CtBillLkRes lk : ctBillLkResList){
            // One target bill id is added per link result, so a target linked from several source
            // bills can appear more than once in the list.
            billDownIds.add(lk.gettBillId());
        }
        return billDownIds;
    }

    /**
     * 根据源单查找下游单据id
     * @param tenant
     * @param sEntityKey
     * @param sBillIds
     * @return
     */
    public static List<Long> getDirtBillLkDownIds(CtsyTenant tenant, String sEntityKey,
                                                  List<Long> sBillIds){
        String sTenantCode = tenant.getTenantId();
        // The tenant's account id is converted with toString, so it must be non-null here.
        String sAccountId = tenant.getAccountId().toString();
        return getDirtBillLkDownIds(sTenantCode,sAccountId,sEntityKey,sBillIds);
    }

    /**
     * 发起API调用
     * @param tenant
     * @param apiUrl
     * @param body
     * @return
     */
    public static String doPostApi(CtsyTenant tenant, String apiUrl, String body){
        // Sends the body string to the tenant identified by its id and account id and returns the
        // raw response text without checking a status.
        String response = CtBotpApiUtils.post(tenant.getTenantId(),
                String.valueOf(tenant.getAccountId()),apiUrl,body);
        return response;
    }

    /**
     * 多租户协同发起API调用
     *
     * @param tenant
     * @param apiUrl
     * @param body
     * @return
     */
    public static Object doPostWebApi(CtsyTenant tenant, String apiUrl, Map<String, Object> body) {
        // Any non-null value of disableWebApi, even "false", selects the plain post path; that
        // path serialises the map to JSON and returns the response string without the status check
        // below.
        if(StdConfig.get("disableWebApi") != null){
            String param = SerializationUtils.toJsonString(body);
            return doPostApi(tenant,apiUrl,param);
        }
        Object response = CtsyApiDispatchServiceHelper.invokeWebApi(String.valueOf(tenant.getTenantId()),
                String.valueOf(tenant.getAccountId()),apiUrl,body);
        //验证status判断是否响应成功
        // {status=true, message=操作成功}
        Map<String,Object> resultMap = (Map<String,Object>)response;
        if(!(boolean)resultMap.get("status")){
            logger.info("CtBotpHelper.doPostWebApi.resultMap:"+resultMap);
            throw new KDBizException(String.valueOf(resultMap.get("message")));
        }
        return response;
    }

    /**
     * 调用集团租户的API
     * @param apiUrl
     * @param body
     * @return
     */
    public static Object doPostWebApi4Group(String apiUrl, Map<String, Object> body) {
        // Same flow as doPostWebApi, but the target is always the group tenant, and a missing
        // group tenant fails with a localized error before any call is made.
        CtsyTenant tenant = CtBotpHelper.getCtGroupsyTenant();
        if(tenant == null){
            throw new KDBizException(ResManager.loadKDString("获取集团租户信息失败，请检查。",
                    "CtBotpHelper_8", "fi-arapcommon",new Object[0]));
        }
        if(StdConfig.get("disableWebApi") != null){
            String param = SerializationUtils.toJsonString(body);
            Object result = CtBotpHelper.doPostApi(tenant,apiUrl,param);
            return result;
        }
        Object response = CtsyApiDispatchServiceHelper.invokeWebApi(String.valueOf(tenant.getTenantId()),
                String.valueOf(tenant.getAccountId()),apiUrl,body);
        //验证status判断是否响应成功
        // {status=true, message=操作成功}
        Map<String,Object> resultMap = (Map<String,Object>)response;
        if(!(boolean)resultMap.get("status")){
            logger.info("CtBotpHelper.doPostWebApi.resultMap:"+resultMap);
            throw new KDBizException(String.valueOf(resultMap.get("message")));
        }
        return response;
    }

    /**
     * 发起调用集团租户API的EC事务
     *
     * @param apiUrl 协同的api
     * @param body   参数
     */
    public static void invokeScm4GroupEC(String apiUrl, Map<String, Object> body) {
        // Nothing is called directly here: the tenant, account, URL and body are put into an EC
        // parameter and the CtSyncDoOperationECService is registered for the arap_ctsyncop
        // transaction, with apiUrl also passed as the final argument.
        CtsyTenant tenant = CtBotpHelper.getCtGroupsyTenant();
        if (tenant == null) {
            throw new KDBizException(ResManager.loadKDString("获取集团租户信息失败，请检查。",
                    "CtBotpHelper_8", "fi-arapcommon",new Object[0]));
        }

        CommonParam ecParam = new CommonParam();
        ecParam.put("tenantCode", tenant.getTenantId());
        ecParam.put("accountId", tenant.getAccountId());
        ecParam.put("apiUrl", apiUrl);
        ecParam.put("jsonParam", body);
        ECServiceHelper.beginAndRegister("arap_ctsyncop", "", "fi",
                "ap", "CtSyncDoOperationECService", ecParam, apiUrl);
    }

    /**
     * 源单单据下推到目标单
     * @param sourceEntity 当前租户源单为下游租户目标单标识
     * @param targetEntity 当前租户目标单为下游租户源单标识
     * @param ruleId 规则id
     * @param sourceBillPks 源单单据id
     * @param tTenantCode 下游租户code
     * @param tAccountId 下游租户accountid
     */
    public static void push(String tTenantCode,String tAccountId, String sourceEntity,
                            String targetEntity , String ruleId, List<Long> sourceBillPks){
        // Each source primary key is wrapped as a selected row, because the push is limited to the
        // rows given here (hasRight is set to true below).
        List<ListSelectedRow> selectedRows = new ArrayList<>(64);
        for(Long pk : sourceBillPks){
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(pk);
            selectedRows.add(row);
        }
        CtPushArgs ctPushArgs = new CtPushArgs();
        //传入数据信息
        ctPushArgs.setRuleId(ruleId); //转换规则id
        ctPushArgs.setSyncType("0"); //0:表示正向同步
        ctPushArgs.setTargetEntityNumber(sourceEntity); //目标单据标识 传入当前租户下游租户源单标识
        ctPushArgs.setSourceEntityNumber(targetEntity); //来源单据标识 当前租户目标单
        ctPushArgs.settTenantCode(tTenantCode);// 目标单据所属租户ID
        ctPushArgs.settAccountId(tAccountId);// 目标单据所属租户账套
        ctPushArgs.setSourceOperate(SourceOperateEnum.EVENT.getValue());
        // The row limit from ArApHelper.getMaxPushRows is handed to the push as the custom
        // parameter bos_max_push_rows.
        ctPushArgs.addCustomParam("bos_max_push_rows", ArApHelper.getMaxPushRows());
        //需要指定勾选行
        ctPushArgs.setHasRight(true);
        ctPushArgs.setSelectedRows(selectedRows);
        //单据conver
        CtConvertOperationResult result = CtConvertServiceHelper.ctPush(ctPushArgs);
        // A failed push always throws. The message source is chosen in order: per-bill failures
        // first (shown as the entry set string, e.g. "[1001=reason]"), then the reporter's error
        // message, then the result message, then a fixed fallback text.
        if(!result.isSuccess()){
            String errMessage = "not find error message";
            Map<Long,String> failIds = result.getReporter().getFailIds();
            if(failIds.size() > 0){
                throw new KDBizException(new ErrorCode("ctbotp",failIds.entrySet().toString()));
            }
            if(!ObjectUtils.isEmpty(result.getReporter().getErrorMsg())){
                throw new KDBizException(new ErrorCode("ctbotp",result.getReporter().getErrorMsg()));
            }
            if(!ObjectUtils.isEmpty(result.getMessage())){
                throw new KDBizException(new ErrorCode("ctbotp",result.getMessage()));
            }
            throw new KDBizException(new ErrorCode("ctbotp",errMessage));
        }
    }

    /**
     * 多租户协同唯一性校验
     */
    public static void validataCtSynUnique(DynamicObject[] datas,String entryKey){

        // A null or empty array returns without any check or lock.
        if(ObjectUtils.isEmpty(datas)){
            return;
        }
        Set<Long> srcSysLongIds = new HashSet<>(datas.length);
        Set<String> srcSysStrIds = new HashSet<>(datas.length);
        Set<Long> billPks = new HashSet<>(datas.length);

        for(DynamicObject data : datas){
            String billsrctype = data.getString("billsrctype");
            // Only bills whose billsrctype is "21" are collected; other bills are skipped but
            // still count for the entity name taken below.
            if(!"21".equals(billsrctype)){
                continue;
            }
            billPks.add(data.getLong("id"));
            DynamicObjectCollection entries = data.getDynamicObjectCollection(entryKey);
            for(DynamicObject entry : entries){
                String srcsysbillid = entry.getString("e_srcsysbillid");
                String srcsysbillentryid = entry.getString("e_srcsysbillentryid");
                // An entry of a collected bill that lacks either source-system id fails the whole
                // batch with a localized error.
                if(ObjectUtils.isEmpty(srcsysbillid) || ObjectUtils.isEmpty(srcsysbillentryid)){
                    throw new KDBizException(ResManager.loadKDString("跨租户同步生成的单据未配置“来源系统单据id”和“来源系统单据分录id”，请检查。",
                            "CtBotpHelper_1", "fi-arapcommon",new Object[0]));
                }
                srcSysStrIds.add(srcsysbillid);
                // The string id is also parsed as a long for the concurrency key, so a non-numeric
                // source-system bill id throws NumberFormatException here.
                srcSysLongIds.add(Long.parseLong(srcsysbillid));
            }
        }

        // The entity name comes from the first element, so all bills in the array are expected to
        // be of the same entity.
        String billEntity = datas[0].getDataEntityType().getName();
        // The concurrency control on the source-system bill ids, under the "synunique" key, is
        // registered inside the transaction before the existence query, so the check below runs
        // with the control already in place.
        ConcurrencyCtrlUtil.addCtrlInTX(billEntity,"synunique",srcSysLongIds,false);
        //其他单据已使用相同的来源系统单据id时视为重复
        boolean exist = QueryServiceHelper.exists(billEntity,new QFilter[]{
                new QFilter(entryKey+".e_srcsysbillid","in",srcSysStrIds),
                new QFilter("id","not in",billPks)
        });
        if(exist){
            throw new KDBizException(ResManager.loadKDString("存在重复生成的跨租户单据，请检查。",
                    "CtBotpHelper_2", "fi-arapcommon",new Object[0]));
        }
    }

    /**
     * 多租户协同更新源单id字段
     */
    public static void ctSynUpdateTarBillSrcIdField(CtSynUpdateTarBillSrcFieldParam param){
        // A null parameter or an empty entity list returns without changes.
        if(param == null || ObjectUtils.isEmpty(param.getCtDataEntityList())){
            return;
        }

        List<CtDataEntity> ctEntryList = param.getCtDataEntityList();
        Set<Long> sourcebillIdSet = new HashSet<>(ctEntryList.size());
        Set<Long> sourcebillEntryIdSet = new HashSet<>(ctEntryList.size());
        for(CtDataEntity ctDataEntity : ctEntryList){
            List<CtDataEntityField> fields = ctDataEntity.getFields();
            for(CtDataEntityField ctDataEntityField : fields){
                String name = ctDataEntityField.getName();
                // First pass: the configured target-entry key fields carry the local source bill
                // id and entry id as strings, which are parsed to longs so both can be queried in
                // one statement.
                if(param.getTarEntrySrcIdKey().equals(name)){
                    String sourcebillId =  ctDataEntityField.getValue().getValue();
                    sourcebillIdSet.add(Long.parseLong(sourcebillId));
                } else if(param.getTarEntrySrcEntryIdKey().equals(name)){
                    String sourcebillEntryId =  ctDataEntityField.getValue().getValue();
                    sourcebillEntryIdSet.add(Long.parseLong(sourcebillEntryId));
                }
            }
        }

        logger.info("ctSynUpdateTarBillSrcIdField-sourcebillIdSet:"+sourcebillIdSet+
                "sourcebillEntryIdSet:"+ sourcebillEntryIdSet);

        // If either id set is empty there is nothing to match, so no query is run.
        if(sourcebillIdSet.isEmpty() || sourcebillEntryIdSet.isEmpty()){
            return;
        }

        //查询数据库
        String srcEntityKey = param.getSrcEntityKey();
        String srcEntityEntryKey = param.getSrcEntityEntryKey();
        // Aliases flatten each result row to one source bill entry: the bill id, the entry id and
        // that entry's two source-system ids.
        String selector = "id," +srcEntityEntryKey+".id as entryid,"+
                srcEntityEntryKey +".e_srcsysbillid as srcsysbillid,"+
                srcEntityEntryKey+".e_srcsysbillentryid as srcsysbillentryid";
        // Both filters apply together, so the rows are the source entries whose bill id and entry
        // id appear among the collected values.
        DynamicObjectCollection srcBillColl = QueryServiceHelper.query(srcEntityKey,selector,new QFilter[]{
                new QFilter("id","in",sourcebillIdSet),
                new QFilter(srcEntityEntryKey+".id","in",sourcebillEntryIdSet)
        });

        if(ObjectUtils.isEmpty(srcBillColl)){
            return;
        }

        //回写数据集
        for(CtDataEntity ctDataEntity : ctEntryList){
            List<CtDataEntityField> fields = ctDataEntity.getFields();
            CtDataEntityField sourcebillIdField = null;
            CtDataEntityField sourcebillEntryIdField = null;
            for(CtDataEntityField ctDataEntityField : fields){
                String name = ctDataEntityField.getName();
                if(param.getTarEntrySrcIdKey().equals(name)){
                    sourcebillIdField =  ctDataEntityField;
                } else if(param.getTarEntrySrcEntryIdKey().equals(name)){
                    sourcebillEntryIdField =  ctDataEntityField;
                }
            }
            if(sourcebillIdField == null || sourcebillEntryIdField == null){
                continue;
            }
            String sourceBillId = sourcebillIdField.getValue().getValue();
            String sourceBillEntryId = sourcebillEntryIdField.getValue().getValue();
            for(DynamicObject srcBill : srcBillColl){
                String id = srcBill.getString("id");
                String entryid = srcBill.getString("entryid");
                // Matching compares string forms. For example, fields holding "100" and "200"
                // match the row with id 100 and entryid 200, and their values are replaced by that
                // row's srcsysbillid and srcsysbillentryid, so the entity then refers to the other
                // tenant's ids.
                if(sourceBillId.equals(id) && sourceBillEntryId.equals(entryid)){
                    String srcsysbillid = srcBill.getString("srcsysbillid");
                    String srcsysbillentryid = srcBill.getString("srcsysbillentryid");

                    // The replacement values are new objects with only the value set; they replace
                    // the whole value object of each field.
                    CtDataEntityFieldValue sourcebillIdFieldValue = new CtDataEntityFieldValue();
                    sourcebillIdFieldValue.setValue(srcsysbillid);

                    CtDataEntityFieldValue sourcebillEntryIdFieldValue = new CtDataEntityFieldValue();
                    sourcebillEntryIdFieldValue.setValue(srcsysbillentryid);

                    sourcebillIdField.setValue(sourcebillIdFieldValue);
                    sourcebillEntryIdField.setValue(sourcebillEntryIdFieldValue);
                }
            }
        }
    }

    /**
     * 多租户协同构建协同关联关系
     */
    public static void ctSynBuildBotpRelation(CtSynUpdateTarBillSrcFieldParam param){
        // Null parameter or null bill list returns without changes.
        if(param == null || param.getDatas() == null){
            return;
        }
        List<DynamicObject> datas = param.getDatas();

        // The source entry table supplies the table id written to each link row, and the target
        // entry key is used both to reach the entries and to build the link subentry key.
        TableDefine srcTableDefine = EntityMetadataCache.loadTableDefine(param.getSrcEntityKey(),
                param.getSrcEntityEntryKey());
        TableDefine tarTableDefine = EntityMetadataCache.loadTableDefine(param.getTarEntityKey(),
                param.getTarEntityEntryKey());
        Long srcTableId = srcTableDefine.getTableId();
        // The link subentry key is the target entry key plus "_lk", e.g. "entry" gives "entry_lk",
        // and its fields are then "entry_lk_stableid", "entry_lk_sbillid" and "entry_lk_sid".
        String lkEntryKey = tarTableDefine.getEntityKey() + "_lk";

        for(DynamicObject data : datas){
            //分录信息
            DynamicObjectCollection targetEntrys = data.getDynamicObjectCollection(tarTableDefine.getEntityKey());
            for(DynamicObject entry : targetEntrys){
                //已有关联行的分录不再处理
                DynamicObjectCollection linkRows = entry.getDynamicObjectCollection(lkEntryKey);
                // Entries that already have link rows are skipped, so calling this again does not
                // add duplicate links.
                if(!linkRows.isEmpty()){
                    continue;
                }
                String srcbillid = entry.getString(param.getTarEntrySrcIdKey());
                String srcbillentryid = entry.getString(param.getTarEntrySrcEntryIdKey());

                // The new row takes its type from the link collection and is added before its
                // fields are set; it records the source table id and copies the source bill and
                // entry ids from the target entry's configured fields.
                DynamicObject linkRow = new DynamicObject(linkRows.getDynamicObjectType());
                linkRows.add(linkRow);
                linkRow.set(lkEntryKey +"_stableid",srcTableId);
                linkRow.set(lkEntryKey+"_sbillid",srcbillid);
                linkRow.set(lkEntryKey+"_sid",srcbillentryid);
            }
        }
    }

    /**
     * 多租户协同溢价单操作回写源单状态
     */
    public static void ctDoPremiumOpSync(String entityKey, String operateKey, List<DynamicObject> premiumBills){

        // An empty list returns before any query or remote call.
        if(premiumBills.size() == 0){
            return;
        }

        //1、根据溢缺单源单ID查询来源系统单据id
        logger.info("ctDoPremiumOpSync start,entityKey:"+entityKey+",operateKey"+operateKey);
        // Distinct local source bill ids of the premium bills are used to look up the
        // source-system ids of those source bills.
        Set<Long> sourceBillIds = premiumBills.stream()
                .map(bill -> bill.getLong("sourcebillid"))
                .collect(Collectors.toSet());

        DynamicObjectCollection srcApbills = QueryServiceHelper.query(entityKey, "id,detailentry.e_srcsysbillid", new QFilter[]{
               new QFilter("id", "in", sourceBillIds)});

        // The query returns one row per detail entry, so a bill with several entries yields
        // several rows; the merge function keeps the later value, giving one source-system bill id
        // per local bill.
        Map<Long, Long> idToSrcSysBillIdMap = srcApbills.stream()
                .collect(Collectors.toMap(row -> row.getLong("id"), row -> row.getLong("detailentry.e_srcsysbillid"), (value1, value2) -> value2));

        //获取所有的租户
        List<TenantParam> TenantParamList = getCtsyTenantByBills(premiumBills);

        //回写源单状态
        for(TenantParam tenantParam : TenantParamList){
            List<DynamicObject> bills =  tenantParam.getBills();
            Set<Long> needCtSyncDoOpIds = new HashSet<>(bills.size());

            for(DynamicObject bill : bills){
                long sourcebillid = bill.getLong("sourcebillid");
                // The mapped source-system id is unboxed to a long, and a value of 0 means there
                // is nothing to operate on. For example, sourcebillid 5 mapped to 8801 adds 8801
                // for this tenant.
                long needDoOpId = idToSrcSysBillIdMap.get(sourcebillid);
                if(needDoOpId == 0){
                    continue;
                }
                needCtSyncDoOpIds.add(needDoOpId);
            }
            CtsyTenant tenant = tenantParam.getTenant();
            // One remote call per tenant; the overload returns at once for a tenant whose id set
            // is empty.
            ctDoPremiumOpSync(tenant, entityKey, operateKey,needCtSyncDoOpIds);
        }
    }

    /**
     * 多租户协同溢价单操作回写源单状态
     */
    public static void ctDoPremiumOpSync(CtsyTenant tenant, String entityKey, String operateKey,Set<Long> billIds){
        // An empty id set returns without a remote call.
        if(billIds.size() == 0){
            return;
        }

        logger.info("ctDoPremiumOpSync tenantCode:"+tenant.getTenantId()+",needCtSyncDoOpIds:"+billIds);
        String apiUrl = ApiUrlEnum.CTDOPREMIUMOPSYNC.getValue();
        Map<String, Object> apiParam = new HashMap<>(3);
        apiParam.put("operateKey", operateKey);
        apiParam.put("entityKey", entityKey);
        apiParam.put("ids", billIds);
        // A KDBizException from the call is rethrown with the localized collaboration-failure
        // prefix in front of its message; other exceptions propagate unchanged.
        try{
            doPostWebApi(tenant, apiUrl,apiParam);
        } catch (KDBizException e){
            String message = e.getMessage();
            throw new KDBizException(String.format(ResManager.loadKDString("“多租戶协同”调用目标单据操作失败 : %s",
                    "CtBotpHelper_3", "fi-arapcommon",new Object[0]),message));
        }
    }

    /**
     * 多租户协同操作目标单
     */
    public static void ctSyncDoOp(CtsyTenant tenant, String entityKey, String operateKey,Set<Long> billIds){
        if(billIds.size() == 0){
            return;
        }

        logger.info("ctSyncDoOp tenantCode:"+tenant.getTenantId()+",needCtSyncDoOpIds:"+billIds);
        // Same request shape as ctDoPremiumOpSync, but sent to the CTDOOPERATIONSYNC URL.
        String apiUrl = ApiUrlEnum.CTDOOPERATIONSYNC.getValue();
        Map<String, Object> apiParam = new HashMap<>(3);
        apiParam.put("operateKey", operateKey);
        apiParam.put("entityKey", entityKey);
        apiParam.put("ids", billIds);
        try{
            // On failure only the message text is rethrown, in a new KDBizException without a
            // prefix and without the original exception attached.
            doPostWebApi(tenant, apiUrl,apiParam);
        } catch (KDBizException e){
            String message = e.getMessage();
            throw new KDBizException(message);
        }
    }

    /**
     * 多租户协同数据下游租户目标单后续操作接口调用
     */
    public static void ctSyncDoApi(CtsyTenant tenant, String apiUrl,Map<String, Object> param){
        // A null or empty parameter map returns without a remote call.
        if(param == null || param.isEmpty()){
            return;
        }
        logger.info("ctSyncDoApi tenantCode:"+tenant.getTenantId()+"apiUrl:"+apiUrl+"param:"+param);
        try{
            doPostWebApi(tenant, apiUrl, param);
        } catch (KDBizException e){
            String message = e.getMessage();
            // A KDBizException is rethrown with the localized prefix for a failed target-bill API
            // call.
            throw new KDBizException(String.format(ResManager.loadKDString("跨租戶协同调用目标单据API失败 : %s","CtBotpHelper_4", "fi-arapcommon",new Object[0]),message));
        }
    }

    /**
     * 同步单据到目标租户
     */
    public static void ctSyncBill(CtsyTenant tenant, String ruleId, String entityKey,
                                  List<Object> billIds){
        // An empty id list returns without registering anything.
        if(billIds.size() == 0){
            return;
        }

        CommonParam ecParam = new CommonParam();
        ecParam.put("tenantCode", tenant.getTenantId());
        ecParam.put("accountId", tenant.getAccountId());
        ecParam.put("ruleId", ruleId);
        ecParam.put("entityKey", entityKey);
        ecParam.put("billIds", billIds);
        // Business keys take the form entity#id, e.g. "ap_finapbill#1001", and are registered
        // together with the EC parameters for the CtSyncBillECService transaction arap_ctsyncbill.
        List<Object> businessPks = new ArrayList<>(billIds.size());
        for(Object id : billIds){
            businessPks.add(entityKey+"#"+id.toString());
        }
        ECServiceHelper.beginAndRegisterWithBusInfo("arap_ctsyncbill", "",
                "fi", "ap", "CtSyncBillECService",
                ecParam, "",businessPks);
    }

    /**
     * 多租户协同将单据同步到集团中心租户
     *
     * @param ruleId 指定转换规则
     */
    public static void ctSyncToCenter(List<DynamicObject> needCtSync2Centerbills, String ruleId, String entityKey) {
        // The caller supplies the rule here; nothing is synced when there is no group tenant or
        // when the current tenant is itself the group tenant.
        CtsyTenant ctGroupsyTenant = CtBotpHelper.getCtGroupsyTenant();
        if(ctGroupsyTenant == null){
            logger.info("ctGroupsyTenant is null");
            return;
        }
        //当前租户即集团租户时不同步
        if(RequestContext.get().getTenantId().equals(ctGroupsyTenant.getTenantId())){
            logger.info("current tenant is ctGroupsyTenant");
            return;
        }

        // Bill ids are read as longs from the "id" field and handed to ctSyncBill, which returns
        // when the list is empty.
        List<Object> needCtSyncbillIds = needCtSync2Centerbills.stream()
                .map(e -> e.getLong("id")).collect(Collectors.toList());
        CtBotpHelper.ctSyncBill(ctGroupsyTenant,ruleId,entityKey,needCtSyncbillIds);
    }

    /**
     * 多租户协同将单据同步到集团中心租户
     */
    public static void ctSyncToCenter(List<DynamicObject> needCtSync2Centerbills, String entityKey) {
        // Returns when there is nothing to sync or when the issync setting is anything other than
        // exactly "true".
        if(needCtSync2Centerbills.size() == 0){
            return;
        }
        String finarsync = StdConfig.get("issync");
        if(!"true".equals(finarsync)){
            return;
        }
        CtsyTenant ctGroupsyTenant = CtBotpHelper.getCtGroupsyTenant();
        if(ctGroupsyTenant == null){
            logger.info("ctGroupsyTenant is null");
            return;
        }
        //当前租户即集团租户时不同步
        if(RequestContext.get().getTenantId().equals(ctGroupsyTenant.getTenantId())){
            logger.info("current tenant is ctGroupsyTenant");
            return;
        }

        // The rule is looked up from the current tenant's entity to the same entity in the group
        // tenant, so a missing rule throws before any EC registration.
        String ruleId = CtBotpHelper.getRuleIdByTenant(entityKey,ctGroupsyTenant.getTenantId(),
                ctGroupsyTenant.getAccountId().toString(),entityKey);
        List<Object> needCtSyncbillIds = needCtSync2Centerbills.stream()
                .map(e -> e.getLong("id")).collect(Collectors.toList());
        CtBotpHelper.ctSyncBill(ctGroupsyTenant,ruleId,entityKey,needCtSyncbillIds);
    }

    /**
     * 多租户协同将单据同步到各来源租户
     */
    public static void ctSyncToErp(List<DynamicObject> needCtSync2Erpbills, String entityKey) {
        // Bills are grouped by the tenant of their org, and each tenant gets its own rule lookup
        // and its own EC registration.
        List<TenantParam> TenantParamList = CtBotpHelper.getCtsyTenantByBills(needCtSync2Erpbills);

        for(TenantParam tenantParam : TenantParamList){
            CtsyTenant tenant = tenantParam.getTenant();
            String ruleId = CtBotpHelper.getRuleIdByTenant(entityKey,tenant.getTenantId(),
                    tenant.getAccountId().toString(),entityKey);
            // Ids are taken as raw objects from the "id" field; ctSyncBill turns them into strings
            // for the business keys.
            List<Object> needCtSyncbillIds = tenantParam.getBills().stream()
                    .map(bill -> bill.get("id")).collect(Collectors.toList());
            CtBotpHelper.ctSyncBill(tenant,ruleId,entityKey,needCtSyncbillIds);
        }
    }

    /**
     * 调用指定API处理单据反提交
     */
    public static void ctSyncUnSubmit(CtsyTenant tenant, String apiUrl, String entityKey,
                                      List<Long> billIds){
        // An empty id list returns without a call.
        if(billIds.size() == 0){
            return;
        }

        Map<String,Object> param = new HashMap<>(8);
        param.put("entityKey",entityKey);
        param.put("ids",billIds);
        // The body is built with fastjson and always sent through the plain post, whatever
        // disableWebApi holds; the response is discarded.
        String jsonParam = JSON.toJSONString(param);

        doPostApi(tenant,apiUrl,jsonParam);
    }

    /**
     * 调用下游租户API下推单据
     */
    public static Map<String,Object> ctPushBill(CtsyTenant tenant, String apiUrl, Set<Long> billIds){
        // An empty id set returns an empty map without calling the tenant.
        if(billIds.size() == 0){
            return new HashMap<>(1);
        }

        Map<String,Object> param = new HashMap<>(8);
        param.put("ids",billIds);
        String jsonParam = JSON.toJSONString(param);

        // When disableWebApi is unset the dispatcher is used, and its status is checked inside
        // doPostWebApi; otherwise the plain post's JSON string is parsed into a map.
        if(StdConfig.get("disableWebApi") == null){
            Object response = doPostWebApi(tenant, apiUrl,param);
            return  (Map<String, Object>) response;
        }

        String response = doPostApi(tenant,apiUrl,jsonParam);
        return (Map<String, Object>) SerializationUtils.fromJsonString(response, Map.class);
    }

    /**
     * 查找指定本租户到下游租户对应单据的转换规则
     * @param sourceEntityNumber
     * @param targetTenant
     * @param targetDataCenter
     * @param targetEntityNumber
     * @return
     */
    public static String getRuleIdByTenant(String sourceEntityNumber,String targetTenant,
                                           String targetDataCenter ,String targetEntityNumber){
        // The source side of the rule is always the tenant and account of the current request.
        String sourceTenant = RequestContext.get().getTenantId();
        String sourceDataCenter = RequestContext.get().getAccountId();

        List<CtConvertRuleElement> rules = CtConvertRuleCache.loadRules(sourceTenant, sourceDataCenter,
                sourceEntityNumber,targetTenant,targetDataCenter,targetEntityNumber);
        // No matching rule raises a localized error naming both tenants; otherwise the id of the
        // first cached rule is returned.
        if(ObjectUtils.isEmpty(rules)){
            throw new KDBizException(String.format(ResManager.loadKDString("源租户：%1s，目标租户：%2s，未找到对应的转换规则。",
                    "CtBotpHelper_5", "fi-arapcommon",new Object[0]),
                    sourceTenant,targetTenant));
        }
        return rules.get(0).getId();
    }

    /**
     * 生成跳转合并空间下单据的url
     * @return
     */
    public static String buildUrl(String sTenantCode,String sAccountId,
                                  String billFormId,Long billId,String accountId) {
        // The base URL comes from the stored tenant record, and the lookup-tracker form id plus
        // the bill form, bill id and account id are appended as query parameters with no URL
        // encoding.
        DynamicObject tenant = CtBotpTenantUtils.getTenantInfoById(sTenantCode, sAccountId);
        String url = CtBotpApiUtils.getUrl(tenant);
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(url);
        urlBuilder.append("?formId=");
        urlBuilder.append("bos_ctbotp_lookuptracker");
        urlBuilder.append("&billFormId=");
        urlBuilder.append(billFormId);
        urlBuilder.append("&billId=");
        urlBuilder.append(billId);
        urlBuilder.append("&accountId=");
        urlBuilder.append(accountId);
        return urlBuilder.toString();
    }

    /**
     * 单据关联关系入库
     */
    public static void addCtBillLinks(CtAddLinkArgs ctAddLinkArgs){
        CtBillLkServiceHelper.addCtBillLinks(ctAddLinkArgs);
    }

    /**
     * 获取TableDefine
     * @param entityKey
     * @return
     */
    public static TableDefine getCtTableDefine(String entityKey){
        // A new tracker service is created on each call and its table definition for the entity is
        // returned.
        CtBFTrackerDbService ctBFTrackerDbService = new CtBFTrackerDbService();
        return ctBFTrackerDbService.loadTableDefine(entityKey);
    }

    /**
     * 判断当前结算单是否为确认类型的核销，即认领单
     * @param settleRecord
     * @return 结果
     */
    public static boolean isClaim(DynamicObject settleRecord) {
        boolean isClaim = false;
        String settlerelation = settleRecord.getString("settlerelation");//业务关系，预收结算收款单："recsettle"
        String autoSettleType = settleRecord.getString("autosettletype");//自动核销类别，认领："2"
        //核销关联类型为预收结算收款单且自动核销类别为认领类型的即是认领核销类别
        if ("recsettle".equals(settlerelation) && "2".equals(autoSettleType)) {
            isClaim = true;
            String mainBillno = settleRecord.getString("billno");
            DynamicObjectCollection entries = settleRecord.getDynamicObjectCollection("entry");
            Iterator<DynamicObject> iterator = entries.iterator();
            String e_corebillno;
            // The do-while returns true once every entry's core bill number has equalled the
            // header bill number, which includes a record with no entries. For example, header
            // "HX001" with entries "HX001" and "HX002" leaves the loop on the second entry and
            // ends as false.
            do {
                if (!iterator.hasNext()) {
                    return isClaim;
                }
                DynamicObject entry = iterator.next();
                e_corebillno = entry.getString("e_corebillno");//核心单据编号
            } while (mainBillno.equals(e_corebillno));//核销单头单据编号等于分录核心单据编号时为核销类型，即认领类型

            //有分录核心单据编号与单头单据编号不同，不是认领单
            isClaim = false;
        }
        return isClaim;
    }

    /**
     * 源单单据为核销单的情况，根据源单单号查询对应的核销单单号发生变化。
     * 目标单核销单除上述原因出错外，不反写源单单号，因此统一查询目标单的数据，按最新单号进行处理。
     * 仅处理非从数据库加载的单据。
     * @param dataEntities 核销单
     * @param busBillEntity  ap_busbill或ar_busbill
     * @param finBillEntity ap_finapbill或ar_finarbill
     */
    public static void processWoffBillNo(DynamicObject[] dataEntities, String busBillEntity,String finBillEntity){

        // This map is shared by both branches below, so the second branch's link call also
        // receives pairs already added by the first branch.
        Map<Long,Long> billIdToSrcTenantBillIdMap = new HashMap<>(dataEntities.length);

        // Renumbering only runs when collaboration is on and the current tenant is the group
        // tenant.
        if(!CtBotpHelper.isCt()){
            return;
        }
        if(!CtBotpHelper.isGroupTenant()){
            return;
        }
        //仅在保存时才修改，否则认领的核销单单号会一直不变
        boolean isFromDataBase  = dataEntities[0].getDataEntityState().getFromDatabase();
        if(isFromDataBase){
            return;
        }

        //参数控制是否启用
        if("false".equals(StdConfig.get("processWoffBillNo"))){
            return;
        }
        //分成两种情况：有源单结算单id的按源单结算单id+源单单号查询；否则按源单单号查询
        List<DynamicObject> finWoffBillList = new ArrayList<>(dataEntities.length);//根据结算单查询
        List<DynamicObject> woffBillList = new ArrayList<>(dataEntities.length);//根据源单单号分录id查询
        for (DynamicObject dataEntity : dataEntities) {
            boolean isadjust = dataEntity.getBoolean("isadjust");//是否调整
            boolean writeoffbusiness = dataEntity.getBoolean("writeoffbusiness");
            long srcfinbillid = dataEntity.getLong("srcfinbillid");//源单结算单id注意不是结算单id
            //如果是结算单的核销单按源单id+源单单号查询，否则按源单单号查询
            if(isadjust &&  !writeoffbusiness ){//核销单
                if(srcfinbillid != 0){//认领或反结算
                    finWoffBillList.add(dataEntity);
                }else{//一般按源单单号查询
                    woffBillList.add(dataEntity);
                }
            }//其他类型不做特殊处理
        }

        //结算单结算单处理：
        if(!ObjectUtils.isEmpty(finWoffBillList)){
            logger.info("processWoffBillNo-finWoffBillList:"+finWoffBillList.size());

            Set<Long> srcfinbillidSet = finWoffBillList.stream().map(woffBill -> woffBill.getLong("srcfinbillid")).collect(Collectors.toSet());
            // The settlement bill's entry key is "detailentry" for ap_finapbill and "entry"
            // otherwise.
            String entryKey = "ap_finapbill".equals(finBillEntity) ? "detailentry" : "entry";
            String selector = "id," + entryKey + ".e_srcsysbillid as e_srcsysbillid";
            // Looks up the local settlement bills named by srcfinbillid that have billsrctype
            // "21", reading each entry's source-system bill id.
            DataSet finBillDS = QueryServiceHelper.queryDataSet("queryBySrcfinbillid", finBillEntity, selector, new QFilter[]{
                    new QFilter("id", "in", srcfinbillidSet),
                    new QFilter("billsrctype", "=", "21")
            }, "", -1);
            //保存跨租户源单结算单id和本租户结算单id的映射
            Map<Long,Long> finBillIdMap = new HashMap<>(finWoffBillList.size());
            for(Row row : finBillDS){
                // The map runs from the other tenant's settlement bill id to the local one;
                // entries of one bill give the same key, so the last row wins, and a non-numeric
                // value throws NumberFormatException.
                finBillIdMap.put(Long.parseLong(row.getString("e_srcsysbillid")),row.getLong("id"));
            }
            logger.info("processWoffBillNo-finBillIdMap:"+finBillIdMap);
            // Returning here ends the whole method, so the source-bill-number branch below is
            // skipped as well.
            if(finBillIdMap.isEmpty()){//查不到对应的结算单，不更新单号
                return ;
            }

            //查询需要的信息
            Set<String> sourcebillnoSet = finWoffBillList.stream().map(woffBill -> woffBill.getString("sourcebillno")).collect(Collectors.toSet());
            Set<Long> srcsysFinbillidSet = finBillIdMap.keySet();
            Map<String,Object> param = new HashMap<>(2);
            param.put("busBillEntity",busBillEntity);
            param.put("sourcebillnoSet",sourcebillnoSet);
            // The remote side receives the business bill entity, the source bill numbers, and the
            // other tenant's settlement ids taken from the map keys.
            param.put("srcsysFinbillidSet",srcsysFinbillidSet);


            logger.info("processWoffBillNo-param:"+param);
            //取第一张单据的组织对应的租户
            CtsyTenant ctsyTenant = CtBotpHelper.getCtsyTenant(finWoffBillList.get(0).getLong("org.id"));
            Map<String,Object> apiResult = (Map<String,Object>)CtBotpHelper.doPostWebApi(ctsyTenant,ApiUrlEnum.QUERYWOFFBILL.getValue(),param);
            logger.info("processWoffBillNo-apiResult:"+apiResult);
            Object data = apiResult.get("data");
            logger.info("processWoffBillNo-data:"+data);
            // Each result map is read below by the keys sourcebillno, srcfinbillid, billno and id,
            // all as strings.
            List<Map<String,String>> resultList = (List<Map<String,String>>)data;

            if(!ObjectUtils.isEmpty(resultList)){
                for(DynamicObject woffBill : finWoffBillList){//循环匹配，不可避免
                    String sourcebillno = woffBill.getString("sourcebillno");
                    long srcfinbillid = woffBill.getLong("srcfinbillid");
                    for (Map<String, String> resultMap : resultList) {
                        String ctSourcebillno = resultMap.get("sourcebillno");
                        long ctSrcfinbillid = Long.parseLong(resultMap.get("srcfinbillid"));//跨租户的源单结算单id
                        //转换成本租户结算单id，源单结算单id关联的单据实质是一样的
                        ctSrcfinbillid = finBillIdMap.get(ctSrcfinbillid);
                        if (!sourcebillno.equals(ctSourcebillno) || srcfinbillid != ctSrcfinbillid) {
                            continue;
                        }
                        // The first matching result sets the bill number and records local bill id
                        // to remote bill id; the break stops further matching for this bill.
                        woffBill.set("billno", resultMap.get("billno"));
                        //核销单关联关系
                        billIdToSrcTenantBillIdMap.put(woffBill.getLong("id"), Long.valueOf(resultMap.get("id")));

                        break;
                    }
                }
            }

            CtsyTenant ctGroupsyTenant = CtBotpHelper.getCtGroupsyTenant();
            if(ctGroupsyTenant == null){
                // Without a group tenant this returns from the method, which also skips the
                // source-bill-number branch.
                return;
            }
            // Links run from the resolved source tenant to the group tenant, with busBillEntity on
            // both sides.
            CtBotpHelper.buildCtBotpRelation(ctsyTenant,ctGroupsyTenant,busBillEntity,billIdToSrcTenantBillIdMap);

        }

        //跨租户同步的来的核销单处理
        if(!ObjectUtils.isEmpty(woffBillList)){

            logger.info("processWoffBillNo-woffBillList:"+woffBillList.size());
            Set<Long> sourcebillIdSet = new HashSet<>(woffBillList.size());
            Set<String> sourcebillnoSet = woffBillList.stream().map(woffBill -> woffBill.getString("sourcebillno"))
                    .collect(Collectors.toSet());
            // Local business bills with billsrctype "21" whose bill number is among the source
            // bill numbers supply both the local bill ids and the entry-id translation below.
            DataSet busBillDS = QueryServiceHelper.queryDataSet("queryBySrcbillNoSet",busBillEntity, "id,entry.id,entry.e_srcsysbillentryid", new QFilter[]{
                    new QFilter("billno", "in", sourcebillnoSet),
                    new QFilter("billsrctype", "=", "21")
            }, "", -1);
            Map<Long,Long> busBillEntryIdMap = new HashMap<>(woffBillList.size());
            for(Row row : busBillDS){
                // Maps the other tenant's entry id (e_srcsysbillentryid) to the local entry id; a
                // non-numeric value throws NumberFormatException.
                busBillEntryIdMap.put(Long.parseLong(row.getString("entry.e_srcsysbillentryid")),row.getLong("entry.id"));
                sourcebillIdSet.add(row.getLong("id"));
            }
            logger.info("processWoffBillNo-busBillEntryIdMap:"+busBillEntryIdMap);
            // Returning here ends the method, because this is the last branch.
            if(busBillEntryIdMap.isEmpty()){//查不到对应的上游单据，不更新单号
                return ;
            }
            //本租户已有的核销单单号，用于排除旧的核销单
            Set<String> woffBillNoSet = new HashSet<>(woffBillList.size());
            // Bill numbers already present locally for those source bills are gathered, so that
            // remote results carrying one of them can be skipped.
            DataSet woffBillDS = QueryServiceHelper.queryDataSet("queryWoffBillBySrcbillid",busBillEntity, "billno", new QFilter[]{
                    new QFilter("entry.e_srcbillid", "in", sourcebillIdSet)
            }, "", -1);
            for(Row row : woffBillDS){
                woffBillNoSet.add(row.getString("billno"));
            }


            Map<String,Object> param = new HashMap<>(2);
            param.put("busBillEntity",busBillEntity);
            param.put("sourcebillnoSet",sourcebillnoSet);
            // In this branch the settlement id set is sent empty, and matching relies on source
            // bill numbers and entry ids.
            param.put("srcsysFinbillidSet",new HashSet<>());

            logger.info("processWoffBillNo-param:"+param);
            CtsyTenant ctsyTenant = CtBotpHelper.getCtsyTenant(woffBillList.get(0).getLong("org.id"));
            Map<String,Object> apiResult = (Map<String,Object>)CtBotpHelper.doPostWebApi(ctsyTenant,ApiUrlEnum.QUERYWOFFBILL.getValue(),param);
            logger.info("processWoffBillNo-apiResult:"+apiResult);
            Object data = apiResult.get("data");
            logger.info("processWoffBillNo-data:"+data);
            List<Map<String,String>> resultList = (List<Map<String,String>>)data;
            if(!ObjectUtils.isEmpty(resultList)){
                for(DynamicObject woffBill : woffBillList){//循环匹配，不可避免
                    String sourcebillno = woffBill.getString("sourcebillno");
                    DynamicObjectCollection woffEntrys = woffBill.getDynamicObjectCollection("entry");
                    for(DynamicObject woffEntry : woffEntrys) {
                        long e_srcentryid = woffEntry.getLong("e_srcentryid");
                        for (Map<String, String> resultMap : resultList) {
                            String ctSourcebillno = resultMap.get("sourcebillno");
                            long ctSrcEntryid = Long.parseLong(resultMap.get("e_srcentryid"));
                            String ctBillNo = resultMap.get("billno");
                            //存在旧的核销单没被更新的情况，需要移除
                            if(woffBillNoSet.size() > 0 && woffBillNoSet.contains(ctBillNo)){
                                logger.info("processWoffBillNo-apiResult-remove billno:"+ctBillNo);
                                continue;
                            }
                            // A result matches when its source bill number equals the bill's and
                            // its entry id, translated locally, equals this write-off entry's
                            // e_srcentryid. For example, remote entry 9001 mapped to 3001 matches
                            // an entry with e_srcentryid 3001.
                            if (!sourcebillno.equals(ctSourcebillno) || !Long.valueOf(e_srcentryid).equals(busBillEntryIdMap.get(ctSrcEntryid))) {
                                continue;
                            }
                            woffBill.set("billno", ctBillNo);
                            //核销单关联关系
                            billIdToSrcTenantBillIdMap.put(woffBill.getLong("id"), Long.valueOf(resultMap.get("id")));
                            // The break leaves only the result loop; later entries of the same
                            // bill can match again and overwrite the bill number and the mapping,
                            // so the last matching entry wins.
                            break;
                        }
                    }
                }
            }
            // Without a group tenant no links are written, but bill numbers set above stay on the
            // bills.
            CtsyTenant ctGroupsyTenant = CtBotpHelper.getCtGroupsyTenant();
            if(ctGroupsyTenant == null){
                return;
            }
            CtBotpHelper.buildCtBotpRelation(ctsyTenant,ctGroupsyTenant,busBillEntity,billIdToSrcTenantBillIdMap);
        }

    }

    /**
     * 处理组织和核算组织的操作人编码问题
     * @param ctDataEntities  CtDataEntity 对象集合
     */
    public static void processOperator(List<CtDataEntity> ctDataEntities) {
        //没有要转换的实体对象 或者参数配置为false则不进行处理
        if (ObjectUtils.isEmpty(ctDataEntities) || "false".equals(StdConfig.get("processOperator"))) {
            return;
        }
        Map<String, Object> operatorMap = new HashMap<>(4);
        for (CtDataEntity ctDataEntity : ctDataEntities) {
            List<CtDataEntityField> fields = ctDataEntity.getFields();
            // The operator and operator-group fields are found by base-data entity number, and the
            // first match is used; entities lacking either field are left unchanged.
            CtDataEntityField operatorField = getBaseDataField("bd_operator", fields);
            CtDataEntityField operatorGroupField = getBaseDataField("bd_operatorgroup", fields);
            if (operatorField == null || operatorGroupField == null) {
                continue;
            }
            String operatorNumber = getBaseDataFieldNumber(operatorField);
            String operatorGroupNumber = getBaseDataFieldNumber(operatorGroupField);
            String mapKey = operatorNumber + operatorGroupNumber;
            logger.info("processOperator-mapKey:" + mapKey);
            // Both numbers must be non-empty, because the operator is looked up by the pair of
            // operator number and group number.
            if (!StringUtils.isNotEmpty(operatorNumber) || !StringUtils.isNotEmpty(operatorGroupNumber)) {
                continue;
            }
            Object operatorPK = operatorMap.get(mapKey);
            if (operatorPK == null) {
                // The operator is loaded from cache by operatornumber plus opergrpnumber; when
                // none is found the field keeps its current id.
                DynamicObject operator = BusinessDataServiceHelper.loadSingleFromCache("bd_operator", "id",
                        new QFilter[]{new QFilter("operatornumber", "=", operatorNumber), new QFilter("opergrpnumber", "=", operatorGroupNumber)});
                if(operator != null){
                    operatorPK = operator.getPkValue();
                }
            }
            // A non-empty number guarantees a non-null value and base-data value here, because
            // getBaseDataFieldNumber returns null otherwise; only the id is replaced, the number
            // is left as it is.
            CtDataBaseDataValue operatorBaseDataValue = operatorField.getValue().getBaseDataValue();
            if(operatorPK != null){
                logger.info("processOperator-operatorPK:" + operatorPK);
                operatorBaseDataValue.setId(operatorPK.toString());
            }

        }
    }

    /**
     * 目标单操作后回写源单协同状态
     */
    public static void updateCoopstatus(AfterTargetBillOperationEventArgs args){
        // Every Exception is logged and swallowed, so a failure here never reaches the caller's
        // target-bill operation.
        try{
            logger.info("updateCoopstatus-begin");
            //保存/提交/审核成功的目标单id集合
            Set<Long> successTarBillIds = new HashSet<>(4);

            Set<Long> saveSuccessIds = args.getSaveSuccessIds();
            logger.info("updateCoopstatus-saveSuccessIds:"+saveSuccessIds);
            Set<Long> submitSuccessIds = args.getSubmitSuccessIds();
            logger.info("updateCoopstatus-submitSuccessIds:"+submitSuccessIds);
            Set<Long> auditSuccessIds = args.getAuditSuccessIds();
            logger.info("updateCoopstatus-auditSuccessIds:"+auditSuccessIds);

            // Ids that succeeded at any stage are unioned, then every failed id is removed. For
            // example, saved {1,2}, audited {1} and failed {2} leave success {1} and failure {2}.
            successTarBillIds.addAll(saveSuccessIds);
            successTarBillIds.addAll(submitSuccessIds);
            successTarBillIds.addAll(auditSuccessIds);
            logger.info("updateCoopstatus-successTarBillIds:"+successTarBillIds);
            //失败
            Map<Long,String> failIdsMap = args.getFailIds();
            logger.info("updateCoopstatus-failIdsMap:"+failIdsMap);
            Set<Long> failTarIds = failIdsMap.keySet();
            //获取纯粹的成功单据id集合
            successTarBillIds.removeAll(failTarIds);

            //回写目标单成功状态给上游单据,回写失败状态给上游单据
            List<CtBillLk> ctBillLks = args.getCtBillLks();
            for(CtBillLk ctBillLk : ctBillLks){
                logger.info("updateCoopstatus-ctBillLk:"+ctBillLk.getTBillId()+"-"+ctBillLk.getSBillId());
            }
            //源单id -> 协同状态
            Map<Long, String> updateParam = new HashMap<>(4);
            for(long successTarBillId : successTarBillIds){
                //根据目标单id获取源单id
                Optional<CtBillLk> ctBillLkOp =  ctBillLks.stream().filter(ctBillLk -> ctBillLk.getTBillId() == successTarBillId).findFirst();
                logger.info("ctBillLkOp.isPresent()-success"+ctBillLkOp.isPresent());
                if(ctBillLkOp.isPresent()){
                    CtBillLk ctBillLk = ctBillLkOp.get();
                    long sBillId = ctBillLk.getSBillId();
                    updateParam.put(sBillId, CoopStatusEnum.SUCCESS.getValue());
                }
            }

            // Failures are applied after successes, so when two targets share a source bill and
            // one fails, FAIL overwrites SUCCESS for that source.
            for(long failTarId : failTarIds){
                //根据目标单id获取源单id
                Optional<CtBillLk> ctBillLkOp =  ctBillLks.stream().filter(ctBillLk -> ctBillLk.getTBillId() == failTarId).findFirst();
                logger.info("ctBillLkOp.isPresent()-fail"+ctBillLkOp.isPresent());
                if(ctBillLkOp.isPresent()){
                    CtBillLk ctBillLk = ctBillLkOp.get();
                    long sBillId = ctBillLk.getSBillId();
                    updateParam.put(sBillId, CoopStatusEnum.FAIL.getValue());
                }
            }

            //通过API通知源单租户更新协同状态
            if(!ObjectUtils.isEmpty(updateParam)){

                // Tenant, account and entity come from the first link, so all links are taken to
                // share one source tenant; the account id is parsed as a long.
                String sTenantCod = ctBillLks.get(0).getsTenantCode();
                String sAccountId = ctBillLks.get(0).getsAccountId();
                String sEntityKey = ctBillLks.get(0).getsEntityKey();

                CtsyTenant tenant = new CtsyTenant();
                tenant.setTenantId(sTenantCod);
                tenant.setAccountId(Long.parseLong(sAccountId));

                Map<String,Object> param = new HashMap<>(8);
                param.put("billEntity",sEntityKey);
                param.put("updateParam",updateParam);

                logger.info("updateCoopStatus param is "+param);
                // The source tenant receives the source entity and the map from source bill id to
                // collaboration status.
                doPostWebApi(tenant, ApiUrlEnum.UPDATECOOPSTATUS.getValue(),param);
            }
        } catch (Exception e){
            logger.info("updateCoopstatus-Exception");
            logger.error(e);
        }
    }

    /**
     * Returns the first field whose base-data number equals the given entity, or null when none
     * does.
     */
    private static CtDataEntityField getBaseDataField(String baseDataEntity, List<CtDataEntityField> fields) {
        CtDataEntityField baseDataField = null;
        for(CtDataEntityField field : fields) {
            if (baseDataEntity.equals(field.getBaseDataNumber())) {
                baseDataField = field;
                break;
            }
        }
        return baseDataField;
    }

    /**
     * Returns null when the field has no value or no base-data value, so callers can treat a
     * missing value like an empty number.
     */
    private static String getBaseDataFieldNumber(CtDataEntityField field){
        String baseDataFieldNumber = null;
        CtDataEntityFieldValue value = field.getValue();
        if(value != null){
            CtDataBaseDataValue baseDataValue = value.getBaseDataValue();
            if(baseDataValue != null){
                baseDataFieldNumber = baseDataValue.getNumber();
            }
        }
        return baseDataFieldNumber;
    }

    /**
     * 头前续后模式，根据源单类型查看对应是否必填
     */
    public static void validSrcFileds(DynamicObject entity){
        String entityName = entity.getDataEntityType().getName();
        // The bill model supplies the entity-specific keys for the header source type, the entry
        // and the source id fields.
        BillModel dataModel = BillModelFactory.getModel(entityName);
        String srcType = entity.getString(dataModel.HEAD_SOURCEBILLTYPE);

        DynamicObjectCollection entrys = entity.getDynamicObjectCollection(dataModel.ENTRY);
        for(DynamicObject entry : entrys){
            String srcSysBillId = entry.getString("e_srcsysbillid");
            String srcSysBillEntryId = entry.getString("e_srcsysbillentryid");
            // Only an empty string counts as missing for the two source-system ids; either one
            // missing fails the whole entity.
            if("".equals(srcSysBillId) || "".equals(srcSysBillEntryId)){
                throw new KDBizException(ResManager.loadKDString("请前往“多租户协同>数据协同规则”，检查“来源系统单据id”、“来源系统单据id”字段映射。",
                        "CtBotpHelper_6", "fi-arapcommon",new Object[0]));
            }
            String srcBillId = entry.getString(dataModel.E_SOURCEBILLID);
            String srcBillEntryId = entry.getString(dataModel.E_SOURCEBILLENTRYID);

            // By default source ids are required whenever a source type is set; for three entities
            // they are required only for one fixed source type, e.g. ap_finapbill requires them
            // only when the source type is ap_busbill.
            boolean hasSrcBill = srcType != null && !"".equals(srcType);
            if("ap_finapbill".equals(entityName)){
                hasSrcBill = "ap_busbill".equals(srcType);
            } else if("ap_payapply".equals(entityName)){
                hasSrcBill = "ap_finapbill".equals(srcType);
            } else if("ar_finarbill".equals(entityName)){
                hasSrcBill = "ar_busbill".equals(srcType);
            }
            if(hasSrcBill){
                // Both an empty string and "0" count as a missing source bill or entry id.
                if("".equals(srcBillId) || "".equals(srcBillEntryId) || "0".equals(srcBillId)
                || "0".equals(srcBillEntryId)){
                    throw new KDBizException(ResManager.loadKDString("请前往“多租户协同>数据协同规则”，检查“源单id”，“源单分录id”字段映射。",
                            "CtBotpHelper_7", "fi-arapcommon",new Object[0]));
                }
            }
        }
    }

    /**
     * 集团租户下删除集团组织下发票序列号信息
     * @param serialNos
     */
    public static void delInvEntryBySerialNos(List<String> serialNos){
        // Runs only when collaboration is on, the current tenant is not the group tenant, the list
        // is non-empty and CtDelEntryBySerialNos is not exactly "false".
        if(!CtBotpHelper.isCt()){
            //未开启多租户协同功能
            return;
        }
        if(CtBotpHelper.isGroupTenant()){
            //集团租户无需处理
            return;
        }
        if(serialNos.size() <= 0){
            return;
        }
        //参数控制是否启用
        if("false".equals(StdConfig.get("CtDelEntryBySerialNos"))){
            return;
        }

        Map<String,Object> param = new HashMap<>(8);
        param.put("serialNos",serialNos);
        logger.info(" request delBySerialNos param is "+param);
        // Past those checks a group tenant is required, and its absence raises a localized error
        // instead of returning quietly.
        CtsyTenant ctGroupsyTenant = CtBotpHelper.getCtGroupsyTenant();
        if(ctGroupsyTenant == null){
            throw new KDBizException(ResManager.loadKDString("获取集团租户信息失败，请检查。",
                    "CtBotpHelper_8", "fi-arapcommon",new Object[0]));
        }
        CtBotpHelper.doPostWebApi(ctGroupsyTenant,
                ApiUrlEnum.DELINVBYSERIALNOS.getValue(),param);
    }

    /**
     * 构建单据之间的关联关系
     * @param billIdToSrcTenantBillIdMap
     */
    public static void buildCtBotpRelation(CtsyTenant sTenant,CtsyTenant tTenant,String billEntity,
                                     Map<Long,Long> billIdToSrcTenantBillIdMap){
        logger.info("buildCtBotpRelation billIdToSrcTenantBillIdMap :"+ billIdToSrcTenantBillIdMap);
        // One table definition serves both sides, because source and target use the same entity in
        // the same format.
        TableDefine tableDefine = getCtTableDefine(billEntity);
        CtAddLinkArgs ctAddLinkArgs = new CtAddLinkArgs();
        ctAddLinkArgs.setsAccountId(String.valueOf(sTenant.getAccountId()));
        ctAddLinkArgs.setsEntityKey(billEntity);
        ctAddLinkArgs.setsTenantCode(sTenant.getTenantId());
        ctAddLinkArgs.setsTableId(tableDefine.getTableId());

        ctAddLinkArgs.settAccountId(String.valueOf(tTenant.getAccountId()));
        ctAddLinkArgs.settEntityKey(billEntity);
        ctAddLinkArgs.settTableId(tableDefine.getTableId());
        ctAddLinkArgs.settTenantCode(tTenant.getTenantId());

        List<CtLinkItem> ctLinkItems =  new ArrayList<>(10);
        // Each map key is the local target bill id and each value the remote source bill id; both
        // the bill and row ids are set to the bill id. For example, {501=9001} gives a link from
        // source 9001 to target 501.
        for(Map.Entry<Long,Long> row : billIdToSrcTenantBillIdMap.entrySet()) {
            Long tbillId = row.getKey();
            Long sbillId = row.getValue();
            CtLinkItem ctLinkItem = new CtLinkItem();
            ctLinkItem.setsLkEntityKey(billEntity);
            ctLinkItem.setsBillId(sbillId);
            ctLinkItem.setsId(sbillId);
            ctLinkItem.setsLkTableId(tableDefine.getTableId());

            ctLinkItem.settLkEntityKey(billEntity);
            ctLinkItem.settBillId(tbillId);
            ctLinkItem.settId(tbillId);
            ctLinkItem.settLkTableId(tableDefine.getTableId());
            ctLinkItems.add(ctLinkItem);
        }
        // Links are stored only when at least one pair exists; an empty map writes nothing.
        if(ctLinkItems.size() > 0){
            ctAddLinkArgs.setCtLinkItems(ctLinkItems);
            CtBotpHelper.addCtBillLinks(ctAddLinkArgs);
        }
    }

}
