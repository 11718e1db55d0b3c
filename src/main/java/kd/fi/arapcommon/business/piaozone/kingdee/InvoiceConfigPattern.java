package kd.fi.arapcommon.business.piaozone.kingdee;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.arapcommon.business.piaozone.info.InvoiceCloudCfg;

/**
 * 发票云配置模式: where a company's invoice-cloud settings are kept, chosen by the er_stdconfig key
 * invoicecloud.configpattern ("2" is the group pattern, anything else the org pattern).
 */
public enum InvoiceConfigPattern {
    /** 组织模式: each organisation has its own enabled row of er_bd_kdinvoicecloudcfg. */
    orgPattern {
        @Override
        public InvoiceCloudCfg getConfig(Long companyId) {
            // Both the org match and the enable flag are required; a disabled row counts as no
            // settings.
            QFilter[] filters = {new QFilter("org.id", QCP.equals, companyId), new QFilter("enable", QCP.equals, true)};
            DynamicObject config = BusinessDataServiceHelper.loadSingleFromCache(
                    KingdeeInvoiceCloudConfig.METADATA_NUMBER, filters);
            return config == null ? null : KingdeeInvoiceCloudConfig.transferCfgInfo(config);
        }
    },
    /**
     * 集团管控模式: the enabled rows of er_bd_kdinvoicecloudcfgct are base data shared down the organisation tree;
     * the company takes the latest-modified one it may use.
     */
    groupPattern {
        @Override
        public InvoiceCloudCfg getConfig(Long companyId) {
            // Rows shared to the company through the organisation tree, not only the ones it owns.
            QFilter shared = BaseDataServiceHelper.getBaseDataFilter(KingdeeInvoiceCloudConfig.METADATA_GROUPNUMBER,
                    Collections.singletonList(companyId), true);
            // Only these properties are loaded, so any property transferCfgInfo reads must be in
            // this list. Sorted by modifytime descending and limited to one, so the
            // latest-modified row wins.
            DynamicObject[] configs = BusinessDataServiceHelper.load(KingdeeInvoiceCloudConfig.METADATA_GROUPNUMBER,
                    "id,taxregnum,client_id,client_secret,encrypt_key,reimed_ci,namenotmatch_ci,taxnumnotmatch_ci,"
                            + "checknotpass_ci,buyernamele5_ci,firmname",
                    new QFilter[]{shared, new QFilter("enable", QCP.equals, true)}, "modifytime desc", 1);
            if (configs.length == 0) {
                return null;
            }
            InvoiceCloudCfg cfg = KingdeeInvoiceCloudConfig.transferCfgInfo(configs[0]);
            // The row may belong to another organisation, so the invoice org is set to the company
            // that asked.
            cfg.setInvoiceOrgId(companyId);
            return cfg;
        }
    };

    /**
     * The company's enabled invoice-cloud settings under this pattern.
     *
     * @param companyId 公司（财务组织）
     * @return the settings, or null when none is enabled
     */
    public abstract InvoiceCloudCfg getConfig(Long companyId);
}
