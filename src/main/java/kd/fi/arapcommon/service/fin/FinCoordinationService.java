/*
 * Decides which financial receivable or payable bills should trigger cross-organization
 * coordination, then starts coordination for them. Both entry points pass bills to getCanPushPks.
 * It keeps a bill only when its partner is an internal customer or supplier, its source is not the
 * opposite-side financial bill, and its org has the coordination parameter on. The bill must also
 * pass the business-partner and initialization check in isPush and match the org's runtime
 * condition in executeCondition. coordination runs the recpaycoordination operation through a
 * thread pool and logs failures. kdtxCoordination pre-filters the bills, checks that the
 * conversion rule is enabled, then registers the selected ids with ECServiceHelper under
 * CoordAndPrepaidECService. The isAr flag set in the constructor picks the receivable or payable
 * side throughout.
 */
package kd.fi.arapcommon.service.fin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.ConvertRuleCache;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.fi.arapcommon.consts.BillTypeConsts;
import kd.fi.arapcommon.enums.BillSrcTypeEnum;
import kd.fi.arapcommon.helper.ArApHelper;
import kd.fi.arapcommon.helper.BizPartnerHelper;
import kd.fi.arapcommon.helper.InitHelper;
import kd.fi.arapcommon.helper.OperationHelper;
import kd.fi.arapcommon.kdtx.ec.ECServiceHelper;
import kd.fi.arapcommon.util.EmptyUtils;

import org.apache.commons.lang.StringUtils;

/**
 * @action 财务账单协同
 */

public class FinCoordinationService {
    private static final Log logger = LogFactory.getLog(FinCoordinationService.class);

    /**
     * true调用应收协同 false调用应付协同
     */
    private boolean isAr = false;

    public FinCoordinationService(boolean isAr) {

        this.isAr = isAr;
    }

    /**
     * @action 过滤满足条件的数据集合调用协同
     */
    public void coordination(DynamicObject[] finBills) {

        // A fresh set receives the selected bill numbers, which this method does not read.
        List<Long> finPks = getCanPushPks(finBills, new HashSet<>(8));

        logger.info("FinCoordinationService:coordination finPks : " + finPks);

        if (!finPks.isEmpty()) {
            // The target entity follows isAr and is captured by the Runnable together with finPks.
            String entityKey = isAr ? "ar_finarbill" : "ap_finapbill";
            try {
                // The operation runs with the current request context, and its success flag is
                // logged before assertResult is given the result.
                ThreadPools.executeOnceIncludeRequestContext("push.coordintion", new Runnable() {
                    public void run() {
                        logger.info("FinCoordinationService:coordination begin executeOnceIncludeRequestContext");
                        OperationResult opResult = OperationServiceHelper.executeOperate("recpaycoordination", entityKey,
                                finPks.toArray(), OperateOption.create());
                        logger.info("FinCoordinationService:coordination end executeOnceIncludeRequestContext : " + opResult.isSuccess());
                        OperationHelper.assertResult(opResult);
                    }
                });

            } catch (Exception e) {
                // An exception thrown out of executeOnceIncludeRequestContext is not rethrown. It
                // is written to the application log with operation name audit and the exception
                // message, so the caller continues.
                AppLogInfo log = new AppLogInfo();
                log.setBizAppID(isAr ? "/BBRH+122=39" : "+HKZHSKFXOX");
                log.setBizObjID(entityKey);
                log.setOpName("audit");
                log.setOpDescription("coordintion:" + e.getMessage());
                LogServiceHelper.addLog(log);
            }
        }
    }

