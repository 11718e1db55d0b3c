/*
 * Fills derived fields on receivable finance bills produced by a cooperation-platform conversion,
 * just before they are saved. prepareData runs once per save and caches three things in instance
 * fields that the per-bill steps then read: each organisation's receivable initialisation record,
 * the internal customer and supplier ids, and the candidate plan split schemes. A first pass over
 * the bills checks initialisation, sets header date, currency and receiving-org values, and
 * computes local-currency and open amounts on each detail entry. A second pass totals those
 * entries into the header and builds the payment plan, and book dates are set for all bills at the
 * end.
 */
package kd.fi.arapcommon.ct.convert;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.ctbotp.plugin.save.ICtSavePlugIn;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeSaveEventArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.plugin.ArApConvert.Plan.ArPlanSplitAndBuilder;
import kd.bos.ext.fi.plugin.ArApConvert.Plan.PlanSplitSchemeServiceHelper;
import kd.bos.ext.fi.plugin.ArApConvert.TaxCodeConvertHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.business.price.FXPriceLocalCalculator;
import kd.fi.arapcommon.helper.BookDateHelper;
import kd.fi.arapcommon.helper.QuotationHelper;
import kd.fi.arapcommon.util.EmptyUtils;

public class CtBillToFinArConvertSavePlugin implements ICtSavePlugIn {
    /**
     * 日志
     */
    private static Log logger = LogFactory.getLog(CtBillToFinArConvertSavePlugin.class);
    
    /**
     * 组织应收初始化信息
     */
    private Map<Long, DynamicObject> orgInitMap;
    
    /**
     * 汇率转换规则
     */
    public static final String ExRate_CONVERT_MODE_DIRECT   = "0";
    
    /**
     * Codes kept in the bill's quotation field: "0" marks direct quotation and "1" marks indirect
     * quotation.
     */
    public static final String ExRate_CONVERT_MODE_INDIRECT = "1";
	
	/**
     * 存放整单是否为含税价的map
     */
    private final Map<Long, Boolean> orgIsTaxMap = new HashMap<>(1);

    /**
     * 内部业务伙伴id
     */
    private final List<Object> bizPartnerIds = new ArrayList<>(8);

    /**
     * 应收拆分方案
     */
    private DynamicObject[] needMatchSplitSchemes;
    
	

	/**
	 * prepareData must come first because every later step reads its caches. A failed
	 * initialisation check throws KDBizException and stops the whole save, not just the one bill.
	 */
	@Override
	public void beforeSave(BeforeSaveEventArgs e) {

		List<DynamicObject> entities = e.getDynamicObjects();
		this.prepareData(entities);
        for (DynamicObject finArBill : entities) {
			DynamicObject org = finArBill.getDynamicObject("org");
			if(ObjectUtils.isEmpty(org)){
				// A bill without an org is passed over; later bills go on.
				continue;
			}
			// checkOrgInit runs before setHeadValue because setBizDate and setInitValue read the
			// init record without checking it for null.
			checkOrgInit(org, orgInitMap, true);
            setHeadValue(finArBill);
			setDetailEntryValue(finArBill);
		}
		// The header totals read e_reclocalamt, e_localamt, e_taxlocalamt and e_adjustlocalamt,
		// which setDetailEntryValue wrote in the first pass, so entries must be filled before they
		// are summed.
		for (DynamicObject finArBill : entities) {
			setHeadAmtValue(finArBill);
			setPlanEntryValue(finArBill);
		}
		//计算入账日期
		BookDateHelper.setBookDate(entities.toArray(new DynamicObject[] {}), true);
		logger.info("CtBillToFinArConvertPlugin.afterConvert end");
	}

