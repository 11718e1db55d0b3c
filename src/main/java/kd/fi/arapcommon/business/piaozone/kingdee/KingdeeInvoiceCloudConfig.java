/*
 * Reads invoice-cloud settings and per-company invoice-cloud configurations, caching the results
 * in ConfigCache. Domains come from the er_stdconfig rows read by loadConfigs. Company
 * configurations are looked up by tax number or organization in either the org-pattern entity or
 * the group-pattern entity, depending on isGroupPattern. Each hit is turned into an
 * InvoiceCloudCfg by transferCfgInfo. Lookups that find no enabled configuration throw a
 * KDBizException rather than returning null, except getClientConfig and getErConfigByOrg.
 */
package kd.fi.arapcommon.business.piaozone.kingdee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.arapcommon.business.piaozone.info.InvoiceCloudCfg;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.fi.arapcommon.util.ErStdConfig;
import kd.fi.arapcommon.util.StringUtils;
import kd.sdk.annotation.SdkDeprecated;

public class KingdeeInvoiceCloudConfig {


    private static Log logger = LogFactory.getLog(HttpServiceHelper.class);

    /**
     * Configuration entity used in organization pattern; also the entity type of the object built
     * by getClientConfig and the prefix of the ConfigCache regions.
     */
    public static final String METADATA_NUMBER = "er_bd_kdinvoicecloudcfg";

    /**
     * Configuration entity queried instead of METADATA_NUMBER when isGroupPattern is true.
     */
    public static final String METADATA_GROUPNUMBER = "er_bd_kdinvoicecloudcfgct";
    private static final String ER_STDCONFIG = "er_stdconfig";
    /**
     * The five keys below are the only er_stdconfig rows loadConfigs reads.
     */
    private static final String NOT_PROD = "invoicecloud.not_prod";
    private static final String DOMAIN_TEST = "invoicecloud.domain_test";
    private static final String DOMAIN_PROD = "invoicecloud.domain_prod";
    private static final String DOMAIN_ARISSUE = "invoicecloud.domain_arissue";
    private static final String DOMAIN_APCOLLECT = "invoicecloud.domain_apcollect";

    /**
     * 开放平台域名
     */
    @SdkDeprecated
    public static String getDomain() {
        // The cached value is returned as is, so while it is present later calls do not read
        // er_stdconfig again.
        String domain = ConfigCache.get(ER_STDCONFIG + "::invoicecloud", "domain", String.class);
        if (ObjectUtils.isEmpty(domain)) {
            Map<String, String> stdconfigMap = loadConfigs();
            if (ObjectUtils.isEmpty(stdconfigMap.get(DOMAIN_ARISSUE))) {
                boolean not_prod = false;
                if (!ObjectUtils.isEmpty(stdconfigMap.get(NOT_PROD))) {
                    not_prod = Boolean.parseBoolean(stdconfigMap.get(NOT_PROD));
                }
                String domain_test = stdconfigMap.get(DOMAIN_TEST);
                String domain_prod = stdconfigMap.get(DOMAIN_PROD);

                domain = not_prod ? domain_test : domain_prod;
                domain = "https://" + domain;
            } else {
                domain = stdconfigMap.get(DOMAIN_ARISSUE);
            }

            // The assembled domain is stored even when it came from the fallback branch, so later
            // calls reuse it.
            ConfigCache.put(ER_STDCONFIG + "::invoicecloud", "domain", domain);
        }

        return domain;
    }

    /**
     * 开放平台域名
     */
    @SdkDeprecated
    public static String getDomain4AP() {
        // Same resolution as getDomain but driven by the apcollect key and cached under
        // "apdomain", so the two domains are cached independently.
        String domain = ConfigCache.get(ER_STDCONFIG + "::invoicecloud", "apdomain", String.class);
        if (ObjectUtils.isEmpty(domain)) {
            Map<String, String> stdconfigMap = loadConfigs();
            if (ObjectUtils.isEmpty(stdconfigMap.get(DOMAIN_APCOLLECT))) {
                boolean not_prod = false;
                if (!ObjectUtils.isEmpty(stdconfigMap.get(NOT_PROD))) {
                    not_prod = Boolean.parseBoolean(stdconfigMap.get(NOT_PROD));
                }
                String domain_test = stdconfigMap.get(DOMAIN_TEST);
                String domain_prod = stdconfigMap.get(DOMAIN_PROD);

                domain = not_prod ? domain_test : domain_prod;
                domain = "https://" + domain;
            } else {
                domain = stdconfigMap.get(DOMAIN_APCOLLECT);
            }

            ConfigCache.put(ER_STDCONFIG + "::invoicecloud", "apdomain", domain);
        }

        return domain;
    }

