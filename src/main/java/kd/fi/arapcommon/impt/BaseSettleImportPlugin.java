/*
 * Checks and enriches batch-imported settlement rows before passing the rows that survive to the
 * framework save. save first requires that all rows share one batch number that is not yet stored.
 * It then collects the main and entry bill numbers by settlement relation, loads those bills with
 * one query per bill kind, and merges each bill's entry rows into one ImportSettleVo per bill
 * number. Each row is checked against its organization, the relations the subclass supports, and
 * the subclass's checkDataInfo, which can call the public check helpers here. Rows that pass get
 * bill fields copied into them; rows that fail are logged and removed.
 */
package kd.fi.arapcommon.impt;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.helper.QuotationHelper;
import kd.fi.arapcommon.util.QueryUtil;
import kd.fi.arapcommon.util.StringUtils;
import kd.fi.arapcommon.vo.ImportSettleVo;

/**
 * Subclasses supply three things: the entity whose batch numbers must be unique (getEntityName),
 * the relation codes they accept (getSettleRelation), and the per-row validation (checkDataInfo).
 * Everything else in the pipeline is fixed here.
 */
public abstract class BaseSettleImportPlugin extends BatchImportPlugin {

    /**
     * Per-instance lookup cache shared by checkOrg, mergeBillByNo and BizPartnerId. Keys are
     * "bos_org_" plus an org number for organization objects, "currency_" plus a base currency id
     * for amount precisions, and "bd_customer" or "bd_supplier" plus a partner id for business
     * partner ids. Entries are never evicted, so they outlive a single save call.
     */
    private final Map<String, Object> dataCache = new HashMap<>(2);
    /**
     * Used only by checkOrg to read an organization's initialization record.
     */
    private final QueryUtil queryUtil = new QueryUtil();
    // 查询财务应付单字段
    public static final String FINAPBILL = "billno,bizdate,org.number org,asstacttype,asstact.id asstact,currency.id,exchangerate,pricetaxtotal,"
            + "detailentry.unlockamt unlockamt,basecurrency.id,exratetable.id,exratedate,quotation,id,billstatus";
    // 查询财务应收单字段
    public static final String FINARBILL = "billno,bizdate,org.number org,asstacttype,asstact.id asstact,currency.id,exchangerate,recamount pricetaxtotal,"
            + "entry.e_unlockamt unlockamt,basecurrency.id,exratetable.id,exratedate,quotation,id,billstatus";
    // 查询收款单字段
    public static final String RECBILL = "billno,bizdate,payertype asstacttype,payer asstact,entry.e_settleorg.number org,currency.id,exchangerate,"
            + "entry.e_receivableamt pricetaxtotal,entry.e_unsettledamt unlockamt,basecurrency.id,exratetable.id,exratedate,quotation,id,billstatus";
    // 查询付款单字段
    public static final String PAYBILL = "billno,bizdate,payeetype asstacttype,payee asstact,entry.settleorg.number org,currency.id,exchangerate,"
            + "entry.e_payableamt pricetaxtotal,entry.e_unsettledamt unlockamt,basecurrency.id,exratetable.id,exratedate,payquotation quotation,id,billstatus";

    /**
     * 导入结算单据的基类，不同的结算单据子类实现不同的逻辑
     *
     * 1.检验并填充业务数据
     * 2.若失败，则记录并移除该行
     * 3.保存剩余行数据
     *
     * @param rowdatas
     * @param logger
     * @return
     */
    @Override
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        // 批次号必须一致且不能已存在
        checkBatchNo(rowdatas);

        // 1.通过关系对单据编号进行分组。
        // key单据类型
        // value billno 单据编号
        Map<String, Set<String>> billNoTypeGroup = getBillNoGroupByType(rowdatas);

        // 2.获取所有单据
        Map<String, Map<String, ImportSettleVo>> billMapGroupByType = getAllBills(billNoTypeGroup);

