/*
 * Runs after a conversion that produces bills for an internal counterparty and fills fields the
 * mapping leaves open. For each target bill it loads the source bill and finds the internal
 * organization behind the source's asstact. When one exists, it sets that organization as org,
 * fills empty role orgs, replaces the counterparty with the partner linking the source org to that
 * organization, and defaults the payment currency. It then zeroes the exchange rate where base
 * currencies differ. For ap_finapbill targets it also copies core-bill links from source
 * receivable entries and sets the invoice business type and tax-deduction flag.
 */
package kd.fi.arapcommon.form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.consts.BillTypeConsts;
import kd.fi.arapcommon.enums.InvoiceBizTypeEnum;
import kd.fi.arapcommon.helper.AsstactHelper;
import kd.fi.arapcommon.helper.BizPartnerHelper;

/**
 * 协同生成应收单\应付单插件
 */
public class RecPaycoordinPlugin extends AbstractConvertPlugIn {

    private static final Log logger = LogFactory.getLog(RecPaycoordinPlugin.class);

    /**
     * Business id that every invoice business type lookup in setTaxdeduction requires as its
     * mulbiz value.
     */
    private static final String bizId = "83bfebc8000002ac";

    /**
     * Works in two stages: a per-bill loop sets org, counterparty and currency fields, then
     * batched queries compare base currencies. The later steps read the org.id and asstact values
     * set in the first loop, so this order must stay.
     */
    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);
        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();
        // 源单
        String  srcMainType = this.getSrcMainType().getName();
        // 目标单
        String  tgtMainType = this.getTgtMainType().getName();

        // Only entities of the target main type are handled; this same array feeds every later
        // loop and helper.
        ExtendedDataEntity[] entitys = entitySet.FindByEntityKey(tgtMainType);
        for (ExtendedDataEntity entity : entitys) {//遍历生成的单据，进行公共字段的赋值
            DynamicObject targetEntity = entity.getDataEntity();
            targetEntity.set("relationpay", true);
            DynamicObject source = BusinessDataServiceHelper.loadSingle(targetEntity.get("sourcebillid"), srcMainType);
            //获取关联往来单位对应的内部组织
            DynamicObject orgObject = BizPartnerHelper.getinternalOrg(source.getDynamicObject("asstact"));

            //判断当前往来单位是应该需要创建何种业务的单据，在上游提到赋值
            if (!ObjectUtils.isEmpty(orgObject)) {
                //目标单组织
                Long tarOrgId = orgObject.getLong("id");
                // Reached only when the source counterparty maps to an internal organization;
                // without one, the bill keeps the org, counterparty and payment currency the
                // mapping gave it.
                targetEntity.set("org", orgObject);
                //被收款\付单位
                DynamicObject custsupper = null;
                //目标单为应收单
                if ("ap_finapbill".equals(srcMainType)) {
                    // Role orgs are filled only when still empty and only when the organization
                    // carries the matching role flag, so mapped values are not overwritten.
                    if (ObjectUtils.isEmpty(targetEntity.get("recorg")) && orgObject.getBoolean("fisbankroll")) {
                        targetEntity.set("recorg", orgObject);
                    }
                    if (ObjectUtils.isEmpty(targetEntity.get("salesorg")) && orgObject.getBoolean("fissale")) {
                        targetEntity.set("salesorg", orgObject);
                    }
                    // ARFIN_OTR bills take the partner from getbizPartnerorder, others from
                    // getbizPartner; both receive the source org id, the target org id and
                    // iscustomer.
                    if(targetEntity.getDynamicObject("billtype").getPkValue().equals(BillTypeConsts.ARFIN_OTR)){
                        custsupper = BizPartnerHelper.getbizPartnerorder((Long) source.getDynamicObject("org").getPkValue(), tarOrgId, "iscustomer");
                    }else{
                        custsupper = BizPartnerHelper.getbizPartner((Long) source.getDynamicObject("org").getPkValue(), tarOrgId, "iscustomer");
                    }
                }
                //目标单为应付单
                else {
                    // Mirror of the branch above: payorg and purorg are filled when empty and the
                    // flag matches, and the partner is searched with issupplier, choosing the
                    // helper by APFIN_OTR read from billtypeid.
                    if (ObjectUtils.isEmpty(targetEntity.get("payorg")) && orgObject.getBoolean("fisbankroll")) {
                        targetEntity.set("payorg", orgObject);
                    }
                    if (ObjectUtils.isEmpty(targetEntity.get("purorg")) && orgObject.getBoolean("fispurchase")) {
                        targetEntity.set("purorg", orgObject);
                    }
                    if(targetEntity.getDynamicObject("billtypeid").getPkValue().equals(BillTypeConsts.APFIN_OTR)) {
                        custsupper = BizPartnerHelper.getbizPartnerorder((Long) source.getDynamicObject("org").getPkValue(),tarOrgId,"issupplier");
                    }else{
                        custsupper = BizPartnerHelper.getbizPartner((Long) source.getDynamicObject("org").getPkValue(), tarOrgId, "issupplier");
                    }
                    if (custsupper != null) {
                        // Only this branch copies the partner's name into asstactname.
                        targetEntity.set("asstactname", custsupper.getString("name"));
                    }
                }
                // A partner found in either branch replaces asstact, and its entity type name (for
                // example bd_supplier) becomes asstacttype; when none is found, the mapped
                // counterparty stays.
                if (custsupper != null) {
                    targetEntity.set("asstacttype", custsupper.getDataEntityType().getName());
                    targetEntity.set("asstact", custsupper);
                }
                //自动根据往来单位的默认收付款币别进行生成
                if("ap_finapbill".equals(tgtMainType) && targetEntity.get("paymentcurrency") == null){
                    //目标字段收付款币别,往来单位字段
                    DynamicObject asstact = targetEntity.getDynamicObject("asstact");
                    // A non-supplier counterparty gets the bill's own currency. A supplier gets
                    // its paymentcurrency from bd_supplier, falling back to the bill's currency
                    // when that is empty.
                    if(!ObjectUtils.isEmpty(asstact)){
                        String asstactType = asstact.getDataEntityType().getName();
                        if(!"bd_supplier".equals(asstactType)){
                            targetEntity.set("paymentcurrency",targetEntity.getDynamicObject("currency"));
                        }else {
                            Object asstactPk = asstact.getPkValue();
                            DynamicObject asstactFieldValue = null;
                            asstactFieldValue = BusinessDataServiceHelper.loadSingle("bd_supplier",
                                    "paymentcurrency",
                                    new QFilter[] { new QFilter("id", "=", asstactPk) });
                            DynamicObject paymentCurrency = asstactFieldValue.getDynamicObject("paymentcurrency");
                            targetEntity.set("paymentcurrency",ObjectUtils.isEmpty(paymentCurrency)? targetEntity.getDynamicObject("currency"):paymentCurrency);
                        }
                    }
                }
            }

        }

        //判断目标单是否为应付单，只有应付单需要填充往来单位账号信息
        boolean trgIsAr = "ap_finapbill".equals(tgtMainType);
        List<Long>srcIds = new ArrayList<>(16);
        // For ap_finapbill targets, bank fields are filled from the counterparty first and
        // sourcebillid is read as text and parsed; other targets read it as a long.
        if(trgIsAr){
            AsstactHelper.setAccountBankField(entitys,"","asstacttype","asstact","payeebanknum","bebank");
            srcIds = Arrays.stream(entitys).map(v-> Long.valueOf(v.getDataEntity().getString("sourcebillid"))).collect(Collectors.toList());
        }
        else {
            srcIds = Arrays.stream(entitys).map(v-> v.getDataEntity().getLong("sourcebillid")).collect(Collectors.toList());
        }
        // org.id is read after the first loop, so it reflects an organization set there.
        List<Long>orgIds = Arrays.stream(entitys).map(v-> v.getDataEntity().getLong("org.id")).collect(Collectors.toList());

        Map<Long, Long>srcBillBaseCurrencyMap = new HashMap<>(16);
        // The flag is negated: an ap_finapbill target reads base currencies from ap_init, any
        // other target from ar_init.
        Map<Long, Long>trgOrgBaseCurrencyMap = getTrgOrgBaseCurrency(!trgIsAr,orgIds);
        DynamicObjectCollection srcBills;
        if(trgIsAr){
            // A payable target has receivable sources.
            srcBills = QueryServiceHelper.query("ar_finarbill", "id,basecurrency", new QFilter[]{new QFilter("id","in",srcIds)});
        }else{
            srcBills = QueryServiceHelper.query("ap_finapbill", "id,basecurrency", new QFilter[]{new QFilter("id","in",srcIds)});
        }
        // Maps source bill id to base currency id; a source without a row reads back as null
        // below.
        for (DynamicObject srcBill : srcBills) {
            srcBillBaseCurrencyMap.put(srcBill.getLong("id"),srcBill.getLong("basecurrency"));
        }

        for (ExtendedDataEntity entity : entitys) {

            DynamicObject bill = entity.getDataEntity();
            Long orgId = bill.getLong("org.id");
            Long orgBaseCurrencyId = trgOrgBaseCurrencyMap.get(orgId);
            // Orgs without an init record are skipped and keep their exchange rate.
            if (orgBaseCurrencyId != null) {
                Long srcBillId = trgIsAr ? Long.parseLong(bill.getString("sourcebillid")) : bill.getLong("sourcebillid");
                Long srcBaseCurrencyId = srcBillBaseCurrencyMap.get(srcBillId);
                //源单本位币与生成单的组织本位币不相等，清空汇率
                if (!orgBaseCurrencyId.equals(srcBaseCurrencyId)){
                    // A missing source currency compares as unequal, so the rate is cleared then
                    // too. Example: org base currency 1 and source base currency 2 give rate 0,
                    // while equal ids keep the mapped rate.
                    bill.set("exchangerate", BigDecimal.ZERO);
                }
            }
        }
        //需要自动填充核心单据关联数据
        if("ap_finapbill".equals(tgtMainType)) {
            // Core-bill links are filled first; only bills whose asstactType is bd_supplier then
            // get an invoice business type and a deduction flag.
            setCoreBillInfo(entitys);
            List<DynamicObject> finApBills = Stream.of(entitys).map(ExtendedDataEntity::getDataEntity).filter(v->"bd_supplier".equals(v.getString("asstactType"))).collect(Collectors.toList());
            setTaxdeduction(finApBills);
        }
    }

    /**
     * Returns org id to standard currency id from the init records of the given orgs. For ar_init
     * a master policy row overrides, and among the other rows the first loaded is kept: rows
     * loaded as sub(5), master(7), sub(9) give 7. For ap_init each row overwrites, so the last
     * loaded row per org wins.
     */
    public Map<Long, Long> getTrgOrgBaseCurrency(boolean isAr, List<Long> orgIds) {
        Map<Long, Long> orgIdToCurrency = new HashMap<>(16);
        QFilter qFilter = new QFilter("org", "in", orgIds);
        if (isAr) {
            DynamicObject[] inits = BusinessDataServiceHelper.load("ar_init", this.getSelectors() + ", policytype.type",
                    new QFilter[] { qFilter });
            for (DynamicObject initInfo : inits) {
                Long orgId = initInfo.getLong("org.id");
                String policytype = initInfo.getString("policytype.type");
                // 主账簿规则，覆盖
                if ("master".equals(policytype)) {
                    orgIdToCurrency.put(orgId, initInfo.getDynamicObject("standardcurrency").getLong("id"));
                }
                // 组织可以启用多个多账簿，并且允许子账簿初始化，仅取第一条
                else {
                    orgIdToCurrency.putIfAbsent(orgId, initInfo.getDynamicObject("standardcurrency").getLong("id"));
                }
            }
        } else {
            DynamicObject[] inits = BusinessDataServiceHelper.load("ap_init", this.getSelectors(),
                    new QFilter[] { qFilter });
            for (DynamicObject initInfo : inits) {
                orgIdToCurrency.put(initInfo.getLong("org.id"),
                        initInfo.getDynamicObject("standardcurrency").getLong("id"));
            }
        }
        return orgIdToCurrency;
    }

    /**
     * Field list shared by both init loads; org and standardcurrency are the fields read back.
     */
    private String getSelectors() {
        List<String> selectors = new ArrayList<>();
        selectors.add("id");
        selectors.add("org");
        selectors.add("standardcurrency");
        selectors.add("exratetable");
        selectors.add("isfinishinit");
        selectors.add("startdate");
        return String.join(",", selectors);
    }

    /**
     * Works in two passes over detail rows. The first collects e_sourcebillentryid for rows whose
     * corebillid is 0. One ar_finarbill query by entry id then supplies core bill id, entry id,
     * type, number and sequence, copied onto those same rows. Rows whose source entry is not found
     * stay unchanged.
     */
    private void setCoreBillInfo(ExtendedDataEntity[] entitys) {
        Set<Long> srcArEntryIds = new HashSet<>(16);
        for (ExtendedDataEntity entity : entitys) {
            DynamicObject apBill = entity.getDataEntity();
            DynamicObjectCollection entry = apBill.getDynamicObjectCollection("detailentry");
            for (DynamicObject row : entry) {
                Long coreBillId = row.getLong("corebillid");
                // 核心单据ID为0时，从源应收单中拉取核心单据关联数据
                if (coreBillId == 0) {
                    // The source entry id is stored as text and parsed, so it must hold a numeric
                    // id.
                    Long srcEntryId = Long.valueOf(row.getString("e_sourcebillentryid"));
                    srcArEntryIds.add(srcEntryId);
                }
            }
        }
        if (srcArEntryIds.size() == 0) {
            return;
        }

        DynamicObjectCollection srcArBills = QueryServiceHelper.query("ar_finarbill",
                "entry.id,entry.corebillid,entry.corebillentryid,entry.e_corebilltype,entry.e_corebillno,"
                        + "entry.e_corebillentryseq",
                new QFilter[] { new QFilter("entry.id", "in", srcArEntryIds) });
        if (srcArBills.size() == 0) {
            return;
        }
        // Keyed by entry id, so each target row finds its source entry in one lookup.
        Map<Long, DynamicObject> srcEntryIdToEntry = srcArBills.stream()
                .collect(Collectors.toMap(v -> v.getLong("entry.id"), v -> v));

        for (ExtendedDataEntity entity : entitys) {
            DynamicObject apBill = entity.getDataEntity();
            DynamicObjectCollection entry = apBill.getDynamicObjectCollection("detailentry");
            for (DynamicObject row : entry) {
                Long coreBillId = row.getLong("corebillid");
                if (coreBillId == 0) {
                    Long srcEntryId = Long.valueOf(row.getString("e_sourcebillentryid"));
                    DynamicObject srcEntry = srcEntryIdToEntry.get(srcEntryId);
                    if (srcEntry == null) {
                        continue;
                    }
                    row.set("corebillid", srcEntry.getLong("entry.corebillid"));
                    row.set("corebillentryid", srcEntry.getLong("entry.corebillentryid"));
                    row.set("corebilltype", srcEntry.getString("entry.e_corebilltype"));
                    row.set("corebillno", srcEntry.getString("entry.e_corebillno"));
                    row.set("corebillentryseq", srcEntry.getInt("entry.e_corebillentryseq"));
                }
            }
        }
    }
    /**
     * 根据供应商信息 设置发票微业务类型
     *
     * @param finApBills 应付单
     */
    public void setTaxdeduction(List<DynamicObject> finApBills) {
        // Picks an invoice business type per supplier by matching its invoicecategory against the
        // mulinvoicetype entries of types linked to bizId. Bills with no counterparty, or whose
        // supplier matches nothing, get the type with the fixed id held in specInvoiceTypeMap. A
        // bill that already has a type keeps it. Finally istaxdeduction is set from the org's
        // taxpayertype and the resulting type.
        List<Long> asstactPks = finApBills.stream().map(v -> v.getLong("asstact.id")).collect(Collectors.toList());
        // 加载供应商的发票类别
        Map<Object, DynamicObject> asstacts = BusinessDataServiceHelper.loadFromCache("bd_supplier", "invoicecategory",
                new QFilter[] { new QFilter("id", "in", asstactPks) });

        // Collects every supplier's category id to narrow the type query below.
        Set invoiceCategoryIdSet = asstacts.values().stream().map(t -> t.getLong("invoicecategory.id"))
                .collect(Collectors.toSet());

        // invoicetype 发票微业务类型 invoicecategory 发票类型
        // 我们是要找 此次 对应的发票微业务类型
        Map<Object, DynamicObject> invoiceBizTypeMap = BusinessDataServiceHelper.loadFromCache("bd_invoicebiztype",
                "number,id,mulinvoicetype",
                new QFilter[] { new QFilter("mulinvoicetype.fbasedataid", "in", invoiceCategoryIdSet)
                        .and("mulbiz.fbasedataid", "=", bizId)});
        //存储能匹配上的微业务
        Map<Object, DynamicObject> invoiceTypeMap = new HashMap<>(8);
        // Fallback type loaded by its fixed id and also limited to bizId; when that query finds
        // nothing, the fallback lookups below yield null.
        Map<Object, DynamicObject> specInvoiceTypeMap = BusinessDataServiceHelper.loadFromCache("bd_invoicebiztype",
                "number,id,mulinvoicetype",
                new QFilter[] { new QFilter("id", "=", Long.valueOf(1533341968170710016L))
                        .and("mulbiz.fbasedataid", "=", bizId)});
        for (Map.Entry<Object, DynamicObject> asstactEntry : asstacts.entrySet()) {
            DynamicObject asst = asstactEntry.getValue();
            Long invoiceTypeId = asst.getLong("invoicecategory.id");
            // 未找到默认非抵扣
            if (invoiceTypeId == null || invoiceTypeId == 0) {
               // Suppliers without a category get no match, so their bills receive the fallback
               // type.
               continue;
            } else {
                for (Map.Entry<Object, DynamicObject> bizTypeIdEntry : invoiceBizTypeMap.entrySet()) {
                    DynamicObject invoiceBizType = bizTypeIdEntry.getValue();
                    DynamicObjectCollection mulInvoiceTypes = invoiceBizType.getDynamicObjectCollection("mulinvoicetype");
                    Set invoiceTypeIds = (Set) mulInvoiceTypes.stream().map(t -> t.get("FBasedataId.id"))
                            .collect(Collectors.toSet());
                    // When several types list the same category, the one iterated last replaces
                    // earlier matches for this supplier.
                    if (invoiceTypeIds.contains(invoiceTypeId)) {
                        invoiceTypeMap.put(asst.get("id"), invoiceBizType);
                    }
                }
            }
        }

        for (DynamicObject finBill : finApBills) {
            DynamicObject asstact = finBill.getDynamicObject("asstact");
            if (ObjectUtils.isEmpty(asstact)) {
                // With no counterparty, the fallback type is set even if the bill already carries
                // one.
                finBill.set("invoicebiztype",
                        specInvoiceTypeMap.get(1533341968170710016L));
            } else {
                Long asstactId = asstact.getLong("id");
                DynamicObject invoiceBizType = finBill.getDynamicObject("invoicebiztype");
                // An existing invoice business type is kept; only empty ones are looked up.
                if (invoiceBizType == null) {
                    Object invoiceBizTypeId = invoiceTypeMap.get(asstactId);
                    // 校验供应商信息单据类型 与发票微业务类型是否配置关联 未找到默认非抵扣
                    if (invoiceBizTypeId == null) {
                        finBill.set("invoicebiztype",
                                specInvoiceTypeMap.get(1533341968170710016L));
                    } else {
                        finBill.set("invoicebiztype", invoiceBizTypeId);
                    }
                }
            }

            //根据纳税人类型和发票类型 填充是否可抵扣字段
            String taxPayerType = finBill.getString("org.taxpayertype");
            long invBizType = finBill.getLong("invoicebiztype.id");
            // With no taxpayer type, a bill is deductible when its type is unset (id 0) or
            // SP00002_S. With taxpayer type "1", the same two cases are deductible. Any other
            // taxpayer type is not deductible: "2" with SP00002_S gives false.
            if(StringUtils.isEmpty(taxPayerType)){
                //纳税人类型为空
                if(invBizType==0 || (InvoiceBizTypeEnum.SP00002_S.getValue() == invBizType)){//发票未录入或者是日常业务默认是抵扣的
                    finBill.set("istaxdeduction",Boolean.TRUE);
                }else{
                    finBill.set("istaxdeduction",Boolean.FALSE);
                }
            }else{
                if("1".equals(taxPayerType) && (InvoiceBizTypeEnum.SP00002_S.getValue() == invBizType || invBizType==0)){
                    finBill.set("istaxdeduction",Boolean.TRUE);
                }else{
                    finBill.set("istaxdeduction",Boolean.FALSE);
                }
            }
        }
    }

    /**
     * 根据往来单位主数据整单赋值银行账号与开户银行
     * @param targetEntity
     */
    private void setBankCount4Asst(DynamicObject targetEntity){
        //往来单位主数据对象
        DynamicObject asstact = targetEntity.getDynamicObject("asstact");
        // Fills payeebanknum and bebank from the counterparty's bank rows, reading a supplier or
        // customer record according to the counterparty's entity type.
        if (ObjectUtils.isEmpty(asstact)) {
            return;
        }
        Object asstactPk = asstact.getPkValue();
        //判断往来单位是否为供应商
        boolean isSupplier = "bd_supplier".equals(asstact.getDataEntityType().getName());
        DynamicObject asstactFieldValue = null;
        if(isSupplier){
            asstactFieldValue = BusinessDataServiceHelper.loadSingleFromCache("bd_supplier",
                    "entry_bank.bankaccount, entry_bank.bank,entry_bank.isdefault_bank",
                    new QFilter[] { new QFilter("id", "=", asstactPk) });
        }else{
            asstactFieldValue =BusinessDataServiceHelper.loadSingleFromCache("bd_customer",
                    "entry_bank.bankaccount, entry_bank.bank,entry_bank.isdefault_bank",
                    new QFilter[] { new QFilter("id", "=", asstactPk) });
        }
        DynamicObjectCollection entryBanks = asstactFieldValue.getDynamicObjectCollection("entry_bank");
        DynamicObject defaultBank = null;
        if (!ObjectUtils.isEmpty(entryBanks)) {
            //只有一条银行信息
            if(entryBanks.size() == 1){
                // A single bank row is taken even if it is not flagged default.
                defaultBank = entryBanks.get(0);
            }else {
                // With several rows, the first one flagged default wins, and row 0 is the
                // fallback. Example: rows [unflagged, default, default] give row 1; all unflagged
                // give row 0.
                for (int i = 0; i < entryBanks.size(); i++) {
                    if (entryBanks.get(i).getBoolean("isdefault_bank")) {
                        defaultBank = entryBanks.get(i);
                        break;
                    }else if(i == 0){
                        defaultBank = entryBanks.get(0);
                    }
                }
            }
        }
        if(defaultBank!=null){
            String acctBank = defaultBank.getString("bankaccount");
            DynamicObject bank = defaultBank.getDynamicObject("bank");
            // An empty account or bank leaves the existing field value untouched.
            if(!ObjectUtils.isEmpty(acctBank)){
                targetEntity.set("payeebanknum", acctBank);
            }
            if(!ObjectUtils.isEmpty(bank)){
                targetEntity.set("bebank", bank);
            }
        }
    }
}