    /**
     * @action 过滤满足条件的数据集合 调用协同（事务处理）
     */
    public void kdtxCoordination(DynamicObject[] finBills) {
        String entityKey = "ar_finarbill";
        Set<DynamicObject> bills;
        // Before any query, bills are excluded when they come from a coordination adjustment, are
        // premium bills or have a user as partner. On the payable side, bills of type
        // ApFin_product_BT_S are excluded as well.
        if (!isAr) {
            entityKey = "ap_finapbill";
            bills = Arrays.stream(finBills).filter(t -> (!t.getBoolean("ispremium")
                    && !"ApFin_product_BT_S".equals(t.getString("billtypeid.number"))
                    && !BillSrcTypeEnum.COORDINATEADJUST.getValue().equals(t.getString(BILL_SRC_TYPE))
                    && !"bos_user".equals(t.getString("asstacttype")))).collect(Collectors.toSet());
        } else {
            bills = Arrays.stream(finBills).filter(t -> (!"bos_user".equals(t.getString("asstacttype")) && !t.getBoolean("ispremium")
                    && !BillSrcTypeEnum.COORDINATEADJUST.getValue().equals(t.getString(BILL_SRC_TYPE)))).collect(Collectors.toSet());
        }
        if (!bills.isEmpty()) {
            // getCanPushPks fills this set with the numbers of the selected bills; they are used
            // only in the error message.
            Set<String> finBillnos = new HashSet<>(8);
            List<Long> coordFinPks = getCanPushPks(bills.toArray(new DynamicObject[0]), finBillnos);
            if (coordFinPks.size() > 0) {
                String billnos = StringUtils.join(finBillnos.toArray(), ",");
                // Each side loads its own fixed conversion rule. If that rule is not enabled while
                // at least one bill qualifies, a KDBizException naming the qualifying bill numbers
                // is thrown before anything is registered.
                String ruleId = isAr ? "595323465825798144" : "570132152377676800";
                ConvertRuleElement convertRuleElement = ConvertRuleCache.loadRule(ruleId);
                if (!convertRuleElement.isNormual()) {
                    if (isAr) {
                        // The receivable message is thrown here, so the payable message below is
                        // reached only when isAr is false.
                        throw new KDBizException(ResManager
                                        .loadKDString("“%s”：单据符合协同生成财务应付单的条件，但由于转换规则禁用，审核后将无法协同。\n " +
                                                "若需继续协同生成，请前往“开发服务云>单据转换开发>转换规则”启用财务应收单关联生成财务应付单的转换规则；若无需协同生成，" +
                                                "请前往“公共设置>参数配置>系统参数>应用>应收”关闭参数“跨组织应收应付协同生成”。",
                                        "FinCoordinationService_0", "fi-arapcommon", new Object[]{billnos}));
                    }
                    throw new KDBizException(ResManager
                            .loadKDString("“%s”：单据符合协同生成财务应收单的条件，但由于转换规则禁用，审核后将无法协同。\n "
                                      + "若需继续协同生成，请前往“开发服务云>单据转换开发>转换规则”启用财务应付单关联生成财务应收单的转换规则；若无需协同生成，" +
                                            "请前往“公共设置>参数配置>系统参数>应用>应付”关闭参数“跨组织应收应付协同生成”。",
                                    "FinCoordinationService_1", "fi-arapcommon", new Object[]{billnos}));
                }
            }
            logger.info("FinCoordinationService:coordination finPks : " + coordFinPks);
            if (!coordFinPks.isEmpty()) {
                // The ids and the entity key travel in CommonParam to CoordAndPrepaidECService,
                // and a new list of the same ids is passed as well.
                CommonParam commonParam = new CommonParam();
                commonParam.put("coordFinPks", coordFinPks);
                commonParam.put("entityKey", entityKey);
                ECServiceHelper.beginAndRegisterWithBusInfo("ap_coordination_push", "coordination_push",
                        "fi", "ap", "CoordAndPrepaidECService", commonParam, "",
                        new ArrayList<>(coordFinPks));
            }
        }
    }

