/*
 * Gathers the settings for one exchange-adjustment run of an AR or AP organization, all worked out
 * once in the constructor and then read through getters. The constructor loads the org's
 * initialization record to get its start period and standard currency. It then fixes the date
 * range and previous period, either for the month before the start period (isPeriod true) or for a
 * given adjustment period. It also reads the material-settle parameter and two cached settings
 * that decide whether cas is included and how big a batch is. The setters only overwrite single
 * values and never recompute the ones derived from them.
 */
package kd.fi.arapcommon.vo.adjexch;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.helper.PeriodHelper;
import kd.fi.arapcommon.helper.SettingMapperHelper;
import kd.fi.arapcommon.helper.SystemParameterHelper;
import kd.fi.arapcommon.util.DateUtils;
import kd.fi.arapcommon.util.EmptyUtils;

public class AdjustExchangeContext {
    private Long orgId;
    private Long periodId;
    private Date startDate;
    private Date endDate;
    private Long lastPeriodId;
    private Long standardCurrencyId;
    private int precision;
    private boolean isPeriod = false;
    private String bizSystem;
    private boolean isMaterialSettle;
    /**
     * Batch size; stays 1000 unless the batchcount setting holds only digits.
     */
    private int billCount = 1000;
    /**
     * Stays true unless the removeapps setting is exactly "cas" once trimmed.
     */
    private boolean includeCas = true;
    /**
     * These empty maps are replaced by the constructor's arguments, so callers see the very maps
     * they passed in.
     */
    private Map<String, BigDecimal> exchangeRateMap = new HashMap<>(16);
    private Map<String, String> quotationMap = new HashMap<>(16);
    protected static final Log logger = LogFactory.getLog(AdjustExchangeContext.class);