    /**
     * 获取发票云相关标准配置
     */
    public static Map<String, String> loadConfigs() {
        // Keys with no row are simply missing from the result, so callers get null from map.get
        // and treat it as empty.
        List<String> keys = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        keys.add(NOT_PROD);
        keys.add(DOMAIN_TEST);
        keys.add(DOMAIN_PROD);
        keys.add(DOMAIN_ARISSUE);
        keys.add(DOMAIN_APCOLLECT);
        QFilter qf = new QFilter("key", QCP.in, keys);
        Map<Object, DynamicObject> stdconfigMap = BusinessDataServiceHelper.loadFromCache(ER_STDCONFIG,
                "key, value", new QFilter[]{qf});
        if (!ObjectUtils.isEmpty(stdconfigMap)) {
            for (DynamicObject stdconfig : stdconfigMap.values()) {
                String key = stdconfig.getString("key");
                String value = stdconfig.getString("value");
                // Values are trimmed so stray spaces around a flag or host do not reach
                // parseBoolean or the URL. If two rows share a key, the one iterated last wins.
                if (value != null) {
                    value = value.trim();
                }
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * 获取客户端配置
     */
    public static DynamicObject getClientConfig(String taxRegNum) {

        // getConfig throws when no enabled configuration exists, so a missing tax number surfaces
        // as that exception rather than a null result.
        InvoiceCloudCfg vo = getConfig(taxRegNum);

        DynamicObject config = null;
        if (vo != null) {

            logger.info("getClientConfig.vo:" + vo.getClientId());
            // Builds a new object of the configuration entity type from the value object rather
            // than returning a loaded row.
            config = new DynamicObject(EntityMetadataCache.getDataEntityType(METADATA_NUMBER));
            config.set("taxregnum", vo.getTaxRegnum());
            config.set("client_id", vo.getClientId());
            config.set("client_secret", vo.getClientSecret());
            config.set("encrypt_key", vo.getEncryptKey());
            config.set("reimed_ci", vo.getReimedCi());
            config.set("namenotmatch_ci", vo.getNameNotMatchCi());
            config.set("taxnumnotmatch_ci", vo.getTaxNumNotMatchCi());
            config.set("checknotpass_ci", vo.getCheckNotPassCi());
            config.set("buyernamele5_ci", vo.getBuyerNameLessEqual5Ci());
            config.set("firmname", vo.getFirmname());

            logger.info("getClientConfig.config:" + config.getString("client_id"));

            // All three credentials must be non-empty; otherwise the user is told to maintain the
            // configuration for this tax number.
            if (StringUtils.isEmpty(config.getString("client_id")) || StringUtils.isEmpty(config.getString("client_secret")) || StringUtils.isEmpty(config.getString("encrypt_key"))) {
                throw new KDBizException(String.format(ResManager.loadKDString("请前往“基础资料>财务数据>发票云配置”维护企业税号“%s”的相关配置信息。", "KingdeeInvoiceCloudConfig_0", "fi-arapcommon", new Object[0]), taxRegNum));
            }

        }


        return config;
    }

    /**
     * 采集配置信息
     */
    public static String getTicketParam(String taxRegNum) {
        InvoiceCloudCfg configBO = getConfig(taxRegNum);
        // Encodes the five collection flags as a five-character string of 0/1 in fixed order:
        // reimbursed, name mismatch, tax number mismatch, check not passed, buyer name of five or
        // fewer. Example: only reimbursed and check-not-passed set gives "10010".
        return (configBO.getReimedCi() ? "1" : "0") +
                (configBO.getNameNotMatchCi() ? "1" : "0") +
                (configBO.getTaxNumNotMatchCi() ? "1" : "0") +
                (configBO.getCheckNotPassCi() ? "1" : "0") +
                (configBO.getBuyerNameLessEqual5Ci() ? "1" : "0");
    }

    /**
     * 采集配置信息
     */
    public static String getTicketParam(Long companyId) {
        // Same encoding as the tax-number overload, but the configuration is resolved through
        // getConfig(Long), which throws when none exists.
        InvoiceCloudCfg configBO = getConfig(companyId);
        return (configBO.getReimedCi() ? "1" : "0") +
                (configBO.getNameNotMatchCi() ? "1" : "0") +
                (configBO.getTaxNumNotMatchCi() ? "1" : "0") +
                (configBO.getCheckNotPassCi() ? "1" : "0") +
                (configBO.getBuyerNameLessEqual5Ci() ? "1" : "0");
    }

    /**
     * 获取发票云企业实体
     *
     * @see kd.fi.arapcommon.business.piaozone.kingdee.KingdeeInvoiceCloudConfig#getConfig(java.lang.String, java.lang.Long)
     */
    @SdkDeprecated
    public static InvoiceCloudCfg getConfig(String taxRegNum) {
        // Passes no organization, so a tax number without an enabled configuration always ends in
        // the exception below.
        return getConfig(taxRegNum, null);
    }

    /**
     * 获取发票云企业实体
     *
     * @param taxRegNum 企业税号
     * @param orgId     财务组织（按税号未找到配置时，用该值查找）
     */
    public static InvoiceCloudCfg getConfig(String taxRegNum, Long orgId) {

        // The tax-number cache is read in both patterns but only consulted for an early return in
        // organization pattern; group pattern always queries the group entity.
        InvoiceCloudCfg invoiceCloudCfgBO = ConfigCache.get(METADATA_NUMBER + "::taxregnum", taxRegNum, InvoiceCloudCfg.class);
        // Only enabled configurations match the tax number.
        QFilter[] filters = {new QFilter("taxregnum", QCP.equals, taxRegNum),
                new QFilter("enable", QCP.equals, true)
        };
        DynamicObject config = null;
        if (isGroupPattern()) {//识别到当前配置模式为集团管控模式
            config = BusinessDataServiceHelper.loadSingleFromCache(METADATA_GROUPNUMBER, filters);
        } else {//当前为组织配置模式（默认）
            if (null != invoiceCloudCfgBO) {//缓存中找到的信息，直接返回
                return invoiceCloudCfgBO;
            }
            //查库
            config = BusinessDataServiceHelper.loadSingleFromCache(METADATA_NUMBER, filters);
        }
        // When the tax number finds nothing and an organization is supplied, resolution falls back
        // to the organization lookup, and this tax number is not cached.
        if (null != orgId && EmptyUtils.isEmpty(config)) {
            return getConfig(orgId);
        }
        if (config == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("企业税号“%s”的发票云配置不存在或未启用，请检查。",
                    "KingdeeInvoiceCloudConfig_2", "fi-arapcommon", new Object[0]), taxRegNum));
        }

        invoiceCloudCfgBO = transferCfgInfo(config);

        // The result is cached under the requested tax number in both patterns, so in organization
        // pattern the next call returns early.
        ConfigCache.put(METADATA_NUMBER + "::taxregnum", taxRegNum, invoiceCloudCfgBO);

        return invoiceCloudCfgBO;
    }

    /**
     * 获取发票云企业实体
     */
    public static InvoiceCloudCfg getConfig(DynamicObject org) {

        logger.info("getConfig org对象方法");

        // 缓存起来
        long orgPk = (Long) org.getPkValue();
        // Two-step cache: organization id maps to a tax number, and that tax number maps to the
        // value object. Both must be present for a cache hit.
        String taxRegNum = ConfigCache.get(METADATA_NUMBER + "::org", String.valueOf(orgPk), String.class);
        if (!ObjectUtils.isEmpty(taxRegNum)) {
            InvoiceCloudCfg invoiceCloudCfgBO = ConfigCache.get(METADATA_NUMBER + "::taxregnum", taxRegNum, InvoiceCloudCfg.class);
            if (invoiceCloudCfgBO != null) {
                return invoiceCloudCfgBO;
            }
        }

        // Always queries the organization-pattern entity, whatever isGroupPattern returns.
        QFilter[] filters = {new QFilter("org.id", QCP.equals, orgPk),
                new QFilter("enable", QCP.equals, true) // 只查对接的
        };

        DynamicObject config = BusinessDataServiceHelper.loadSingleFromCache(METADATA_NUMBER, filters);

        if (config == null) {
            // The organization's localized name goes into the error message.
            String s = String.format(ResManager.loadKDString("组织：%s ，未对接发票云，不允许操作。", "KingdeeInvoiceCloudConfig_1", "fi-arapcommon", new Object[0]), org.getLocaleString("name").getLocaleValue());
            throw new KDBizException(s);
        }

        InvoiceCloudCfg invoiceCloudCfgBO = transferCfgInfo(config);

        // Fills both cache levels, so a later getConfig by tax number in organization pattern also
        // hits without a query.
        ConfigCache.put(METADATA_NUMBER + "::org", String.valueOf(orgPk), invoiceCloudCfgBO.getTaxRegnum());
        ConfigCache.put(METADATA_NUMBER + "::taxregnum", invoiceCloudCfgBO.getTaxRegnum(), invoiceCloudCfgBO);

        return invoiceCloudCfgBO;
    }

    /**
     * 将动态对象转换成BO对象
     */
    public static InvoiceCloudCfg transferCfgInfo(DynamicObject config) {
        InvoiceCloudCfg invoiceCloudCfgBO = new InvoiceCloudCfg();
        invoiceCloudCfgBO.setTaxRegnum(config.getString("taxregnum"));
        // The three credentials are trimmed; tax number and firm name are copied unchanged.
        invoiceCloudCfgBO.setClientId(config.getString("client_id").trim());
        invoiceCloudCfgBO.setClientSecret(config.getString("client_secret").trim());
        invoiceCloudCfgBO.setEncryptKey(config.getString("encrypt_key").trim());
        invoiceCloudCfgBO.setReimedCi(config.getBoolean("reimed_ci"));
        invoiceCloudCfgBO.setNameNotMatchCi(config.getBoolean("namenotmatch_ci"));
        invoiceCloudCfgBO.setTaxNumNotMatchCi(config.getBoolean("taxnumnotmatch_ci"));
        invoiceCloudCfgBO.setCheckNotPassCi(config.getBoolean("checknotpass_ci"));
        invoiceCloudCfgBO.setBuyerNameLessEqual5Ci(config.getBoolean("buyernamele5_ci"));
        invoiceCloudCfgBO.setFirmname(config.getString("firmname"));
        return invoiceCloudCfgBO;
    }

    /**
     * Maps the pattern setting to the enum: group pattern only when isGroupPattern is true,
     * organization pattern for any other value, including an empty one.
     */
    public static InvoiceConfigPattern getInvoiceConfigPattern() {
        String result = ErStdConfig.get("invoicecloud.configpattern");
        logger.info("InvoiceConfigPattern: " + result);
        //默认为组织
        if (isGroupPattern()) {//模式为集团
            return InvoiceConfigPattern.groupPattern;
        }
        return InvoiceConfigPattern.orgPattern;
    }

    /**
     * 是否为集团管控模式
     */
    public static boolean isGroupPattern() {
        // The setting is read on every call, not cached here.
        String result = ErStdConfig.get("invoicecloud.configpattern");
        logger.info("InvoiceConfigPattern: " + result);
        // Only the value "2", after trimming, selects group pattern. For example " 2 " does, while
        // "1" or an empty value does not.
        return StringUtils.isNotEmpty(result) && "2".equals(result.trim());//配置的模式
    }

    @SdkDeprecated
    public static InvoiceCloudCfg getConfig(Long companyId) {
        // Delegates to the pattern's own lookup; a null result is turned into the error below.
        InvoiceCloudCfg config = getInvoiceConfigPattern().getConfig(companyId);
        if (config == null) {
            // Loads the organization only to put its name in the message, so an id with no bos_org
            // row cannot be named.
            DynamicObject org = BusinessDataServiceHelper.loadSingle(companyId, "bos_org");
            String s = String.format(ResManager.loadKDString("组织：%s ，未对接发票云，不允许操作。", "KingdeeInvoiceCloudConfig_1", "fi-arapcommon", new Object[0]), org.getLocaleString("name").getLocaleValue());
            throw new KDBizException(s);
        }
        logger.info("getConfig of config is ： " + config.toString());
        return config;
    }

    public static boolean syncInvoiceAttachmentToBill() {
        return ErStdConfig.getBoolean("invoicecloud.syncattachmenttobill");
    }

    /**
     * 发票同步附件地址
     * url
     */
    public static String getInvoiceAttachmentAPIURL() {
        // Picks the test or production attachment address by the same not_prod key, returned as
        // stored with no scheme added.
        boolean notProd = ErStdConfig.getBoolean("invoicecloud.not_prod");
        return notProd ?
                ErStdConfig.get("invoicecloud.attachmentapi_test") :
                ErStdConfig.get("invoicecloud.attachmentapi_prod");
    }

    public static Map<Long, DynamicObject> getErConfigByOrg(Set<Long> orgIds) {
        Map<Object, DynamicObject> configMap;
        if (!isGroupPattern()) {
            // Organization pattern: configurations are matched directly on the organizations' ids,
            // enabled only.
            QFilter[] filters = {new QFilter("org.id", QCP.in, orgIds),
                    new QFilter("enable", QCP.equals, true) // 只查对接的
            };
            configMap = BusinessDataServiceHelper.loadFromCache(METADATA_NUMBER, "identicalpartyinvcom,org", filters);

        } else {
            // Group pattern: the base-data filter selects group configurations visible to the
            // given organizations, loaded ordered by org and modify time.
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter(METADATA_GROUPNUMBER, new ArrayList<>(orgIds), true);
            QFilter enableQFilter = new QFilter("enable", QCP.equals, true);
            configMap = BusinessDataServiceHelper.loadFromCache(METADATA_GROUPNUMBER, "identicalpartyinvcom,org", new QFilter[]{baseDataFilter, enableQFilter}, "org,modifytime");
        }
        Map<Long, DynamicObject> configByOrg = new HashMap<>(8);
        // Keys the result by each configuration's own org id; when several configurations share an
        // org, the one iterated last replaces the others. No matches give an empty map.
        for (Map.Entry<Object, DynamicObject> configEntry : configMap.entrySet()) {
            DynamicObject config = configEntry.getValue();
            configByOrg.put(config.getLong("org.id"), config);
        }
        return configByOrg;
    }
}