    /**
     * @action 获取应该协同的数据
     */
    private List<Long> getCanPushPks(DynamicObject[] finBills, Set<String> finBillnos) {
        List<Long> finPks = new ArrayList<>(finBills.length);
        Map<Long, Map<String, Boolean>> orgMap = new HashMap<>();
        //批量获取内部单位的往来户
        List<Object> batchInternalAsst = getBatchInternalAssts(finBills);
        logger.info("FinCoordinationService:getCanPushPks batchInternalAsst : " + batchInternalAsst);
        // With no internal partner, no bill can pass the isInternalOrg test below, so the loop is
        // skipped.
        if (batchInternalAsst.isEmpty()) {
            return finPks;
        }
        for (DynamicObject finBill : finBills) {
            String asstActType = finBill.getString("asstacttype");
            // Excluded partner types: user and organization on the receivable side, user only on
            // the payable side.
            boolean c_asst = isAr ? ("bos_user".equals(asstActType)
                    || BOS_ORG.equals(asstActType)) : "bos_user".equals(asstActType);

            String sourcebilltype = finBill.getString("sourcebilltype");
            // Bills whose source bill type is the opposite-side financial bill are skipped.
            boolean c_srcbill = isAr ? !"ap_finapbill".equals(sourcebilltype)
                    : !"ar_finarbill".equals(sourcebilltype);

            DynamicObject asstact = finBill.getDynamicObject("asstact");

            //往来户是否是内部单位
            boolean isInternalOrg = asstact != null && batchInternalAsst.contains(asstact.getPkValue());
            // Example: a receivable bill passes this test when its asstacttype is bd_customer, its
            // asstact id is among the internal ids and its sourcebilltype is not ap_finapbill. The
            // same bill with sourcebilltype ap_finapbill does not pass.
            if (c_srcbill && !c_asst && isInternalOrg) {
                Map<String, Boolean> cMap;

                // The parameter is cached per org for this call; isPush is judged per bill, as it
                // depends on the bill's partner and type. A bill without an org throws here.
                Long orgPk = (Long) finBill.getDynamicObject("org").getPkValue();
                boolean p002 = false;
                cMap = new HashMap<>();
                if (!orgMap.containsKey(orgPk)) {
                    //单据参数
                    Object v = ArApHelper.getParameter(orgPk, isAr ? "ar_002" : "ap_002", isAr);
                    // An empty parameter leaves p002 false, so that org's bills are not
                    // coordinated.
                    if (!ObjectUtils.isEmpty(v)) {
                        p002 = (boolean) v;
                    }
                    cMap.put("p002", p002);
                    orgMap.put(orgPk, cMap);
                } else {
                    cMap = orgMap.get(orgPk);
                }
                // executeCondition still runs for every bill because it queries by the bill id.
                //是否存在协同对象单据
                if (cMap.get("p002") && isPush(finBill, orgPk) && executeCondition(finBill)) {
                    // The id and the bill number are recorded together for each selected bill.
                    finPks.add((Long) finBill.getPkValue());
                    finBillnos.add(finBill.getString("billno"));
                }
            }
        }
        return finPks;
    }

    /**
     * @action 批量获取单据往来户中属于内部单位的客户、供应商id
     */
    private List<Object> getBatchInternalAssts(DynamicObject[] finBills) {
        // Collects partner ids per type, then asks each master data entity which of them have
        // internal_company greater than zero. Partners of any other type are never queried, so
        // they never count as internal.
        List<Object> internalAsstActList = new ArrayList<>(finBills.length);

        Set<Long> customerIdSet = new HashSet<>(finBills.length);
        Set<Long> supplierIdSet = new HashSet<>(finBills.length);
        for (DynamicObject finBill : finBills) {
            String asstactType = finBill.getString("asstacttype");
            DynamicObject asstact = finBill.getDynamicObject("asstact");
            if (asstact != null) {
                if (BD_CUSTOMER.equals(asstactType)) {
                    customerIdSet.add(asstact.getLong("id"));
                } else if (BD_SUPPLIER.equals(asstactType)) {
                    supplierIdSet.add(asstact.getLong("id"));
                }

            }

        }

        // Each query runs only for a non-empty id set and returns at most as many ids as the set
        // holds.
        if (!customerIdSet.isEmpty()) {
            List<Object> internalCusPkList = QueryServiceHelper.queryPrimaryKeys(BD_CUSTOMER, new QFilter[]{
                            new QFilter("id", QCP.in, customerIdSet),
                            new QFilter("internal_company", QCP.large_than, 0L) },
                    "id", customerIdSet.size());

            internalAsstActList.addAll(internalCusPkList);
        }

        if (!supplierIdSet.isEmpty()) {
            List<Object> internalSupPkList = QueryServiceHelper.queryPrimaryKeys(BD_SUPPLIER, new QFilter[]{
                            new QFilter("id", QCP.in, supplierIdSet),
                            new QFilter("internal_company", QCP.large_than, 0L) },
                    "id", supplierIdSet.size());
            internalAsstActList.addAll(internalSupPkList);
        }

        return internalAsstActList;

    }