        // 3.通过billMapGroupByType校验主次方，填充业务数据
        loopRowDatas(rowdatas, logger, billMapGroupByType);
        // By this point loopRowDatas has removed every failing row and written bill fields into
        // every remaining one, so the framework save only sees accepted, filled rows.
        return super.save(rowdatas, logger);
    }

    /**
     * 遍历
     * 
     * @param rowdatas
     * @param logger
     * @param billGroupByType
     */
    public void loopRowDatas(List<ImportBillData> rowdatas, ImportLogger logger,
            Map<String, Map<String, ImportSettleVo>> billGroupByType) {

        // 获取子类支持的关系
        List<String> rightRelation = getSettleRelation();

        // Removal goes through the iterator so that rows can be dropped from the same list while
        // it is being walked.
        Iterator<ImportBillData> iterator = rowdatas.iterator();
        while (iterator.hasNext()) {
            ImportBillData rowdata = iterator.next();
            JSONObject data = rowdata.getData();

            // 1.若校验不通过，记录错误
            // 2.填充数据 流程：获取主表、分录org和结算类型，得到单据实体。
            String message = checkAndPut(data, billGroupByType, rightRelation);
            // checkAndPut returns null for an accepted row, which it has already filled, and a
            // message for a rejected one.
            if (message != null) {
                // 校验失败记录信息，并从对象中除去
                logger.log(rowdata.getStartIndex(), message).fail();
                iterator.remove();
            }
        }
    }

    /**
     * Contract for subclasses: return null to accept the row or a message to reject it. mainBillVo
     * is null when the main bill number was not found, and asstBillVos holds only the entry bills
     * that were found. Because putBillFromVo dereferences the main bill and every entry's bill
     * after acceptance, a subclass must reject any row whose bills are missing.
     */
    public abstract String checkDataInfo(JSONObject data, String mainBillNo, List<String> asstBillNos,
            Map<String, ImportSettleVo> asstSettleVoMap, ImportSettleVo mainBillVo, List<ImportSettleVo> asstBillVos,
            String settleRelation, String orgNumber, String mainEntity, String asstEntity);

    /**
     * Unlike the per-row checks, this throws a KDBizException that save does not catch, so the
     * whole import stops instead of single rows failing.
     */
    private void checkBatchNo(List<ImportBillData> rowdatas) {
        // 数据批次号必须一致
        Set<String> batchNos = new HashSet<>(2);
        for (ImportBillData rowdata : rowdatas) {
            JSONObject data = rowdata.getData();
            String batchNumber = (String)data.get("batchnumber");
            batchNos.add(batchNumber);
            // Stops at the first differing number. For example, rows with B1, B1, B2 grow the set
            // to size 2 on the third row and throw.
            if (batchNos.size() > 1) {
                throw new KDBizException(
                        ResManager.loadKDString("导入数据批次号必须一致。", "BaseSettleImportPlugin_0", "fi-arapcommon"));
            }
        }
        //判断批号是否存在
        boolean existsBatchNo =
                QueryServiceHelper.exists(getEntityName(), new QFilter[] {new QFilter("batchnumber", "=", batchNos.iterator().next())});
        // Looks for any stored record of getEntityName carrying this batch number. One match
        // rejects the whole import.
        if(existsBatchNo){
            throw new KDBizException(
                    ResManager.loadKDString("导入结算批号已存在，请检查。", "BaseSettleImportPlugin_1", "fi-arapcommon"));
        }
    }

    /**
     * Entity whose batchnumber field checkBatchNo searches for an existing batch.
     */
    public abstract String getEntityName();

    /**
     * 校验并拼接单据获取
     *
     * 校验有：
     * 结算组织是否结束初始化
     * 结算关系是否为子类支持的关系
     * 子类在checkDataInfo中自定义的单据校验
     * @param data
     * @param billGroupByType
     * @param relations
     * @return
     */
    private String checkAndPut(JSONObject data, Map<String, Map<String, ImportSettleVo>> billGroupByType,
            List<String> relations) {

        // Stays null unless a check fails; callers treat null as acceptance.
        String message = null;

        // 结算组织
        JSONObject orgJson = (JSONObject)data.get("org");
        // The org node must be present in every row, because its number is read before any check
        // runs.
        String orgNumber = orgJson.getString("number");

        // 结算关系
        String settleRelation = data.getString("settlerelation");

        // A KDBizException raised by a lookup or by a subclass check becomes this row's message,
        // so only this row fails instead of the whole import.
        try {
            // 1.校验结算组织
            message = checkOrg(orgNumber);
            // The organization is checked first, because relation and bill checks are meaningless
            // for an unknown or uninitialized organization.
            if (message != null) {
                return message;
            }

            // 2.校验结算关系 子类自定义为子类可支持的关系
            if (!relations.contains(settleRelation)) {
                // A relation is accepted only if it appears in the list from getSettleRelation,
                // even when getBillNoGroupByType already grouped its bills.
                return String.format(ResManager.loadKDString("结算关系不存在，不允许导入。", "BaseSettleImportPlugin_2", "fi-arapcommon"),
                        orgNumber);
            }

            // 3.通过结算关系，获取实体。
            // 默认为主方字段为mainbillnum实体信息，
            String mainBillNo = data.getString("mainbillnum");
            // Keeps entry order and duplicates, so a bill listed on two entries appears twice.
            List<String> asstBillNos = getAsstBillnos(data);
            // Position 0 is used as the main bill's entity and position 1 as the entry bills'
            // entity. These names are the same keys getAllBills stores maps under.
            List<String> entitys = SettleRelationEnum.getEntityByRelation(settleRelation);
            String mainEntity = entitys.get(0);
            String asstEneity = entitys.get(1);

            // 获取类型Map
            Map<String, ImportSettleVo> mainSettleVoMap = billGroupByType.get(mainEntity);
            Map<String, ImportSettleVo> asstSettleVoMap = billGroupByType.get(asstEneity);
            // Null when the query in getAllBills returned no bill with this number; it is passed
            // to checkDataInfo unchanged.
            ImportSettleVo mainBillVo = mainSettleVoMap.get(mainBillNo);

            // 批量获取SettleVo
            List<ImportSettleVo> asstBillVos = getAsstBill(asstEneity, billGroupByType, asstBillNos);

            // 4.校验主方单据
            message = checkDataInfo(data, mainBillNo, asstBillNos, asstSettleVoMap, mainBillVo, asstBillVos,
                    settleRelation, orgNumber, mainEntity, asstEneity);

            // 5.填充数据
            if (message == null) {
                // Filling happens only after checkDataInfo accepts, so rejected rows are never
                // modified beyond what the checks read.
                putBillFromVo(data, mainBillVo, asstSettleVoMap, mainEntity, asstEneity);
            }

        } catch (KDBizException e) {
            // The exception text is used as the row's log message.
            message = e.getMessage();
        }
        return message;
    }

    /**
     * 填充数据
     * ImportSettleVo包含所有的单据字段
     * 
     * 
     * @param data
     * @param mainBillVo
     * @param asstBillVoMap
     * @param mainEntity
     * @param asstEntity
     */
    private void putBillFromVo(JSONObject data, ImportSettleVo mainBillVo, Map<String, ImportSettleVo> asstBillVoMap,
            String mainEntity, String asstEntity) {
        // 填充主方数据
        // 1.获取主方取值报价
        String mainQuotation = mainBillVo.getQuotation();

        // 2.获取本次结算金额
        BigDecimal totalsettleamt = data.getBigDecimal("totalsettleamt");

        // 3.获取汇率和精度
        BigDecimal mainExchangeRate = mainBillVo.getExchangerate();
        // This is the amount precision of the main bill's base currency, taken from bd_currency in
        // mergeBillByNo.
        int mainPrecision = mainBillVo.getPrecision();

        // 4.填充数据
        data.put("mainbizdate", mainBillVo.getBizdate());// 主方单据日期
        data.put("mainasstacttype", mainBillVo.getAsstacttype());// 主方往来类型
        // Takes the partner value read from the bill's asstact column, which the selectors alias
        // from asstact.id, payer or payee.
        data.put("mainasstactid", mainBillVo.getAssttactNumber());// 主方往来户
        data.put("maincurrency", mainBillVo.getCurrencyId());// 主方单据币别
        data.put("exchangerate", mainExchangeRate);// 主方汇率
        data.put("mainpayableamt", mainBillVo.getPricetaxtotal());// 主方价税合计
        // The sum of the main bill's unlockamt or unsettled amounts across all its entries.
        data.put("totalunsettledamt", mainBillVo.getCanSettleamt());// 主方可结算金额
        // The local-currency settle amount comes from QuotationHelper, using the main bill's
        // quotation mode, exchange rate and base-currency precision applied to the row's
        // totalsettleamt.
        data.put("localtotalsettleamt",
                QuotationHelper.getLocamtByQuotation(mainQuotation, totalsettleamt, mainExchangeRate, mainPrecision));// 应结算本位币金额
        data.put("basecurrency", mainBillVo.getBaseCurrencyId());// 本位币
        data.put("exratetable", mainBillVo.getExratetableId());// 汇率表
        data.put("exratedate", mainBillVo.getExrateDate());// 汇率日期
        data.put("quotation", mainQuotation);// 取值方式
        data.put("mainbillid", mainBillVo.getId());// 主方单据id
        data.put("billentity", mainEntity);// 单据实体

        // 填充子方数据
        JSONArray rows = (JSONArray)data.get("entry");
        // Each entry row is matched to its bill by billnum. Two entries naming the same bill both
        // get that bill's full data, including the same unsettledamt.
        for (Object rowObj : rows) {
            JSONObject row = (JSONObject)rowObj;
            String asstBillNo = (String)row.get("billnum");
            ImportSettleVo asstBillVo = asstBillVoMap.get(asstBillNo);

            // 1.获取子方取值报价
            String asstQuotation = asstBillVo.getQuotation();

            // 2.获取汇率、本次结算金额和精度
            BigDecimal asstExchangeRate = asstBillVo.getExchangerate();
            BigDecimal settleamt = row.getBigDecimal("settleamt");
            int asstPrecision = asstBillVo.getPrecision();

            // 3.填充数据
            row.put("billdate", asstBillVo.getBizdate()); // 单据日期
            row.put("asstacttype", asstBillVo.getAsstacttype());// 往来类型
            row.put("asstactid", asstBillVo.getAssttactNumber());// 往来户
            // asstactid and asstact both receive the same partner value.
            row.put("asstact", asstBillVo.getAssttactNumber());// 往来户
            row.put("currency", asstBillVo.getCurrencyId());// 单据币别
            row.put("e_exchangerate", asstBillVo.getExchangerate());// 汇率
            row.put("payableamt", asstBillVo.getPricetaxtotal());// 价税合计
            row.put("unsettledamt", asstBillVo.getCanSettleamt());// 可结算金额

            // 4.填充本次结算数据
            row.put("settleamt", settleamt);
            // Each entry's local amount uses that entry bill's own quotation, rate and precision,
            // not the main bill's, so entries in different currencies convert independently.
            row.put("localsettleamt",
                    QuotationHelper.getLocamtByQuotation(asstQuotation, settleamt, asstExchangeRate, asstPrecision));
            row.put("e_basecurrency", asstBillVo.getBaseCurrencyId());
            row.put("e_exratetable", asstBillVo.getExratetableId());
            row.put("e_exratedate", asstBillVo.getExrateDate());
            row.put("e_quotation", asstQuotation);
            row.put("billid", asstBillVo.getId());
            row.put("e_billentity", asstEntity);
        }
    }

    /**
     * 获取子方数据
     * 
     * @param entity
     * @param billGroupByType
     * @param asstBillNos
     * @return
     */
    private List<ImportSettleVo> getAsstBill(String entity, Map<String, Map<String, ImportSettleVo>> billGroupByType,
            List<String> asstBillNos) {
        // Entry bill numbers with no loaded bill are skipped, so the list can be shorter than the
        // entry list. Duplicates are kept, one value object per listed number.
        List<ImportSettleVo> asstBillVos = new ArrayList<>(2);
        Map<String, ImportSettleVo> importSettleVoMap = billGroupByType.get(entity);
        for (String asstBillNo : asstBillNos) {
            ImportSettleVo asstBillVo = importSettleVoMap.get(asstBillNo);
            if (!ObjectUtils.isEmpty(asstBillVo)) {
                asstBillVos.add(asstBillVo);
            }
        }
        return asstBillVos;
    }

    /**
     * 获取子方单据编号集合
     * 
     * @param data
     * @return
     */
    private List<String> getAsstBillnos(JSONObject data) {
        // Returns billnum from each entry in order. A null billnum is added as null.
        List<String> asstBillnos = new ArrayList<>(2);
        JSONArray rows = (JSONArray)data.get("entry");
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = (JSONObject)rows.get(i);
            asstBillnos.add((String)row.get("billnum"));
        }
        return asstBillnos;
    }

    /**
     *
     * 校验分录的单据是否存在
     * 
     * @param asstBillNos
     * @param asstVos
     * @param orgNumber
     * @param entity
     * @return
     */
    public String checkAsstBillNo(List<String> asstBillNos, Map<String, ImportSettleVo> asstVos, String orgNumber,
            String entity) {
        // Checks entries in order and returns the first failing message from existsBillNo, or null
        // if every entry bill exists in the organization with the required status.
        for (String asstBillNo : asstBillNos) {
            ImportSettleVo asstBillVo = asstVos.get(asstBillNo);
            String existsAsstBill = existsBillNo(asstBillVo, orgNumber, entity, asstBillNo);
            if (existsAsstBill != null) {
                return existsAsstBill;
            }
        }
        return null;
    }

    /**
     * 校验可结算金额
     * 结算金额是否大于可结算金额
     * 币别相同，本次结算金额相同
     *
     * @param data
     * @param settleRelation
     * @param mainBillVo
     * @param asstBillVos
     * @param relationName
     * @return
     */
    public String checkCanSettleAmt(JSONObject data, String settleRelation, ImportSettleVo mainBillVo,
            List<ImportSettleVo> asstBillVos, String relationName) {

        // With no main bill or no entry list there is nothing to compare, so this check passes and
        // leaves presence checks to existsBillNo.
        if (null == mainBillVo || null == asstBillVos) {
            return null;
        }
        Set<Long> asstCurrencyIds = new HashSet<>(2);
        // 判断主方本次结算金额和可结算金额
        BigDecimal mainCurrentAmt = data.getBigDecimal("totalsettleamt");
        BigDecimal mainCanSettleAmt = mainBillVo.getCanSettleamt();
        // compareTo gives 1, 0 or -1 for the main bill's summed can-settle amount against the
        // row's totalsettleamt.
        int mainResult = mainCanSettleAmt.compareTo(mainCurrentAmt);
        // The main comparison depends on the relation. For aprecsettle and arpaysettle the message
        // is returned when mainResult is 0 or 1; for every other relation it is returned only when
        // mainResult is -1.
        if ("aprecsettle".equals(settleRelation) || "arpaysettle".equals(settleRelation)) {
            if (mainResult > -1) {
                return String.format(
                        ResManager.loadKDString("“%s”结算关系下，主方“本次结算金额”超过单据可结算金额，请修改。",
                                "BaseSettleImportPlugin_3", "fi-arapcommon"),
                        relationName);
            }
        } else {
            if (mainResult < 0) {
                return String.format(
                        ResManager.loadKDString("“%s”结算关系下，主方“本次结算金额”超过单据可结算金额，请修改。",
                                "BaseSettleImportPlugin_3", "fi-arapcommon"),
                        relationName);
            }
        }

        // 判断子方本次结算
        JSONArray rows = (JSONArray)data.get("entry");
        // The sum of requested entry settle amounts, taken from the import rows rather than from
        // the bills.
        BigDecimal asstCurrentAmt = BigDecimal.ZERO;
        BigDecimal asstCanSettleAmt = BigDecimal.ZERO;

        // 分录金额汇总
        for (Object rowObj : rows) {
            JSONObject row = (JSONObject)rowObj;
            // 本次结算金额汇总
            asstCurrentAmt = asstCurrentAmt.add(row.getBigDecimal("settleamt"));
        }

        // 单据可结算金额汇总
        Set<String> countedBillNos = new HashSet<>(2);
        // A bill named by several entries appears several times in asstBillVos. The set counts its
        // can-settle amount once. For example, entries A 40 and A 20 against bill A with 100
        // available give a requested total of 60 and an available total of 100, not 200.
        for (ImportSettleVo asstBillVo : asstBillVos) {
            // 可结算金额汇总
            if (countedBillNos.add(asstBillVo.getBillno())) {
                asstCanSettleAmt = asstCanSettleAmt.add(asstBillVo.getCanSettleamt());
            }

            // 币别判断
            asstCurrencyIds.add(asstBillVo.getCurrencyId());
        }

        // 判断总和的金额
        int asstResult = asstCanSettleAmt.compareTo(asstCurrentAmt);
        // For apself, arself, payself and recself the message is returned when asstResult is 0 or
        // 1; for the other relations it is returned when the available total is below the
        // requested total. For example, 100 available against 60 requested gives asstResult 1,
        // which passes in the second group.
        if ("apself".equals(settleRelation) || "arself".equals(settleRelation) || "payself".equals(settleRelation)
                || "recself".equals(settleRelation)) {
            if (asstResult > -1) {
                return String.format(
                        ResManager.loadKDString("“%s”结算关系下，主方“本次结算金额”超过单据可结算金额，请修改。",
                                "BaseSettleImportPlugin_3", "fi-arapcommon"),
                        relationName);
            }
        } else {
            if (asstResult < 0) {
                return String.format(
                        ResManager.loadKDString("“%s”结算关系下，主方“本次结算金额”超过单据可结算金额，请修改。",
                                "BaseSettleImportPlugin_3", "fi-arapcommon"),
                        relationName);
            }
        }

        // Runs only when every entry bill shares one currency; mixed currencies, or no entry
        // bills, skip the equality rule. For example, main and entries all in one currency with
        // totalsettleamt 60 and entries 40 + 20 pass, while entries 40 + 30 fail.
        if (asstCurrencyIds.size() == 1) {
            // 辅方单据币别唯一且与主方相同时，本次结算金额必须相同
            Long mainCurrencyId = mainBillVo.getCurrencyId();
            if (asstCurrencyIds.contains(mainCurrencyId)) {
                if (mainCurrentAmt.compareTo(asstCurrentAmt) != 0) {
                    return String.format(ResManager.loadKDString("“%s”结算关系下，主方和辅方单据币种相同，本次结算金额必须相同。",
                            "BaseSettleImportPlugin_4", "fi-arapcommon"), relationName);
                }
            }
        }
        return null;
    }

    /**
     * 获取往来户（业务伙伴）
     *
     * @param vo
     * @return
     */
    public Long BizPartnerId(ImportSettleVo vo) {
        // Resolves a customer or supplier to its business partner id. The answer is cached under
        // the type plus the id.
        String asstactType = vo.getAsstacttype();
        Long asstactNumber = vo.getAssttactNumber();
        if ("bd_customer".equals(asstactType)) {
            // The cache key is the type name followed by the id, for example "bd_customer" and 12
            // give "bd_customer12".
            String key = "bd_customer" + asstactNumber;
            Long bizPartnerId = (Long)dataCache.get(key);
            // On a miss, the partner record is loaded by id and its bizpartner.id is cached. A
            // cached null is treated as a miss, so it is looked up again.
            if (bizPartnerId == null) {
                DynamicObject customer =
                    BusinessDataServiceHelper.loadSingleFromCache("bd_customer", new QFilter[] {new QFilter("id", "=", asstactNumber)});
                bizPartnerId = customer.getLong("bizpartner.id");
                dataCache.put(key, bizPartnerId);
            }
            return bizPartnerId;
        }else if("bd_supplier".equals(asstactType)){
            String key = "bd_supplier" + asstactNumber;
            Long bizPartnerId = (Long)dataCache.get(key);
            if (bizPartnerId == null) {
                DynamicObject supplier =
                    BusinessDataServiceHelper.loadSingleFromCache("bd_supplier", new QFilter[] {new QFilter("id", "=", asstactNumber)});
                bizPartnerId = supplier.getLong("bizpartner.id");
                dataCache.put(key, bizPartnerId);
            }
            return bizPartnerId;
        }
        // Partner types other than bd_customer and bd_supplier yield null.
        return null;
    }

    /**
     * 往来类型，往来户校验
     *
     * @param mainVo
     * @param asstVos
     * @param settleRelation
     * @return
     */
    public String asstactCheck(ImportSettleVo mainVo, List<ImportSettleVo> asstVos, String settleRelation) {

        // 获取主方往来类型和往来户，与辅方单据进行对比
        String mainAsstType = mainVo.getAsstacttype();
        Long mainAsstId = mainVo.getAssttactNumber();

        // A bill is rejected as soon as any entry bill differs from the main bill in partner type
        // or partner id. The message shows the relation code that was passed in.
        for (ImportSettleVo asstVo : asstVos) {
            String asstAsstType = asstVo.getAsstacttype();
            Long asstAsstId = asstVo.getAssttactNumber();
            // A bill is rejected when either the type or the partner differs.
            if (!mainAsstType.equals(asstAsstType) || !mainAsstId.equals(asstAsstId)) {
                return String.format(
                        ResManager.loadKDString("“%s”结算关系下，主方和辅方单据的往来类型、往来户必须一致，请修改。",
                                "BaseSettleImportPlugin_5", "fi-arapcommon"),
                        settleRelation);
            }
        }

        return null;
    }

    /**
     * 单据存在性及状态校验
     * 判断单据是否存在，是否为已审核状态（收付款单为已收付款状态）。
     * 处理的单据：应付单，应收单，收款单，付款单
     *
     * @param vo
     * @param orgNumber
     * @param entity
     * @param billNo
     * @return
     */
    public String existsBillNo(ImportSettleVo vo, String orgNumber, String entity, String billNo) {
        // The organization check compares orgName, which holds the organization number read
        // through the selector aliases, with the row's org number. A bill in another organization
        // is reported the same way as a missing one.
        if ("ap_finapbill".equals(entity)) {
            if (vo == null || !vo.getOrgName().equals(orgNumber)) {
                return String.format(
                        ResManager.loadKDString("结算组织“%1$s”不存在单据编号为“%2$s”的财务应付单。", "BaseSettleImportPlugin_6",
                                "fi-arapcommon"),
                        orgNumber, billNo);
            }
            // 通过单据编号获取单据状态
            String mainBillStatus = vo.getStatus();
            // Finance payable bills must have status C, which the message reports as audited.
            if (!"C".equals(mainBillStatus)) {
                return String.format(
                        ResManager.loadKDString("单据（编号：%s）的单据状态不为已审核，不允许导入。", "BaseSettleImportPlugin_7",
                                "fi-arapcommon"),
                        vo.getBillno());
            }
        } else if ("ar_finarbill".equals(entity)) {
            if (vo == null || !vo.getOrgName().equals(orgNumber)) {
                return String.format(
                        ResManager.loadKDString("结算组织“%1$s”不存在单据编号为“%2$s”的财务应收单。", "BaseSettleImportPlugin_8",
                                "fi-arapcommon"),
                        orgNumber, billNo);
            }
            // 通过单据编号获取单据状态
            String mainBillStatus = vo.getStatus();
            if (!"C".equals(mainBillStatus)) {
                return String.format(
                        ResManager.loadKDString("单据（编号：%s）的单据状态不为已审核，不允许导入。", "BaseSettleImportPlugin_9",
                                "fi-arapcommon"),
                        vo.getBillno());
            }
        } else if ("cas_paybill".equals(entity)) {
            if (vo == null || !vo.getOrgName().equals(orgNumber)) {
                return String.format(
                        ResManager.loadKDString("结算组织“%1$s”不存在单据编号为“%2$s”的付款单。", "BaseSettleImportPlugin_10",
                                "fi-arapcommon"),
                        orgNumber, billNo);
            }
            // 通过单据编号获取单据状态
            String asstBillStatus = vo.getStatus();
            // Payment bills must have status D, which the message reports as paid.
            if (!"D".equals(asstBillStatus)) {
                return String
                        .format(ResManager.loadKDString("单据（编号：%s）的单据状态不为“已付款”，不允许导入。",
                                "BaseSettleImportPlugin_11", "fi-arapcommon"), billNo);
            }
        } else {
            // Every entity other than the three above, including cas_recbill, falls here and needs
            // status D, reported as received.
            if (vo == null || !vo.getOrgName().equals(orgNumber)) {
                return String.format(
                        ResManager.loadKDString("结算组织“%1$s”不存在单据编号为“%2$s”的收款单。", "BaseSettleImportPlugin_12",
                                "fi-arapcommon"),
                        orgNumber, billNo);
            }
            // 通过单据编号获取单据状态
            String asstBillStatus = vo.getStatus();
            if (!"D".equals(asstBillStatus)) {
                return String
                        .format(ResManager.loadKDString("单据（编号：%s）的单据状态不为“已收款”，不允许导入。",
                                "BaseSettleImportPlugin_13", "fi-arapcommon"), billNo);
            }
        }
        return null;
    }

    /**
     * 结算金额方向校验
     * 单据可结算金额大小问题
     *
     * @param mainBillVo
     * @param asstBillVos
     * @param settleRelation
     * @return
     */
    public String checkDirection(ImportSettleVo mainBillVo, List<ImportSettleVo> asstBillVos, String settleRelation) {
        BigDecimal mainCanSettleAmt = mainBillVo.getCanSettleamt();
        // 获取主方方向
        int mainDirection = mainCanSettleAmt.signum();

        // A bill with nothing left to settle has sign 0 and is rejected before any direction
        // comparison.
        if (mainDirection == 0) {
            return String.format(ResManager.loadKDString("单据“%s”可结算金额为0，请检查。", "BaseSettleImportPlugin_14", "fi-arapcommon"),
                    mainBillVo.getBillno());
        }
        for (ImportSettleVo asstBillVo : asstBillVos) {
            // 获取子方方向
            int asstDirection = asstBillVo.getCanSettleamt().signum();

            // Entry bills with zero available are rejected with the same message as the main bill.
            if (asstDirection == 0) {
                return String.format(ResManager.loadKDString("单据“%s”可结算金额为0，请检查。", "BaseSettleImportPlugin_14", "fi-arapcommon"),
                        asstBillVo.getBillno());
            }

            // 判断方向
            // 1正 -1负
            if (asstDirection != mainDirection) {
                return String.format(ResManager.loadKDString("“%s”结算关系下，主方和辅方单据金额方向必须相同，请修改。",
                        "BaseSettleImportPlugin_15", "fi-arapcommon"), settleRelation);
            }
        }

        return null;
    }

    /**
     * 校验组织和初始化
     * 
     * @param orgNumber
     * @return
     */
    public String checkOrg(String orgNumber) {
        String message = null;
        DynamicObject org;
        // Organizations are cached by number, so many rows for one organization trigger a single
        // load.
        String orgKey = "bos_org_" + orgNumber;
        org = (DynamicObject)dataCache.get(orgKey);
        if (org == null) {
            org = BusinessDataServiceHelper.loadSingleFromCache("bos_org", new QFilter[] {new QFilter("number", "=", orgNumber)});
            // A missing organization is cached as null, so the next row with that number queries
            // again.
            dataCache.put(orgKey, org);
        }
        // Returns a message instead of throwing, so only this row fails.
        if (org == null) {
            return String.format(ResManager.loadKDString("结算组织“%s”不存在，不允许导入。", "BaseSettleImportPlugin_17", "fi-arapcommon"),
                    orgNumber);
        }
        // 校验初始化是否结束
        DynamicObject init = queryUtil.getInitObj(org.getLong("id"), "ap_init");
        // The ap_init record is always read, whatever the relation. It must exist and carry a
        // start date, otherwise the organization counts as not having finished initialization.
        if (null == init || null == init.getDate("startdate")) {
            message =
                    String.format(ResManager.loadKDString("结算组织“%s”未结束初始化，不允许导入。", "BaseSettleImportPlugin_16", "fi-arapcommon"),
                            orgNumber);
        }
        return message;
    }

    /**
     * 获取子方和主方单据信息
     * 以单据实体进行分类
     * @param billNoGroupByType
     * @return
     */
    private Map<String, Map<String, ImportSettleVo>> getAllBills(Map<String, Set<String>> billNoGroupByType) {
        // Outer keys are entity names, inner keys are bill numbers.
        Map<String, Map<String, ImportSettleVo>> bills = new HashMap<>(2);
        // All four keys are always present because getBillNoGroupByType always puts all four sets,
        // so size() can be called directly.
        Set<String> finApBillNo = billNoGroupByType.get("apbill");
        Set<String> finArBillNo = billNoGroupByType.get("arbill");
        Set<String> payBillNo = billNoGroupByType.get("paybill");
        Set<String> recBillNo = billNoGroupByType.get("recbill");
        // 按单据类型批量查询
        if (finApBillNo.size() > 0) {
            // Each bill kind is queried only when it has numbers, so a kind with no numbers gets
            // no entry in the result.
            Map<String, ImportSettleVo> finApBills = getBatchBillMap(finApBillNo, "ap_finapbill", FINAPBILL);
            bills.put("ap_finapbill", finApBills);
        }

        if (finArBillNo.size() > 0) {
            Map<String, ImportSettleVo> finArBills = getBatchBillMap(finArBillNo, "ar_finarbill", FINARBILL);
            bills.put("ar_finarbill", finArBills);
        }

        if (payBillNo.size() > 0) {
            Map<String, ImportSettleVo> payBills = getBatchBillMap(payBillNo, "cas_paybill", PAYBILL);
            bills.put("cas_paybill", payBills);
        }

        if (recBillNo.size() > 0) {
            Map<String, ImportSettleVo> recBills = getBatchBillMap(recBillNo, "cas_recbill", RECBILL);
            bills.put("cas_recbill", recBills);
        }

        return bills;
    }

    /**
     * 获取单据Vo
     * @param billNos
     * @param entity
     * @param selector
     * @return
     */
    public Map<String, ImportSettleVo> getBatchBillMap(Set<String> billNos, String entity, String selector) {
        Map<String, ImportSettleVo> importSettleVoMap = new HashMap<>(8);
        // Empty or missing input returns an empty map without querying.
        if (ObjectUtils.isEmpty(billNos) || StringUtils.isEmpty(entity) || StringUtils.isEmpty(selector)) {
            return importSettleVoMap;
        }

        // 获取所有对象
        DynamicObjectCollection bills =
            QueryServiceHelper.query(entity, selector, new QFilter[] {new QFilter("billno", "in", billNos)});

        // 获取所有单据，按单据编号分组(一张单据可能对应多行分录)
        Map<String, List<DynamicObject>> importSettleVos = bills.stream().collect(Collectors.groupingBy(v -> v.getString("billno")));

        // 按单据编号分组，获取所有单据信息
        importSettleVoMap = mergeBillByNo(importSettleVos, entity);
        // One value object per distinct bill number found. Numbers with no matching bill are
        // simply absent.
        return importSettleVoMap;
    }

    /**
     * 合并同一单据编号的所有单据信息
     * @param importSettleVos
     * @param entity
     * @return
     */
    private Map<String, ImportSettleVo> mergeBillByNo(Map<String, List<DynamicObject>> importSettleVos, String entity) {
        // The selector includes entry fields, so the query returns one row per entry. This method
        // folds those rows back into one value object per bill.
        Map<String, ImportSettleVo> importSettleVoMap = new HashMap<>(8);
        // 单据信息
        for (Map.Entry<String, List<DynamicObject>> entry : importSettleVos.entrySet()) {
            List<DynamicObject> value = entry.getValue();
            // Header fields are identical across one bill's entry rows, so the first row supplies
            // them.
            DynamicObject bill = value.get(0);
            // 获取计算精度
            Long baseCurrencyId = bill.getLong("basecurrency.id");
            // Precision is cached per base currency, so bills sharing a base currency load
            // bd_currency once.
            String currencyKey = "currency_" + baseCurrencyId;
            Object precision = dataCache.get(currencyKey);
            // A cache miss loads the currency's amtprecision and caches it for later bills.
            if (ObjectUtils.isEmpty(precision)) {
                DynamicObject basecurrency = BusinessDataServiceHelper.loadSingleFromCache(baseCurrencyId, "bd_currency");
                precision = basecurrency.get("amtprecision");
                dataCache.put(currencyKey, precision);
            }
            ImportSettleVo importSettleVo = new ImportSettleVo();
            importSettleVo.setBillno(bill.getString("billno"));
            importSettleVo.setBizdate(bill.getDate("bizdate"));
            importSettleVo.setCurrencyId(bill.getLong("currency.id"));
            importSettleVo.setExchangerate(bill.getBigDecimal("exchangerate"));
            importSettleVo.setBaseCurrencyId(bill.getLong("basecurrency.id"));
            // The cached precision is used as an Integer.
            importSettleVo.setPrecision((Integer)precision);
            importSettleVo.setExratetableId(bill.getLong("exratetable.id"));
            importSettleVo.setExrateDate(bill.getDate("exratedate"));
            importSettleVo.setId(bill.getLong("id"));
            // orgName holds the organization number read through the selector alias, which
            // existsBillNo compares with the row's org number.
            importSettleVo.setOrgName(bill.getString("org"));
            importSettleVo.setAsstacttype(bill.getString("asstacttype"));
            importSettleVo.setAssttactNumber(bill.getLong("asstact"));
            importSettleVo.setQuotation(bill.getString("quotation"));
            importSettleVo.setStatus(bill.getString("billstatus"));
            importSettleVo.setPricetaxtotal(bill.getBigDecimal("pricetaxtotal"));
            // 分录级别
            BigDecimal canSettleAmt = BigDecimal.ZERO;
            // Available amount is the sum over entries. For example, entry unlockamt 30 and 50
            // give 80.
            for (DynamicObject entryrow : value) {
                // 可结算金额汇总
                canSettleAmt = canSettleAmt.add(entryrow.getBigDecimal("unlockamt"));
            }
            importSettleVo.setCanSettleamt(canSettleAmt);
            // 收付款单价税合计按分录汇总
            if ("cas_paybill".equals(entity) || "cas_recbill".equals(entity)) {
                BigDecimal pricetaxtotal = BigDecimal.ZERO;
                for (DynamicObject entryrow : value) {
                    // 价税合计
                    pricetaxtotal = pricetaxtotal.add(entryrow.getBigDecimal("pricetaxtotal"));
                }
                importSettleVo.setPricetaxtotal(pricetaxtotal);
            }
            // Keyed by bill number, matching the keys in billNoGroupByType and in the rows'
            // mainbillnum and billnum.
            importSettleVoMap.put(bill.getString("billno"), importSettleVo);
        }
        return importSettleVoMap;
    }

    /**
     * 通过关系，获取单据编号集合
     * @param rowdatas
     * @return
     */
    private Map<String, Set<String>> getBillNoGroupByType(List<ImportBillData> rowdatas) {
        // Keyed by apbill, arbill, paybill and recbill. getAllBills reads these exact keys.
        Map<String, Set<String>> billGroupByType = new HashMap<>(2);
        // 以单据关系分组
        Map<String, List<ImportBillData>> settlerelation =
            rowdatas.stream().collect(Collectors.groupingBy(v -> v.getData().getString("settlerelation")));

        // 按关系分组
        Set<String> finApBillNos = new HashSet<>(2);
        Set<String> finArBillNos = new HashSet<>(2);
        Set<String> recBillNos = new HashSet<>(2);
        Set<String> payBillNos = new HashSet<>(2);
        // Rows are grouped by relation, so each relation's rows are scanned once.
        for (Map.Entry<String, List<ImportBillData>> entry : settlerelation.entrySet()) {
            String key = entry.getKey();
            List<ImportBillData> value = entry.getValue();
            // The first set receives main bill numbers and the second receives entry bill numbers.
            // Self relations pass the same set twice, so both sides land in one kind. Relations
            // not listed contribute nothing, and checkAndPut later rejects them unless a subclass
            // supports them.
            switch (key) {
                case "aprecsettle":
                    getSettleBillNo(value, finApBillNos, recBillNos);
                    break;
                case "arpaysettle":
                    getSettleBillNo(value, finArBillNos, payBillNos);
                    break;
                case "appaysettle":
                    getSettleBillNo(value, finApBillNos, payBillNos);
                    break;
                case "apself":
                    getSettleBillNo(value, finApBillNos, finApBillNos);
                    break;
                case "aparsettle":
                    getSettleBillNo(value, finApBillNos, finArBillNos);
                    break;
                case "recsettle":
                    getSettleBillNo(value, finArBillNos, recBillNos);
                    break;
                case "arapsettle":
                    getSettleBillNo(value, finArBillNos, finApBillNos);
                    break;
                case "arself":
                    getSettleBillNo(value, finArBillNos, finArBillNos);
                    break;
                case "recpaysettle":
                    getSettleBillNo(value, recBillNos, payBillNos);
                    break;
                case "payrecsettle":
                    getSettleBillNo(value, payBillNos, recBillNos);
                    break;
                case "payself":
                    getSettleBillNo(value, payBillNos, payBillNos);
                    break;
                case "recself":
                    getSettleBillNo(value, recBillNos, recBillNos);
                    break;
                default:
                    break;
            }
        }
        // All four sets are stored even when empty, which getAllBills relies on.
        billGroupByType.put("apbill", finApBillNos);
        billGroupByType.put("arbill", finArBillNos);
        billGroupByType.put("paybill", payBillNos);
        billGroupByType.put("recbill", recBillNos);
        return billGroupByType;
    }

    /**
     * 获取主方单据编号和分录单据编号
     * @param importBillDatas
     * @param mainBillNos
     * @param asstBillNos
     */
    private void getSettleBillNo(List<ImportBillData> importBillDatas, Set<String> mainBillNos, Set<String> asstBillNos) {
        // Adds each row's mainbillnum and every entry billnum to the given sets. Sets drop
        // duplicates, so one bill is queried only once.
        for (ImportBillData importBillData : importBillDatas) {
            JSONObject data = importBillData.getData();
            // 主方单据编号
            mainBillNos.add((String)data.get("mainbillnum"));
            // 子方单据编号
            JSONArray rows = (JSONArray)data.get("entry");
            for (int i = 0; i < rows.size(); i++) {
                JSONObject row = (JSONObject)rows.get(i);
                asstBillNos.add((String)row.get("billnum"));
            }
        }
    }

    /**
     * 获取子类支持的结算关系
     * @return
     */
    public abstract List<String> getSettleRelation();

    /**
     * 需要强制导入
     *
     * @return
     */
    protected boolean isForceBatch() {
        // Overrides the framework hook so that this import always returns true.
        return true;
    }

}