	/**
     * 准备数据
     * 
     * @param entities 目标对象数据包
     */
    private void prepareData(List<DynamicObject> entities) {
        logger.info("CtBillToFinArConvertPlugin.prepareData start");
        //收集（组织id）
		Set<Long> orgIds = new HashSet<>(1);
		
        // Ids are grouped by asstacttype so each partner type needs only one query; an id shared
        // by several bills is added once per bill.
        Map<String, List<Object>> asstactTypeToAsstactIdMap = new HashMap<>(8);
        //合作伙伴信息
        for (DynamicObject entity : entities) {
            // 伙伴信息
            List<Object> asstactIds = asstactTypeToAsstactIdMap.computeIfAbsent(entity.getString("asstacttype"), c -> new ArrayList<>(8));           
            asstactIds.add(entity.getLong("asstact.id"));          
            //组织
            long orgId = entity.getLong("org.id");
			// An org id of 0 means the bill has no org, so that bill is left out of the init and
			// tax lookups.
			if(orgId!=0){
				orgIds.add(orgId);
			}
        }
        //应收初始化信息
        orgInitMap = loadInitInfos(orgIds, true);
		for (Long orgId : orgIds) {
			//整单是否含税,确定价税合计和无税合计的计算
			orgIsTaxMap.put(orgId, TaxCodeConvertHelper.isNeedTax(orgId, true));
		}

        //内部业务伙伴
        for (Map.Entry<String, List<Object>> mapEntry : asstactTypeToAsstactIdMap.entrySet()) {
            // Only the bd_customer and bd_supplier groups can produce ids; other partner types add
            // nothing.
            bizPartnerIds.addAll(getBizPartnerIds(mapEntry.getKey(), mapEntry.getValue()));
        }

        // Loaded once with 0L as the second argument and reused for every bill.
        needMatchSplitSchemes = PlanSplitSchemeServiceHelper.getMatchSchemes("ar_finarbill", 0L);

        logger.info("CtBillToFinArConvertPlugin.prepareData end");
    }