    /**
     * These are the entity keys and the field name shared by the checks above.
     */
    private static final String BOS_ORG = "bos_org";
    private static final String BD_CUSTOMER = "bd_customer";
    private static final String BD_SUPPLIER = "bd_supplier";
    private static final String BILL_SRC_TYPE = "billsrctype";

    /**
     * @action 执行运行时参数条件：true可以协同 false不可以协同
     */
    private boolean executeCondition(DynamicObject finBill) {

        // The condition is an org parameter, and it is looked up again for each bill.
        Long orgPk = (Long) finBill.getDynamicObject("org").getPkValue();
        Object conditionvalue = ArApHelper.getParameter(orgPk, isAr ? "ar002_conditionvalue" : "ap002_conditionvalue", isAr);

        // With no condition configured, every bill passes.
        if (EmptyUtils.isEmpty(conditionvalue)) {
            return true;
        }

        // The stored JSON is a CRCondition, and its filter is built against this side's financial
        // bill entity.
        CRCondition condition = SerializationUtils.fromJsonString(conditionvalue.toString(), CRCondition.class);
        String billEntityName = isAr ? "ar_finarbill" : "ap_finapbill";
        FilterCondition filterCondition = condition.getFilterCondition();
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(billEntityName);
        FilterBuilder filterBuilder = new FilterBuilder(dataEntityType, filterCondition, true);
        filterBuilder.buildFilter(false);
        QFilter qfilter = filterBuilder.getQFilter();
        // A condition that builds no filter also passes.
        if (qfilter == null) {
            return true;
        }
        // Restricting the filter to this bill's id turns it into a yes/no test, judged on the bill
        // as stored in the database rather than on the object in memory.
        qfilter.and("id", QCP.equals, finBill.get("id"));
        return QueryServiceHelper.exists(billEntityName, new QFilter[]{qfilter});
    }

    /**
     * @action 是否匹配协同条件：组织是业务伙伴，往来户对应的内部组织已完成初始化
     */
    private boolean isPush(DynamicObject finBill, long orgPk) {
        boolean isPush = false;
        boolean isbizPartner = false;

        // The "other" bill type only needs the org to be a business partner. Every other type also
        // needs the supplier role on the receivable side, or the customer role on the payable
        // side.
        Long billtype4otr = isAr ? BillTypeConsts.ARFIN_OTR : BillTypeConsts.APFIN_OTR;
        if (billtype4otr.equals(finBill.getDynamicObject(isAr ? "billtype" : "billtypeid").getPkValue())) {
            isbizPartner = BizPartnerHelper.isbizPartner(orgPk);
        } else {
            isbizPartner = BizPartnerHelper.isbizPartner(orgPk, isAr ? "issupplier" : "iscustomer");
        }

        if (isbizPartner) {
            // The partner's internal organization must exist and have an initialization record in
            // the opposite module: ap_init for receivable bills, ar_init for payable bills.
            DynamicObject partner = BizPartnerHelper.getinternalOrg(finBill.getDynamicObject("asstact"));
            if (partner != null) {
                long internalOrgPk = (long) partner.getPkValue();
                InitHelper init = new InitHelper(internalOrgPk, isAr ? "ap_init" : "ar_init");
                if (!ObjectUtils.isEmpty(init.getInitId())) {
                    isPush = true;
                }
            }
        }
        return isPush;
    }
}