    public AdjustExchangeContext(String bizSystem, long orgId, boolean isPeriod, Long adjExchPeriodId,
                                 Map<String, BigDecimal> rateMap, Map<String, String> quottationMap) {
        // Any bizSystem other than "AR", including null or lowercase "ar", reads the AP init
        // entity and, further down, the AP parameter.
        String initEntityName = "AR".equals(bizSystem) ? "ar_init" : "ap_init";
        // The org needs an init record, since both branches below read its start period and
        // standard currency.
        DynamicObject init = BusinessDataServiceHelper.loadSingle(initEntityName, "startperiod,standardcurrency",
                new QFilter[] {new QFilter("org", "=", orgId)});
        logger.info("AdjustExchangeContext 获取组织初始化设置，实体标识：[{}]， id：[{}]", initEntityName,
                EmptyUtils.isNotEmpty(init) ? init.get("id") : "0");
        this.bizSystem = bizSystem;
        this.orgId = orgId;
        this.exchangeRateMap = rateMap;
        this.quotationMap = quottationMap;
        DynamicObject startPeriod = init.getDynamicObject("startperiod");
        logger.info("AdjustExchangeContext 初始化启用期间:[{}]", EmptyUtils.isNotEmpty(startPeriod) ? startPeriod.get("name") : "0");
        // 初始化单据
        if (isPeriod) {
            // Opening-balance mode uses no real adjustment period: periodId is 0 and lastPeriodId
            // is null.
            this.periodId = 0L;
            this.isPeriod = isPeriod;
            // 取启用期间上个月最大和最小日期
            Date startPeriodFirstDate = startPeriod.getDate("begindate");
            this.startDate = DateUtils.getLastMonthDate(startPeriodFirstDate);
            // Derived from the startDate set just above, so these two lines must stay in this
            // order.
            this.endDate = DateUtils.getMaxMonthDate(this.startDate);
            this.lastPeriodId = null;
            this.standardCurrencyId = init.getDynamicObject("standardcurrency").getLong("id");
            // The amount precision of the standard currency, loaded from cache; the other branch
            // does the same lookup.
            this.precision = BusinessDataServiceHelper.loadSingleFromCache(this.standardCurrencyId, "bd_currency")
                .getInt("amtprecision");
            logger.info("AdjustExchangeContext 业务主币种金额精度:[{}]", this.precision);
        } else { // 周期单据
            this.periodId = adjExchPeriodId;
            this.isPeriod = isPeriod;
            // In period mode the adjustment period's bd_period record supplies the begin and end
            // dates of the range.
            DynamicObject period = BusinessDataServiceHelper.loadSingleFromCache(periodId, "bd_period");
            logger.info("AdjustExchangeContext 调汇期间：[{}]",
                EmptyUtils.isNotEmpty(period) ? period.get("name") : "0");
            this.startDate = period.getDate("begindate");
            this.endDate = period.getDate("enddate");
            logger.info("AdjustExchangeContext 调汇期间开始时间：[{}]，调汇期间结束时间：[{}]", this.startDate, this.endDate);
            // If the adjustment period is the org's start period, there is no earlier period to
            // look up, so 0 marks the previous period; otherwise PeriodHelper finds it.
            if (startPeriod.getPkValue().equals(adjExchPeriodId)) {
                this.lastPeriodId = 0L;
            } else {
                this.lastPeriodId = PeriodHelper.getPrevPeriod(this.periodId).getLong("id");
            }
            this.standardCurrencyId = init.getDynamicObject("standardcurrency").getLong("id");
            this.precision = BusinessDataServiceHelper.loadSingleFromCache(this.standardCurrencyId, "bd_currency")
                .getInt("amtprecision");
            logger.info("AdjustExchangeContext 业务主币种金额精度:[{}]", this.precision);
        }
        if ("AR".equals(bizSystem)) {
            // Material settle is on only when the parameter value is "1"; any other value, null
            // included, leaves it false.
            this.isMaterialSettle = "1".equals(SystemParameterHelper.getARAppParameter(this.orgId, "ar_003"));
        } else {
            this.isMaterialSettle = "1".equals(SystemParameterHelper.getAPAppParameter(this.orgId, "ap_003"));
        }
        String removeapps = SettingMapperHelper.getValueFromCache("adjustexchange", "removeapps");
        // The emptiness check runs first, so trim is never called on null; " cas " matches, while
        // "cas,gl" leaves cas included.
        if (!ObjectUtils.isEmpty(removeapps) && "cas".equals(removeapps.trim())) {
            this.includeCas = false;
        }
        String batchCount = SettingMapperHelper.getValueFromCache("adjustexchange", "batchcount");
        // Only digits pass the pattern: "500" sets the batch to 500, while "-5" or "1,000" keep
        // the default 1000.
        if (!ObjectUtils.isEmpty(batchCount) && batchCount.trim().matches("^[0-9]*$")) {
            this.billCount = Integer.parseInt(batchCount.trim());
        }
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getLastPeriodId() {
        return lastPeriodId;
    }

    public void setLastPeriodId(Long lastPeriodId) {
        this.lastPeriodId = lastPeriodId;
    }

    public Long getStandardCurrencyId() {
        return standardCurrencyId;
    }

    public void setStandardCurrencyId(Long standardCurrencyId) {
        this.standardCurrencyId = standardCurrencyId;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public boolean isPeriod() {
        return isPeriod;
    }

    /**
     * Changes only the flag; the dates and period ids fixed by the constructor are not recomputed.
     */
    public void setPeriod(boolean period) {
        isPeriod = period;
    }

    public String getBizSystem() {
        return bizSystem;
    }

    public void setBizSystem(String bizSystem) {
        this.bizSystem = bizSystem;
    }

    public boolean isMaterialSettle() {
        return isMaterialSettle;
    }

    public void setMaterialSettle(boolean materialSettle) {
        isMaterialSettle = materialSettle;
    }

    public int getBillCount() {
        return billCount;
    }

    /**
     * Overrides whatever batch size the constructor took from the batchcount setting.
     */
    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    public boolean isIncludeCas() {
        return includeCas;
    }

    public void setIncludeCas(boolean includeCas) {
        this.includeCas = includeCas;
    }

    /**
     * Returns the same map object the constructor received, so any change made through it is seen
     * by whoever holds that map.
     */
    public Map<String, BigDecimal> getExchangeRateMap() {
        return exchangeRateMap;
    }

    public void setExchangeRateMap(Map<String, BigDecimal> exchangeRateMap) {
        this.exchangeRateMap = exchangeRateMap;
    }

    public Map<String, String> getQuotationMap() {
        return quotationMap;
    }

    public void setQuotationMap(Map<String, String> quotationMap) {
        this.quotationMap = quotationMap;
    }
}