    /**
     * Sets header values on one bill whose org has passed checkOrgInit. An exchange rate already
     * on the bill tells setInitValue to treat the rate as preset. recorg ends as the original
     * recorg if that is a fund org, else the bill's org if that is a fund org, else null. For
     * example, a non-fund recorg with a fund org gives the org, and when both are non-fund the
     * result is null.
     */
    private void setHeadValue(DynamicObject finArBill) {
        logger.info("BillToFinArConvertPlugin.setHeadValue start");
        DynamicObject org = finArBill.getDynamicObject("org");
        // Because the rule is null, ruleIsSetting returns false, so the date is always aligned to
        // the init date here.
        setBizDate(finArBill, orgInitMap.get(org.getLong("id")), null);
        //设置本位币、汇率表、报价方式及汇率
        boolean isSettingForExchange = EmptyUtils.isNotEmpty(finArBill.get("exchangerate"));
        setInitValue(finArBill, orgInitMap.get(org.getLong("id")),isSettingForExchange);
        //收款组织不是资金组织时取组织，组织也不是资金组织则清空
        DynamicObject recorg = finArBill.getDynamicObject("recorg");
		if (ObjectUtils.isEmpty(recorg) || !recorg.getBoolean("fisbankroll")) {
            finArBill.set("recorg", org);
            recorg = org;
        }
        if(!ObjectUtils.isEmpty(recorg) && !recorg.getBoolean("fisbankroll")){
            finArBill.set("recorg", null);
        }
		//往来户是否为内部业务伙伴
		finArBill.set("relationpay", bizPartnerIds.contains(finArBill.getLong("asstact.id")));
        logger.info("CtBillToFinArConvertPlugin.setHeadValue end");
    }
	/**
     * 校验组织初始化信息
     *
     * @param org        组织
     * @param orgInitMap orgInitMap
     * @param isAr       是否为应收
     */
    private void checkOrgInit(DynamicObject org, Map<Long, DynamicObject> orgInitMap, boolean isAr) {
        // org期初信息
        DynamicObject orgInit = orgInitMap.get(org.getLong("id"));
        //判断依据为是否有系统开始日期，没有则为未进行初始化
        boolean isInit = true;
        // An org counts as initialised only when its init record exists and has a startdate;
        // isfinishinit is loaded but not checked.
        if (orgInit == null) {
            isInit = false;
        } else {
            Date startdate = orgInit.getDate("startdate");
            if (startdate == null) {
                isInit = false;
            }
        }
        if (!isInit) {
            //区分应收应付，报错内容不一致
            ErrorCode ARAPORGNAME_NOT_SET;
            // isAr picks between the receivable and the payable message; beforeSave always passes
            // true.
            if(isAr) {
                ARAPORGNAME_NOT_SET = new ErrorCode("ARAPORGNAME_NOT_SET_2",
                        ResManager.loadKDString("组织:%1$s没有进行应收初始化设置，请到应收应用下先进行结束初始化后再试。", "ARAPORGNAME_NOT_SET_2", "bos-ext-fi"));
            }else{
                ARAPORGNAME_NOT_SET = new ErrorCode("ARAPORGNAME_NOT_SET_1",
                        ResManager.loadKDString("组织:%1$s没有进行应付初始化设置，请到应付应用下先进行结束初始化后再试。", "ARAPORGNAME_NOT_SET_1", "bos-ext-fi"));
            }
            // The org's localised name fills %1$s in the message.
            throw new KDBizException(ARAPORGNAME_NOT_SET, new Object[]{org.getLocaleString("name").getLocaleValue()});
        }
    }
     /**
     * 查询所有orgId的初始化信息
     *
     * @param orgIds orgIds
     * @param isAr   为true查应收初始化，否则查应付初始化
     * @return 初始化信息
     */
    private Map<Long, DynamicObject> loadInitInfos(Set<Long> orgIds, boolean isAr) {
        Map<Long, DynamicObject> initInfoMap = new HashMap<>(8);
        // One query covers every org in the save.
        QFilter qFilter = new QFilter("org", "in", orgIds);

        if (isAr) {
            //应收期初，优先取主账簿
            DynamicObject[] inits = BusinessDataServiceHelper.load("ar_init",
                    getInitSelectors() + ", policytype.type",
                    new QFilter[]{qFilter}
            );

            for (DynamicObject initInfo : inits) {
                Long orgId = initInfo.getLong("org.id");
                String policytype = initInfo.getString("policytype.type");
                // When an org has several receivable init records, the master one wins whatever
                // the load order; otherwise the first record loaded is kept. Loaded as secondary
                // then master, the secondary is stored and then replaced; loaded as master then
                // secondary, putIfAbsent leaves the master in place.
                if ("master".equals(policytype)) {
                    initInfoMap.put(orgId, initInfo);
                } else {
                    initInfoMap.putIfAbsent(orgId, initInfo);
                }
            }
        } else {
            //应付期初
            DynamicObject[] inits = BusinessDataServiceHelper.load("ap_init",
                    CtBillToFinArConvertSavePlugin.this.getInitSelectors(),
                    new QFilter[]{qFilter}
            );
            // For payables each org keeps the last record loaded.
            for (DynamicObject initInfo : inits) {
                initInfoMap.put(initInfo.getLong("org.id"), initInfo);
            }
        }

        return initInfoMap;
    }
    /**
     * 查询初始化信息的属性字段字符串
     *
     * @return 查询字段字符串
     */
    private String getInitSelectors() {
        // Returns a comma-joined field list; loadInitInfos appends policytype.type for
        // receivables.
        List<String> selectors = new ArrayList<>(8);
        selectors.add("id");
        selectors.add("org");
        selectors.add("standardcurrency");
        selectors.add("exratetable");
        selectors.add("isfinishinit");
        selectors.add("startdate");
        selectors.add("currentdate");
        return String.join(",", selectors);
    }
    /**
     * 设置业务日期：转换规则中未设置时，业务日期早于初始化的当前日期（为空取开始日期）则取该日期 <br>
     * 业务日期为空时，默认当前系统日期
     *
     * @param finBill   finBill
     * @param init      finBill对应的期初对象
     * @param rule      转换规则
     */
    private void setBizDate(DynamicObject finBill, DynamicObject init, ConvertRuleElement rule) {
        boolean isSettingForBizDate = ruleIsSetting(rule, false, "bizdate");
        Date bizdate = finBill.getDate("bizdate");
        if (!isSettingForBizDate) {
            // The reference date is currentdate, or startdate when currentdate is empty. A bizdate
            // earlier than the reference is moved up to it, never down.
            Date currentdate = ObjectUtils.isEmpty(init.getDate("currentdate")) ? init.getDate("startdate") : init.getDate("currentdate");
            if (currentdate != null && bizdate != null) {
                if (currentdate.compareTo(bizdate) > 0) {
                    finBill.set("bizdate", currentdate);
                }
            }
        }
        // This tests the bizdate read before any change, so a missing date becomes the current
        // system time and gets no alignment.
        if (bizdate == null) {
            finBill.set("bizdate", new Date());
        }
    }
    /**
     * 设置单据体字段值
     * @param finArBill
     */
    private void setDetailEntryValue(DynamicObject finArBill) {
        logger.info("CtBillToFinArConvertSavePlugin.setDetailEntryValue start");
        //本位币金额精度
        int basePrecision = finArBill.getInt("basecurrency.amtprecision");
        boolean includeTax = finArBill.getBoolean("isincludetax");
        String quotation = finArBill.getString("quotation");
        BigDecimal exchangeRate = finArBill.getBigDecimal("exchangerate");
        // A zero rate with indirect quotation is treated as direct only for this calculation; the
        // bill's quotation field is left unchanged.
        if(exchangeRate.compareTo(BigDecimal.ZERO) == 0 && ExRate_CONVERT_MODE_INDIRECT.equals(quotation)){
            //直接报价
            quotation = CtBillToFinArConvertSavePlugin.ExRate_CONVERT_MODE_DIRECT;
        }
        DynamicObjectCollection entrys = finArBill.getDynamicObjectCollection("entry");
        for (DynamicObject entry : entrys) {
            //税额 价税合计 金额 折扣额 调整金额
            BigDecimal e_tax = entry.getBigDecimal("e_tax");
            BigDecimal e_recAmount = entry.getBigDecimal("e_recamount");
            BigDecimal e_amount    = entry.getBigDecimal("e_amount");
            BigDecimal discountamount = entry.getBigDecimal("e_discountamount");
            BigDecimal eAdjustamount = entry.getBigDecimal("e_adjustamount");
            // e_recamount is not passed in; the local tax-inclusive total comes from
            // getPriceTaxTotalLocal.
            FXPriceLocalCalculator calculator = new FXPriceLocalCalculator(
                    includeTax,
            		e_tax,
            		e_amount,
                    discountamount,
                    exchangeRate,
                    basePrecision,
                    eAdjustamount,
                    quotation
            );
            calculator.calculate();
            //本位币金额
            BigDecimal e_amountbase = calculator.getAmountLocal();
            //本位币税金
            BigDecimal e_taxlocamt = calculator.getTaxLocal();
            //本位币价税合计
            BigDecimal e_pricetaxtotalbase = calculator.getPriceTaxTotalLocal();
            //本位币折扣金额
            BigDecimal discountamountLocal = calculator.getDiscountamountLocal();

            BigDecimal e_adjustlocalamt = calculator.getAdjustamtlocal();
			// A new bill starts fully open, so the unsettled and uninvoiced local amounts both
			// equal the local tax-inclusive total.
			entry.set("e_discountlocalamt", discountamountLocal);
			entry.set("e_localamt", e_amountbase);
			entry.set("e_taxlocalamt", e_taxlocamt);
			entry.set("e_reclocalamt", e_pricetaxtotalbase);
            entry.set("e_unsettlelocalamt", e_pricetaxtotalbase);
            entry.set("e_adjustlocalamt",e_adjustlocalamt);
            entry.set("e_uninvoicedlocalamt",e_pricetaxtotalbase);

            // Open amounts differ by base. Unverified and unconfirmed amounts use the net
            // e_amount, while unlocked, unsettled and uninvoiced amounts use the tax-inclusive
            // e_recamount. Open quantities copy e_quantity, and the unconfirmed base quantity
            // copies e_baseunitqty.
            BigDecimal quantity = entry.getBigDecimal("e_quantity");
            BigDecimal e_baseunitqty = entry.getBigDecimal("e_baseunitqty");

			// 未核销金额
			entry.set("e_unverifyamt", e_amount);
			// 未锁定金额
			entry.set("e_unlockamt", e_recAmount);
			// 未结算金额
			entry.set("e_unsettleamt", e_recAmount);
            //未确认金额
            entry.set("e_unconfirmamt", e_amount);
            //未开票金额
            entry.set("e_uninvoicedamt", e_recAmount);
            entry.set("e_unconfirmqty", quantity);
            entry.set("e_unconfirmbaseqty", e_baseunitqty);

			// 未核销数量
			entry.set("e_unverifyqty", quantity);
			// 未开票数量
			entry.set("e_uninvoicedqty", quantity);

        }
        logger.info("CtBillToFinArConvertSavePlugin.setDetailEntryValue end");
    }
    /**
     * 设置表头金额字段值
     * @param finArBill
     */
    private void setHeadAmtValue(DynamicObject finArBill) {
        logger.info("BillToFinArConvertPlugin.setHeadAmtValue start");
		//各个金额合计值
		BigDecimal priceTaxTotal= BigDecimal.ZERO;
		BigDecimal priceTaxTotalBase= BigDecimal.ZERO;
		BigDecimal amount=BigDecimal.ZERO;
		BigDecimal amountBase=BigDecimal.ZERO;
		BigDecimal tax= BigDecimal.ZERO;
		BigDecimal taxLocAmt= BigDecimal.ZERO;
		//调整金额
        BigDecimal adjustamt = BigDecimal.ZERO;
        BigDecimal adjustamtlocal = BigDecimal.ZERO;
		List<DynamicObject> entrys = finArBill.getDynamicObjectCollection("entry");
		// Entries are summed as they stand; a bill with no entries gets zero in every header
		// amount.
		for (DynamicObject entry : entrys) {
            priceTaxTotal=priceTaxTotal.add(entry.getBigDecimal("e_recamount"));
            priceTaxTotalBase=priceTaxTotalBase.add(entry.getBigDecimal("e_reclocalamt"));
            amount=amount.add(entry.getBigDecimal("e_amount"));
            amountBase=amountBase.add(entry.getBigDecimal("e_localamt"));
            tax=tax.add(entry.getBigDecimal("e_tax"));
            taxLocAmt=taxLocAmt.add(entry.getBigDecimal("e_taxlocalamt"));

            adjustamt = adjustamt.add(entry.getBigDecimal("e_adjustamount"));
            adjustamtlocal = adjustamtlocal.add(entry.getBigDecimal("e_adjustlocalamt"));
		}

        //价税合计
		finArBill.set("recamount", priceTaxTotal);
		finArBill.set("reclocalamt", priceTaxTotalBase);
		//无税合计
		finArBill.set("amount", amount);
		finArBill.set("localamt", amountBase);
		//税额
		finArBill.set("tax", tax);
		//本位币税额
		finArBill.set("taxlocamt", taxLocAmt);
        //未核销、未结算金额
        finArBill.set("unverifyamount", amount);
        // The header follows the entry rules: unverifyamount takes the net total, while unsettled
        // and uninvoiced amounts take the tax-inclusive total. Entries with e_recamount 100 and 50
        // and e_amount 90 and 45 give 150 for recamount, unsettleamount and uninvoicedamt, and 135
        // for amount and unverifyamount.
        finArBill.set("unsettleamount", priceTaxTotal);
        finArBill.set("unsettlelocalamt", priceTaxTotalBase);

		//调整金额
        finArBill.set("adjustamount", adjustamt);
        finArBill.set("adjustlocalamt", adjustamtlocal);

        //未开票金额
        finArBill.set("uninvoicedamt",priceTaxTotal);
        finArBill.set("uninvoicedlocalamt",priceTaxTotalBase);

        logger.info("BillToFinArConvertPlugin.setHeadAmtValue end");
    }
    /**
     * 设置应收计划实体集合
     *
     * @param finArBill
     */
    private void setPlanEntryValue(DynamicObject finArBill) {
        logger.info("BillToFinArConvertPlugin.setPlanEntryValue start");
        // The matched scheme is stored on the bill before plan rows are built from it;
        // setHeadDueDate reads the resulting planentity rows, so it must run after splitAndBuild.
        DynamicObject matchSplitScheme = PlanSplitSchemeServiceHelper.matchSingleScheme(finArBill, needMatchSplitSchemes);
        finArBill.set("splitscheme", matchSplitScheme);
        ArPlanSplitAndBuilder.splitAndBuild(finArBill, matchSplitScheme);
        //设置表头到期日
        setHeadDueDate(finArBill);
        logger.info("BillToFinArConvertPlugin.setPlanEntryValue end");
    }
    /**
     * 返回计划实体集合中最远的计划到期日到表头
     *
     * @param finArBill
     */
    private void setHeadDueDate(DynamicObject finArBill) {
        // Starts from the header duedate and keeps the latest planduedate. A null starting value
        // takes the first plan date, and null plan dates are otherwise ignored. With the header
        // empty and plan dates D1 then a later D2, the result is D2. With no plan rows the header
        // date stays as it was.
        Date planMaxDuedate = finArBill.getDate("duedate");
        DynamicObjectCollection planEntries = finArBill.getDynamicObjectCollection("planentity");
        for (DynamicObject planEntry : planEntries) {
            Date planEntryDueDate = planEntry.getDate("planduedate");
            if (planMaxDuedate == null) {
                planMaxDuedate = planEntryDueDate;
                continue;
            }
            if (null != planEntryDueDate) {
                planMaxDuedate = planEntryDueDate.after(planMaxDuedate) ? planEntryDueDate : planMaxDuedate;
            }
        }
        finArBill.set("duedate", planMaxDuedate);
    }
    /**
     * 设置币别相应的属性值
     *
     * @param finBill   finBill
     * @param init      finBill对应的期初对象
     * @param isSetting 是否为重新设置
     */
    public static void setInitValue(DynamicObject finBill, DynamicObject init, boolean isSetting) {
        // basecurrency is always replaced by the init standard currency, while exratetable and
        // exratedate are filled only when empty, and the date defaults to now.
        DynamicObject basecurrency = init.getDynamicObject("standardcurrency");
        finBill.set("basecurrency", basecurrency);
        if (ObjectUtils.isEmpty(finBill.get("exratetable"))) {
            finBill.set("exratetable", init.getDynamicObject("exratetable"));
        }
        if (ObjectUtils.isEmpty(finBill.get("exratedate"))) {
            finBill.set("exratedate", new Date());
        }
        long srcCurrencyId = finBill.getLong("currency.id");
        String quotation = finBill.getString("quotation");
        BigDecimal exchangerate = finBill.getBigDecimal("exchangerate");
        // 未设置汇率或报价方式为直接报价时，重新确定报价方式和汇率
        if (!isSetting || ObjectUtils.isEmpty(exchangerate) || BigDecimal.ZERO.compareTo(exchangerate) == 0 || ObjectUtils.isEmpty(quotation)
            || quotation.equals(ExRate_CONVERT_MODE_DIRECT)) {
            // Reached when the rate is not preset, the rate is empty or zero, or the quotation is
            // empty or direct. An indirect quote with a nonzero preset rate is kept as is.
            long destCurrencyId = basecurrency.getLong("id");
            if (srcCurrencyId == destCurrencyId) {
                finBill.set("quotation", ExRate_CONVERT_MODE_DIRECT);
                finBill.set("exchangerate", (BigDecimal.valueOf(1)));
            } else {
                //取汇率表中的报价方式和汇率
                QuotationHelper quotationHelper = new QuotationHelper();
                // For differing currencies the rate table, looked up by exratedate, supplies both
                // quote mode and rate. Each is applied only where it is still open: quotation only
                // when empty or direct, and rate only when not preset, empty or zero. For example,
                // with isSetting true, quotation "0" and rate 7.1, quotation takes the table's
                // mode and 7.1 stays.
                Tuple<String, BigDecimal> tuple =
                    quotationHelper.getExchangeRateMap(finBill.getLong("exratetable.id"), srcCurrencyId, destCurrencyId, finBill.getDate("exratedate"));
                if (ObjectUtils.isEmpty(quotation) || quotation.equals(ExRate_CONVERT_MODE_DIRECT)) {
                    finBill.set("quotation", tuple.item1);
                }
                if (!isSetting || ObjectUtils.isEmpty(exchangerate) || BigDecimal.ZERO.compareTo(exchangerate) == 0) {
                    finBill.set("exchangerate", tuple.item2);
                }
            }
        }

    }
    /**
     * Runs one primary-key query for the given ids, keeping customers or suppliers whose
     * internal_company is nonzero; any other type, or an empty id list, yields an empty list.
     */
    private static List<Object> getBizPartnerIds(String asstactType, List<Object> asstactIds) {
        List<Object> bizPartnerIds = new ArrayList<>(2);
        if (!asstactIds.isEmpty() && ("bd_customer".equals(asstactType) || "bd_supplier".equals(asstactType))) {
            bizPartnerIds = QueryServiceHelper.queryPrimaryKeys(asstactType, new QFilter[] {new QFilter("id", "in", asstactIds), 
                new QFilter("internal_company", "!=", 0L)}, "", -1);
        }
        return bizPartnerIds;
    }
    /**
     * 目标字段在转换规则的字段映射中已设置取值时，返回true，反之false
     *
     * @param rule              转换规则
     * @param onlySourceField   是否只判断源字段取值
     * @param fieldKey          需要判断的字段标识
     * @return 字段是否依据转换规则进行取值
     */
    private static boolean ruleIsSetting(ConvertRuleElement rule, boolean onlySourceField, String fieldKey) {
        // A null rule or an empty field key gives false.
        boolean isSetting = false;
        if (rule != null && !ObjectUtils.isEmpty(fieldKey)) {
            List<FieldMapItem> fieldMaps = rule.getFieldMapPolicy().getFieldMaps();
            for (FieldMapItem field : fieldMaps) {
                // 找到目标字段
                if (fieldKey.equals(field.getTargetFieldKey())) {
                    // 通过源字段取值
                    if ("SourceField".equals(field.getConvertType()) && !ObjectUtils.isEmpty(field.getSourceFieldKey())) {
                        isSetting = true;
                    } else if (!onlySourceField && !"SourceField".equals(field.getConvertType()) && !ObjectUtils.isEmpty(field.getFormula())) {
                        // 使用公式取值
                        isSetting = true;
                    }
                    // Only the first field map for the target key is judged. A source-field
                    // mapping counts when it names a source field. Any other mapping counts when
                    // it has a formula and onlySourceField is false.
                    break;
                }
            }
        }
        return isSetting;
    }
}
