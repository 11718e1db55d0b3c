/*
 * Builds list-form show parameters that open a supplier or customer bank-account entry as a
 * dynamic list, filtered to one master record. Every builder goes through
 * createDynamicListShowParameter, which puts the entity, entry and column list on the parameter as
 * custom params, swaps the form's plugins for one script plugin, and sets the app id. The
 * two-argument builders also record the calling bill in originFormId. getBankCollInfo instead
 * reads the same bank entry directly from the cached business object.
 */
package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowFormHelper;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 界面动态列表助手
 */
public class DynamicListHelper {

    /**
     * 构造动态列表参数
     */
    public static ListShowParameter createDynamicListShowParameter(String entity, String entry, List<String> showFields) {
        // The entity, entry key and column list are stored as custom params so the opened list
        // receives them, and isEntryMain is always true here.
        ListShowParameter lsp = ShowFormHelper.createShowListForm(entity, false, 2);
        lsp.setCustomParam("entity", entity);
        lsp.setCustomParam("entry", entry);
        lsp.setCustomParam("isEntryMain", true);
        lsp.setCustomParam("showFields", showFields);

        // clearPlugins must run before registerScript, or the script plugin just added would be
        // removed along with the form's original plugins.
        LspWapper lspWapper = new LspWapper(lsp);
        lspWapper.clearPlugins();
        lspWapper.registerScript("kingdee.fi.ap.mainpage.arapdynamiclistscriptplugin");
        lspWapper.setMergeRow(false);

        // appId is the static constant "ap", so every parameter built here opens under that app
        // regardless of entity.
        lsp.setAppId(appId);
        return lsp;
    }

    /**
     * 供应商银行信息
     */
    @Deprecated
    @SdkDeprecated
    public static ListShowParameter getSupplierBankInfoShowParameter(Object pk) {
        // The deprecated one-argument variant shows five columns and sets no originFormId.
        List<String> showFields = new ArrayList<>();
        showFields.add("bank.name");
        showFields.add("bankaccount");
        showFields.add("accountname");
        showFields.add("currency.name");
        showFields.add("isdefault_bank");

        ListShowParameter lsp = createDynamicListShowParameter("bd_supplier", "entry_bank", showFields);
        ListFilterParameter lfp = new ListFilterParameter();
        // Filtering the main entity by id = pk limits the list to the bank rows of that single
        // supplier.
        lfp.setFilter(new QFilter("id", "=", pk));
        lsp.setListFilterParameter(lfp);

        lsp.setCaption(ResManager.loadKDString("供应商-银行信息", "DynamicListHelper_0", "fi-arapcommon", new Object[0]));
        return lsp;
    }

    /**
     * 客户银行信息
     */
    @Deprecated
    @SdkDeprecated
    public static ListShowParameter getCustomerBankInfoShowParameter(Object pk) {
        List<String> showFields = new ArrayList<>();
        showFields.add("bank.name");
        showFields.add("bankaccount");
        showFields.add("accountname");
        showFields.add("currency.name");
        showFields.add("isdefault_bank");

        ListShowParameter lsp = createDynamicListShowParameter("bd_customer", "entry_bank", showFields);
        ListFilterParameter lfp = new ListFilterParameter();
        lfp.setFilter(new QFilter("id", "=", pk));
        lsp.setListFilterParameter(lfp);
        lsp.setCaption(ResManager.loadKDString("客户-银行信息", "DynamicListHelper_1", "fi-arapcommon", new Object[0]));
        return lsp;
    }

    /**
     * 供应商银行信息
     */
    public static ListShowParameter getSupplierBankInfoShowParameter(Object pk, String billEntity) {
        List<String> showFields = new ArrayList<>();
        showFields.add("bank.name");
        showFields.add("bankaccount");
        showFields.add("accountname");
        showFields.add("currency.name");
        showFields.add("isdefault_bank");
        // Only the supplier two-argument variant adds the two agent-bank columns, making seven
        // columns in all.
        showFields.add("agentbankaccount");
        showFields.add("agentbank");

        ListShowParameter lsp = createDynamicListShowParameter("bd_supplier", "entry_bank", showFields);
        ListFilterParameter lfp = new ListFilterParameter();
        lfp.setFilter(new QFilter("id", "=", pk));
        lsp.setListFilterParameter(lfp);

        // originFormId records which bill entity opened the list; the deprecated overload leaves
        // it unset.
        lsp.setCustomParam("originFormId", billEntity);
        lsp.setCaption(ResManager.loadKDString("供应商-银行信息", "DynamicListHelper_0", "fi-arapcommon", new Object[0]));
        return lsp;
    }

    /**
     * 客户银行信息
     */
    public static ListShowParameter getCustomerBankInfoShowParameter(Object pk, String billEntity) {
        List<String> showFields = new ArrayList<>();
        showFields.add("bank.name");
        showFields.add("bankaccount");
        showFields.add("accountname");
        showFields.add("currency.name");
        showFields.add("isdefault_bank");

        // Same columns as the deprecated customer variant; unlike the supplier version, no
        // agent-bank fields are added.
        ListShowParameter lsp = createDynamicListShowParameter("bd_customer", "entry_bank", showFields);
        ListFilterParameter lfp = new ListFilterParameter();
        lfp.setFilter(new QFilter("id", "=", pk));
        lsp.setListFilterParameter(lfp);
        lsp.setCustomParam("originFormId", billEntity);
        lsp.setCaption(ResManager.loadKDString("客户-银行信息", "DynamicListHelper_1", "fi-arapcommon", new Object[0]));
        return lsp;
    }

    /**
     * Read by createDynamicListShowParameter when it sets the app id.
     */
    @Deprecated
    public static final String appId = "ap";

    @SdkDeprecated
    public static DynamicObjectCollection getBankCollInfo(Object pk, String asstactType) {
        // Loads the record through the cache by pk, with asstactType used as the entity name, for
        // example bd_supplier.
        DynamicObject supp = BusinessDataServiceHelper.loadSingleFromCache(pk, asstactType);
        DynamicObjectCollection bankColls = supp.getDynamicObjectCollection("entry_bank");
        // A missing or empty entry_bank both give null rather than an empty collection, so callers
        // must null-check.
        if (bankColls != null && bankColls.size() > 0) {
            return bankColls;
        }
        return null;
    }
}
