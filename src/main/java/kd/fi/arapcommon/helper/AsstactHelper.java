/*
 * Finds bank accounts and issuing banks for the counterparty on AR/AP bills, either by opening a
 * selection form or by filling empty fields in batch. On the interactive path,
 * showDifferentBankInfoF7 and assacctShowF7 build list or free-choice form parameters with a close
 * callback, so the calling plugin receives whatever the user picks. On the batch path,
 * setAccountBankField runs in three passes: it collects counterparty ids from headers or entry
 * rows that lack an account or bank, loads candidate bank data per counterparty type in bulk, and
 * then writes that data back. Both paths check whether a customer or supplier is linked to an
 * internal unit through internal_company. For those, the per-org parameter read by
 * getInternalAccountSourceParam chooses the source: 1 uses bd_accountbanks, 2 uses the
 * counterparty's own bank data, and 3 opens a free-choice form. Every method is static and the
 * class keeps no state.
 */
package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.bei.util.EmptyUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.fi.arapcommon.util.StringUtils;
import kd.sdk.annotation.SdkDeprecated;

/**
 * Hint:辅助核算通用方法
 **/
public class AsstactHelper {

    /**
     * 打开账号列表，弹出收款账号
     *
     * @param basedata       辅助核算
     * @param view           视图
     * @param pluginSimpName 回调插件名
     */
    @SdkDeprecated
    public static void assacctShowF7(DynamicObject basedata, IFormView view, String pluginSimpName) {
        // An empty counterparty gets a tip and an early return, before its entity type is read.
        if (ObjectUtils.isEmpty(basedata)) {
            view.showTipNotification(ResManager.loadKDString("请先选择往来户。", "AsstactHelper_0",
                    "fi-arapcommon", new Object[0]));
            return;
        }
        // The entity type name picks the list to open: bos_user, bos_org, or any other type, which
        // is treated as a customer or supplier.
        String asstactType = basedata.getDataEntityType().getName();
        ListShowParameter lsp = null;
        if ("bos_user".equals(asstactType)) {
            // 出纳模块个人或者员工
            lsp = ShowFormHelper.createShowListForm("er_payeer", false, 2);
            ListFilterParameter lfp = new ListFilterParameter();
            // Lists only this user's payee accounts that are enabled.
            lfp.setFilter(new QFilter("payer", QCP.equals, basedata.getPkValue())
                    .and(new QFilter("enable", QCP.equals, Boolean.TRUE)));
            lsp.setListFilterParameter(lfp);
            // All three branches register the same callback action id "assaccount", so the plugin
            // handles a pick from any of these lists in one place.
            CloseCallBack closeCallBack = new CloseCallBack(pluginSimpName, "assaccount");
            lsp.setCloseCallBack(closeCallBack);
            view.showForm(lsp);
        } else if ("bos_org".equals(asstactType)) {
            // 结算中心内部单位开户银行
            lsp = ShowFormHelper.createShowListForm("bd_accountbanks", false, 2);
            ListFilterParameter lfp = new ListFilterParameter();
            // 结算中心内部单位信息
            List<QFilter> filterList = new ArrayList<>(2);
            // Lists only bank accounts owned by this organization that have normal account status.
            filterList.add(new QFilter("company", QCP.equals, basedata.getPkValue()));
            filterList.add(new QFilter("acctstatus", QCP.equals, "normal"));
            lfp.setQFilters(filterList);
            lsp.setListFilterParameter(lfp);
            CloseCallBack closeCallBack = new CloseCallBack(pluginSimpName, "assaccount");
            lsp.setCloseCallBack(closeCallBack);
            view.showForm(lsp);
        } else {
            // 客户、供应商
            DynamicObjectCollection coll = DynamicListHelper.getBankCollInfo(basedata.getPkValue(), asstactType);
            // The bank entries are fetched only to confirm that at least one exists; with none, a
            // tip is shown and no list opens.
            if (coll == null || coll.isEmpty()) {
                view.showTipNotification(ResManager.loadKDString("请维护对应客商的银行信息。", "AsstactHelper_1",
                        "fi-arapcommon", new Object[0]));
                return;
            }

            // The current bill form id goes to the helper, which builds the supplier or customer
            // bank list parameter for it.
            String billEntity = view.getEntityId();
            if ("bd_supplier".equals(asstactType)) {
                // 供应商
                lsp = DynamicListHelper.getSupplierBankInfoShowParameter(basedata.getPkValue(), billEntity);
            } else {
                // 客户
                lsp = DynamicListHelper.getCustomerBankInfoShowParameter(basedata.getPkValue(), billEntity);
            }

            CloseCallBack closeCallBack = new CloseCallBack(pluginSimpName, "assaccount");
            lsp.setCloseCallBack(closeCallBack);
            // Extra payee-bank filtering is added to the list filter after the parameter is built
            // and before the form is shown.
            BizExtendHelper.payeeBankInfoFilter(lsp.getListFilterParameter(), view);
            view.showForm(lsp);
        }
    }

    /**
     * 收款账号F7弹窗显示
     *
     * @param payee          往来户
     * @param view           视图
     * @param settleOrgId    结算组织ID
     * @param pluginSimpName 回调插件名
     */
    public static void showDifferentBankInfoF7(DynamicObject payee, IFormView view, Long settleOrgId,
                                               String pluginSimpName, Object settleCurrencyPk) {
        if (ObjectUtils.isEmpty(payee)) {
            view.showTipNotification(ResManager.loadKDString("请先选择往来户。", "AsstactHelper_0", "fi-arapcommon",
                    new Object[0]));
            return;
        }

        // Only customers and suppliers can resolve to an internal org, so users, orgs and other
        // types go straight to assacctShowF7.
        DynamicObject internalOrg = getInternalOrg(payee);
        if (internalOrg != null) { // 往来户为内部单位则根据内部户收款账号来源参数取账号
            // A value other than 1, 2 or 3 matches no branch, and nothing is shown.
            int internalAccSource = getInternalAccountSourceParam(settleOrgId);
            if (internalAccSource == 1) {
                // Source 1 opens the bd_accountbanks list filtered for this payee and currency,
                // with callback "accountBankCallBack".
                view.showForm(getAccountBankFSP(payee, pluginSimpName, settleCurrencyPk));
            } else if (internalAccSource == 2) {
                assacctShowF7(payee, view, pluginSimpName);
            } else if (internalAccSource == 3) {
                // Source 3 opens the modal free-choice form with callback "freeChoiceCallBack".
                view.showForm(getFreeChoseFSP(payee, pluginSimpName, settleCurrencyPk));
            }
        } else {
            assacctShowF7(payee, view, pluginSimpName);
        }
    }

    /**
     * 按辅助核算去查询所属的内部单位
     */
    public static DynamicObject getInternalOrg(DynamicObject baseData) {
        // A null counterparty has no internal org.
        if (baseData == null)
            return null;

        String entity = baseData.getDataEntityType().getName();
        return getInternalOrg(entity, baseData.getPkValue());
    }

    /**
     * 按辅助核算去查询所属的内部单位
     */
    public static DynamicObject getInternalOrg(String assActType, Object assActPk) {
        // Only bd_customer and bd_supplier are queried; every other type returns null without a
        // query. assActType must not be null, since equals is called on it.
        if (!assActType.equals("bd_customer") && !assActType.equals("bd_supplier")) {
            return null;
        }

        // Loads just the internal_company field from cache; a missing record or an empty link
        // yields null.
        DynamicObject baseData = BusinessDataServiceHelper.loadSingleFromCache(assActPk, assActType,
                "internal_company");
        if (baseData == null)
            return null;

        return baseData.getDynamicObject("internal_company");
    }

    /**
     * 显示收款账号
     */
    public static FormShowParameter getAccountBankFSP(DynamicObject payee, String pluginSimpName, Object settleCurrencyPk) {
        // Uses the same bd_accountbanks list as the bos_org branch of assacctShowF7, but with the
        // filters from getPayeeAccBankQFilter and a different callback id.
        ListShowParameter lsp = ShowFormHelper.createShowListForm("bd_accountbanks", false, 2);
        ListFilterParameter lfp = new ListFilterParameter();
        lfp.setQFilters(getPayeeAccBankQFilter(payee, false, settleCurrencyPk));
        lsp.setListFilterParameter(lfp);
        // 回调信息
        CloseCallBack closeCallBack = new CloseCallBack(pluginSimpName, "accountBankCallBack");
        lsp.setCloseCallBack(closeCallBack);
        return lsp;
    }

    /**
     * 自由选择
     */
    public static FormShowParameter getFreeChoseFSP(DynamicObject payee, String pluginSimpName, Object settleCurrencyPk) {
        String asstactType = payee.getDataEntityType().getName();
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("bd_freechoice");
        fsp.setCustomParam("payeeType", asstactType);
        List<QFilter> bankAccountFilters = getPayeeAccBankQFilter(payee, false, settleCurrencyPk);
        // Filters go into the custom params as a list of serialized strings, not as QFilter
        // objects.
        fsp.setCustomParam("bankAccountFilters",
                bankAccountFilters.stream().map(QFilter::toSerializedString).collect(Collectors.toList()));
        fsp.setCustomParam("payeeId", payee.getPkValue());
        // The system name is fixed to "ap" whatever the caller is.
        fsp.setCustomParam("systemName", "ap");

        CloseCallBack closeCallBack = new CloseCallBack(pluginSimpName, "freeChoiceCallBack");
        fsp.setCloseCallBack(closeCallBack);
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        return fsp;
    }

    /**
     * 构建过滤条件
     */
    public static List<QFilter> getPayeeAccBankQFilter(DynamicObject payee, boolean isDefaultPay, Object currency) {

        // The base filters allow account status normal or closing, account type in_out or in, and
        // a currency that is among the account's currencies.
        List<QFilter> qFilters = new ArrayList<>(10);
        qFilters.add(new QFilter("acctstatus", QCP.in, new String[]{"normal", "closing",}));
        qFilters.add(new QFilter("accttype", QCP.in, new String[]{"in_out", "in"}));
        qFilters.add(new QFilter("currency.fbasedataid.id", QCP.in, currency));
        if (payee != null) {
            DynamicObject useOrg = getInternalOrg(payee);
            if (useOrg != null) {
                // For a payee linked to an internal org, this adds the base-data lookup filter for
                // bd_accountbanks computed for that org's id. Without the link there is no org
                // restriction. The org pk must be a Long for this cast to work.
                QFilter useOrgFilter = BaseDataServiceHelper.getLookUpListFilter("bd_accountbanks",
                        (Long) useOrg.getPkValue(), null);
                qFilters.add(useOrgFilter);
            }
        }

        if (isDefaultPay) {
            // Only getBankByAccountBank passes true, which narrows the result to accounts marked
            // as default for receiving.
            qFilters.add(new QFilter("isdefaultrec", QCP.equals, true));
        }

        return qFilters;
    }

    /**
     * 获取内部单位户收款账号来源
     */
    public static int getInternalAccountSourceParam(long orgId) {
        // Reads the parameter as a string for the given org.
        String internalAccSource = (String) SystemParameterHelper.getAppParameter("0efa1992000000ac", orgId,
                "internalaccsource");
        // Null or empty gives 2. For example "1" gives 1 and "" gives 2. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        return EmptyUtil.isNoEmpty(internalAccSource) ? Integer.parseInt(internalAccSource) : 2;
    }

    /**
     * pk is a bank entry row id, not a counterparty id. The method loads the customer or supplier
     * that owns that entry and returns its whole entry_bank collection, or null when no record
     * matches.
     */
    public static DynamicObjectCollection getCusOrSupBank(String entity, long pk) {
        DynamicObject customer = BusinessDataServiceHelper.loadSingleFromCache(entity,
                "bankaccount,accountname,bank,name,entry_bank", new QFilter[]{new QFilter("entry_bank.id", "=", pk)});

        DynamicObjectCollection bankEntry = null;
        if (customer != null) {
            bankEntry = customer.getDynamicObjectCollection("entry_bank");
        }
        return bankEntry;
    }

    /**
     * 批量设置银行账号、开户行
     *
     * @param entities         单据
     * @param entryField       分录
     * @param asstacttypeField 辅助核算类型字段
     * @param asstactField     辅助核算
     * @param accountField     银行账号
     * @param bebankField      开户行
     */
    public static void setAccountBankField(ExtendedDataEntity[] entities, String entryField, String asstacttypeField,
                                           String asstactField, String accountField, String bebankField) {
        // Pass one maps each counterparty type to the set of counterparty ids on rows that still
        // miss an account or a bank. The set removes duplicate ids.
        Map<String, Set<Long>> asstactMap = new HashMap<>(2);
        String asstactIdField = asstactField + ".id";
        for (ExtendedDataEntity entity : entities) {
            DynamicObject bill = entity.getDataEntity();
            //缓存单据级辅助核算的辅助核算信息
            if (ObjectUtils.isEmpty(entryField)) {
                if (ObjectUtils.isEmpty(bill.get(accountField)) || ObjectUtils.isEmpty(bill.get(bebankField))) {
                    Set<Long> asstactIds = asstactMap.computeIfAbsent(bill.getString(asstacttypeField), v -> new HashSet(16));
                    asstactIds.add(bill.getLong(asstactIdField));
                }
            } else {
                DynamicObjectCollection entries = bill.getDynamicObjectCollection(entryField);
                for (DynamicObject entry : entries) {
                    // Rows with both fields filled are skipped, so they never trigger a query.
                    if (!ObjectUtils.isEmpty(entry.get(accountField)) && !ObjectUtils.isEmpty(entry.get(bebankField))) {
                        continue;
                    }
                    Set<Long> asstactIds = asstactMap.computeIfAbsent(entry.getString(asstacttypeField), v -> new HashSet(16));
                    asstactIds.add(entry.getLong(asstactIdField));
                }
            }
        }
        // When no row misses anything, no data is loaded at all.
        if (ObjectUtils.isEmpty(asstactMap))
            return;
        //根据辅助核算Id缓存辅助核算的账号、开户行等信息
        Map<Long, Map<String, Object>> accbebankMapByAsstactId = new HashMap<>(16);
        // Pass two loads candidate data once per counterparty type. Types other than the three
        // listed load nothing, so their rows stay unchanged.
        for (Map.Entry<String, Set<Long>> asstactEntry : asstactMap.entrySet()) {
            switch (asstactEntry.getKey()) {
                case "bos_user":// 出纳模块个人或者员工
                    accbebankMapByAsstactId.putAll(getErPayeerAccbebankMap(asstactEntry.getValue()));
                    break;
                case "bd_customer": // 客户
                case "bd_supplier": // 供应商
                    // Customer and supplier ids are split by internal-unit link. Ids with no
                    // loaded record fall into neither set.
                    Map<String, Set<Long>> diffAsstActIdMap = getDiffAsstActIdMap(asstactEntry.getKey(), asstactEntry.getValue());
                    // Non-internal counterparties go into the shared map that pass three reads.
                    accbebankMapByAsstactId.putAll(getCusOrSupAccbebankMap(asstactEntry.getKey(), diffAsstActIdMap.get("noInternal")));//缓存非内部单位往来对象的辅助核算信息
                    // Internal counterparties are written at once, using the bill's org and
                    // currency. They get no entry in the shared map, so pass three leaves them
                    // alone.
                    setInternalCusOrSupAccountBankField(diffAsstActIdMap.get("internal"), entities, entryField, asstactField, accountField, bebankField);//内部单位往来对象获取对方到账账号/银行账号
                default:
            }
        }

        // Pass three writes the loaded defaults into rows that still miss a field.
        for (ExtendedDataEntity entity : entities) {
            DynamicObject bill = entity.getDataEntity();
            if (ObjectUtils.isEmpty(entryField)) {
                if (ObjectUtils.isEmpty(bill.get(accountField)) || ObjectUtils.isEmpty(bill.get(bebankField))) {
                    // The lookup uses the id alone, so maps from different types share one key
                    // space.
                    Map<String, Object> accountBankInfo = accbebankMapByAsstactId.get(bill.getLong(asstactIdField));
                    if (!ObjectUtils.isEmpty(accountBankInfo)) {
                        // Both fields are overwritten together. For example, a row with an account
                        // but no bank gets both values from the default.
                        bill.set(accountField, accountBankInfo.get("accountStr"));
                        bill.set(bebankField, accountBankInfo.get("bebank"));
                    }
                }
            } else {
                DynamicObjectCollection entries = bill.getDynamicObjectCollection(entryField);
                for (DynamicObject entry : entries) {
                    if (!ObjectUtils.isEmpty(entry.get(accountField)) && !ObjectUtils.isEmpty(entry.get(bebankField))) {
                        continue;
                    }
                    Map<String, Object> accountBankInfo = accbebankMapByAsstactId.get(entry.getLong(asstactIdField));
                    if (!ObjectUtils.isEmpty(accountBankInfo)) {
                        entry.set(accountField, accountBankInfo.get("accountStr"));
                        entry.set(bebankField, accountBankInfo.get("bebank"));
                    }
                }
            }
        }
    }

    /**
     * 把内部单位往来对象的对方到账账号/银行账号设置到相应的字段
     *
     * @param internalAsstActIds
     * @param entities
     * @param entryField
     * @param asstactField
     * @param accountField
     * @param bebankField
     */
    public static void setInternalCusOrSupAccountBankField(Set<Long> internalAsstActIds,
                                                           ExtendedDataEntity[] entities, String entryField, String asstactField, String accountField, String bebankField) {
        // Header mode reads "currency" and "org.id" from the bill. Entry mode reads
        // "settlecurrency" and "settleorg.id" from the bill, not from the row. The currency must
        // be present, since its pk is read.
        for (ExtendedDataEntity entity : entities) {
            DynamicObject bill = entity.getDataEntity();
            if (ObjectUtils.isEmpty(entryField)) {
                DynamicObject currency = bill.getDynamicObject("currency");
                if (internalAsstActIds.contains(bill.getLong(asstactField + ".id"))) {
                    // The single-row overload returns early when both fields are already non-null.
                    setAccountBankField(bill.getDynamicObject(asstactField), bill.getLong("org.id"), bill, currency.getPkValue(), accountField, bebankField);
                }
            } else {
                DynamicObject currency = bill.getDynamicObject("settlecurrency");
                DynamicObjectCollection entries = bill.getDynamicObjectCollection(entryField);
                for (DynamicObject entry : entries) {
                    if (internalAsstActIds.contains(entry.getLong(asstactField + ".id"))) {
                        setAccountBankField(entry.getDynamicObject(asstactField), bill.getLong("settleorg.id"), entry, currency.getPkValue(), accountField, bebankField);
                    }
                }
            }
        }

    }

    /**
     * 区分哪些往来对象设置了结算中心内部单位，哪些没有设置
     *
     * @param asstActType
     * @param asstActIdSet
     * @return
     */
    public static Map<String, Set<Long>> getDiffAsstActIdMap(String asstActType, Set<Long> asstActIdSet) {
        // Both keys "internal" and "noInternal" are always put, so callers can read either set
        // without a null check.
        Map<String, Set<Long>> orgIdSetMap = new HashMap<>();
        Set<Long> internalAsstActIdSet = new HashSet<>(16);//内部单位往来对象的Id
        Set<Long> noInternalAsstActIdSet = new HashSet<>(16);//非内部单位往来对象的Id
        // One bulk query; ids with no loaded record appear in neither set.
        Map<Long, Boolean> existInternalBusinessUnit = isExistInternalBusinessUnit(asstActType, asstActIdSet.toArray(new Long[0]));
        for (Map.Entry<Long, Boolean> entry : existInternalBusinessUnit.entrySet()) {
            if (entry.getValue()) {
                internalAsstActIdSet.add(entry.getKey());
            } else {
                noInternalAsstActIdSet.add(entry.getKey());
            }
        }
        orgIdSetMap.put("internal", internalAsstActIdSet);
        orgIdSetMap.put("noInternal", noInternalAsstActIdSet);
        return orgIdSetMap;
    }

    /**
     * 缓存出纳账号的辅助核信息
     *
     * @param userIds
     * @return
     */
    public static Map<Long, Map<String, Object>> getErPayeerAccbebankMap(Set<Long> userIds) {
        // Empty input returns an empty map without a query.
        if (ObjectUtils.isEmpty(userIds)) {
            return new HashMap<>(2);
        }
        Map<Long, Map<String, Object>> accbebankMapByUserId = new HashMap<>(userIds.size());
        // Only payee accounts with status "C" that are enabled are loaded.
        QFilter uFilter = new QFilter("payer", QCP.in, userIds);
        // 收款账号状态可用
        uFilter = uFilter.and("status", "=", "C");
        // 收款账号是否启用
        uFilter = uFilter.and("enable", "=", Boolean.TRUE);
        Map<Object, DynamicObject> payeerMap = BusinessDataServiceHelper.loadFromCache("er_payeer", "id,payer,payerbank,payeraccount,isdefault", new QFilter[]{uFilter});
        // For each user, the first account seen is kept, and any later default account replaces
        // it. For example, the order A (not default), B (default), C (not default) stores A, then
        // B, and skips C. If several are default, the last one seen wins.
        for (DynamicObject payeer : payeerMap.values()) {
            Long userId = payeer.getLong("payer.id");
            Map<String, Object> map = accbebankMapByUserId.get(userId);
            if (!ObjectUtils.isEmpty(map) && !payeer.getBoolean("isdefault")) {
                continue;
            }
            map = new HashMap<>(4);
            map.put("accountStr", payeer.getString("payeraccount"));
            // Stores the bank object along with its id and name. setAccountBankField reads only
            // accountStr and bebank.
            map.put("bebank", payeer.getDynamicObject("payerbank"));
            map.put("bebankId", payeer.getLong("payerbank.id"));
            map.put("bebankName", payeer.getString("payerbank.name"));
            accbebankMapByUserId.put(userId, map);
        }
        return accbebankMapByUserId;
    }

    /**
     * 缓存客户、供应商的辅助核信息
     *
     * @param asstactType
     * @param asstactIds
     * @return
     */
    public static Map<Long, Map<String, Object>> getCusOrSupAccbebankMap(String asstactType, Set<Long> asstactIds) {
        if (ObjectUtils.isEmpty(asstactIds)) {
            return new HashMap<>(2);
        }
        Map<Long, Map<String, Object>> accbebankMapByAsstactId = new HashMap<>(asstactIds.size());
        // Loads the counterparty header fields and all of its bank entries in one query.
        Map<Object, DynamicObject> asstactMap = BusinessDataServiceHelper.loadFromCache(asstactType, "id,settlementtypeid,tx_register_no,bizpartner_address," +
                "bizpartner_phone,entry_bank.isdefault_bank,entry_bank.bankaccount,entry_bank.bank", new QFilter[]{new QFilter("id", "in", asstactIds)});
        for (DynamicObject asstact : asstactMap.values()) {
            Map<String, Object> map = new HashMap<>(4);
            DynamicObjectCollection bankColls = asstact.getDynamicObjectCollection("entry_bank");
            // map starts empty for each counterparty, so the first entry is stored and a later
            // default entry overwrites it. With no bank entries, the map holds only the header
            // keys below.
            for (DynamicObject bankInfo : bankColls) {
                //提取一条默认账号而保存的信息，没有默认则直接保存第一条的开户行等信息
                if (!ObjectUtils.isEmpty(map) && !bankInfo.getBoolean("isdefault_bank")) {
                    continue;
                }
                map.put("accountStr", bankInfo.getString("bankaccount"));
                map.put("bebank", bankInfo.getDynamicObject("bank"));
                map.put("bebankId", bankInfo.getLong("bank.id"));
                map.put("bebankName", bankInfo.getString("bank.name"));
            }
            map.put("settlementtypeid", asstact.getDynamicObject("settlementtypeid"));
            // 统一社会信用代码
            map.put("tx_register_no", asstact.getString("tx_register_no"));
            // 地址
            map.put("bizpartner_address", asstact.getLocaleString("bizpartner_address").getLocaleValue_zh_CN());
            // 电话号码
            map.put("bizpartner_phone", asstact.getString("bizpartner_phone"));
            // Keyed by counterparty id, matching the keys that setAccountBankField looks up.
            accbebankMapByAsstactId.put(asstact.getLong("id"), map);
        }
        return accbebankMapByAsstactId;
    }

    /**
     * 账号或开户行为空时设置往来户的默认收款账号及开户行
     */
    public static void setAccountBankField(DynamicObject asstAct, Long settleOrgId, DynamicObject entity, Object settleCurrencyPk,
                                           String accountField, String bebankField) {
        // Uses null checks, not emptiness checks, so an empty-string account counts as filled
        // here.
        if (null != entity.get(accountField) && null != entity.get(bebankField)) {
            return;
        }
        if (asstAct != null) {
            // When the returned map lacks a key, such as for internal source 3 or a payee with no
            // bank data, the field is set to null.
            Map<Object, Object> accountBankInfo = getDefaultBankInfoMap(asstAct, settleOrgId, settleCurrencyPk);
            entity.set(accountField, accountBankInfo.get("account"));
            // The bank is written through the "_id" property, so it receives a bank id rather than
            // the bank object.
            entity.set(bebankField + "_id", accountBankInfo.get("bebank"));
        }
    }

    /**
     * 取银行账号和开户行信息
     *
     * @param asstact
     * @return
     */
    @SdkDeprecated
    public static Map<Object, Object> getaccbebankMap(DynamicObject asstact) {
        // The result holds the account string, the bank id as a Long and the settlement type. Each
        // is null when nothing is found.
        Map<Object, Object> map = new HashMap<>();
        String accountOb = null;
        Long bebankOb = null;
        DynamicObject settlementtypeId = null;
        if (asstact == null) {
            map.put("account", accountOb);
            map.put("bebank", bebankOb);
            map.put("settlementtype", settlementtypeId);
            return map;
        }
        String asstactType = asstact.getDataEntityType().getName();
        if ("bos_user".equals(asstactType)) {// 出纳模块个人或者员工
            // Uses the user's first enabled "C"-status payee account, with default accounts sorted
            // first.
            DynamicObject erPayeeInfo = getErPayeeInfo(asstact.getLong("id"));
            // 银行账号，开户行
            if (erPayeeInfo != null) {
                long bebank = erPayeeInfo.getDynamicObject("payerbank").getLong("id");
                accountOb = erPayeeInfo.getString("payeraccount");
                bebankOb = bebank;
                settlementtypeId = null;
            }
        } else if ("bd_customer".equals(asstactType) || "bd_supplier".equals(asstactType)) { // 客户 // 供应商
            // 客商的默认银行账号
            asstact = BusinessDataServiceHelper.loadSingleFromCache(asstact.getPkValue(), asstactType);
            DynamicObjectCollection bankColls = asstact.getDynamicObjectCollection("entry_bank");
            // The first entry is kept as a fallback when it is not default, and the first default
            // entry overwrites it and stops the loop. For example, [X not default, Y default]
            // gives Y, and [X, Y] with neither default gives X.
            for (int i = 0; i < bankColls.size(); i++) {
                DynamicObject bankInfo = bankColls.get(i);
                if (!bankInfo.getBoolean("isdefault_bank")) {
                    // 无默认银行账号取第一条
                    if (i == 0) {
                        // 银行账号
                        accountOb = bankInfo.getString("bankaccount");
                        DynamicObject bank = bankInfo.getDynamicObject("bank");
                        if (!ObjectUtils.isEmpty(bank)) {
                            bebankOb = bank.getLong("id");
                        }
                    }
                    continue;
                }
                //提取一条默认账号而保存的信息，没有默认则直接保存第一条的开户行等信息
                accountOb = bankInfo.getString("bankaccount");
                DynamicObject bank = bankInfo.getDynamicObject("bank");
                if (!ObjectUtils.isEmpty(bank)) {
                    bebankOb = bank.getLong("id");
                }
                break;
            }
            // For customers and suppliers the settlement type comes from the reloaded record,
            // whichever bank entry was chosen.
            settlementtypeId = asstact.getDynamicObject("settlementtypeid");
        } else {
            // 结算中心内部单位开户银行
            QFilter filter = new QFilter("company", QCP.equals, asstact.getPkValue());
            filter.and(new QFilter("status", "=", "C"));
            filter.and(new QFilter("acctstatus", "=", "normal"));
            DynamicObject account = BusinessDataServiceHelper.loadSingleFromCache("bd_accountbanks",
                    "id,bank.id,bankaccountnumber,bank.bebank", new QFilter[]{filter});
            if (!ObjectUtils.isEmpty(account)) {
                accountOb = account.getString("bankaccountnumber");
                if (!ObjectUtils.isEmpty(account.getDynamicObject("bank.bebank"))) {
                    bebankOb = (Long) (account.getDynamicObject("bank.bebank")).getPkValue();
                }
                settlementtypeId = null;
            }
        }
        map.put("account", accountOb);
        map.put("bebank", bebankOb);
        map.put("settlementtypeid", settlementtypeId);
        return map;
    }

    /**
     * 取得往来户我方、对方银行账号设置的默认银行
     *
     * @param payee            往来户
     * @param settleOrgId      结算组织ID
     * @param settleCurrencyPk 结算币别
     * @return
     */
    public static Map<Object, Object> getDefaultBankInfoMap(DynamicObject payee, Long settleOrgId, Object settleCurrencyPk) {
        // A null payee returns an empty map.
        if (payee != null) {
            DynamicObject internalOrg = getInternalOrg(payee);
            if (internalOrg == null) {
                // Counterparties without an internal org use their own bank data.
                return getaccbebankMap(payee);
            } else {
                int internalAccSource = getInternalAccountSourceParam(settleOrgId);
                // For internal counterparties, source 1 reads bd_accountbanks and source 2 reads
                // the counterparty's own bank data. Source 3 or any other value falls through to
                // an empty map.
                if (internalAccSource == 1) {
                    return getBankByAccountBank(payee, settleCurrencyPk);
                } else if (internalAccSource == 2) {
                    return getaccbebankMap(payee);
                }
            }
        }
        return new HashMap<>();
    }

    /**
     * 从银行账户中取默认收款账号及开户行
     */
    public static Map<Object, Object> getBankByAccountBank(DynamicObject payee, Object settleCurrencyPk) {
        Map<Object, Object> map = new HashMap<>();
        // Passing true adds the default-for-receiving filter, so only that one account is matched.
        List<QFilter> payeeAccBankQFilter = getPayeeAccBankQFilter(payee, true, settleCurrencyPk);
        DynamicObject account = BusinessDataServiceHelper.loadSingleFromCache("bd_accountbanks",
                "id,bank.id,bankaccountnumber,bank.bebank", payeeAccBankQFilter.toArray(new QFilter[0]));
        if (!ObjectUtils.isEmpty(account)) {
            map.put("account", account.getString("bankaccountnumber"));
            if (!ObjectUtils.isEmpty(account.getDynamicObject("bank.bebank"))) {
                // The bank pk is stored uncast here, unlike the Long stored by getaccbebankMap.
                map.put("bebank", account.getDynamicObject("bank.bebank").getPkValue());
            }
        }
        return map;
    }

    /**
     * 获取收款账号
     */
    private static DynamicObject getErPayeeInfo(long userId) {
        DynamicObject defaultAccount = null;
        QFilter uFilter = new QFilter("payer", QCP.equals, userId);
        // 判断默认收款账号状态
        uFilter = uFilter.and(new QFilter("status", QCP.equals, 'C')).and(new QFilter("enable", QCP.equals, Boolean.TRUE));

        QFilter[] qFilters = new QFilter[]{uFilter};

        // 收款账号基本属性
        String selectFields = "id,payerbank,payeraccount";
        // 默认收款账号排在最前
        Map<Object, DynamicObject> defaultAccountMap = BusinessDataServiceHelper.loadFromCache("er_payeer",
                selectFields, qFilters, "isdefault desc");
        if (defaultAccountMap != null && defaultAccountMap.size() > 0) {
            defaultAccount = defaultAccountMap.values()
                    .toArray(new DynamicObject[0])[0];
        }
        return defaultAccount;
    }

    /**
     * 判断往来对象是否已经配置结算中心内部单位信息
     * 往来对象类型（仅支持客商）
     */
    public static boolean isAsstactExistInternalBusinessUnit(String entityName, long asstactId) {
        // 获取往来户的关联的内部单位
        QFilter[] filters = {new QFilter("id", QCP.equals, asstactId)};
        // Returns false when the record is missing or has no internal_company link, and true
        // otherwise.
        DynamicObject entity = BusinessDataServiceHelper.loadSingleFromCache(entityName,
                "id,number,internal_company", filters);

        if (EmptyUtils.isEmpty(entity)) {
            // 未获取到往来户实体，直接返回false
            return false;
        }

        DynamicObject businessUnit = entity.getDynamicObject("internal_company");
        if (EmptyUtils.isEmpty(businessUnit)) {
            // 未获取对应的内部单位
            return false;
        }

        return true;
    }

    /**
     * 批量判断往来对象是否已经配置结算中心内部单位信息 往来对象类型（仅支持客商）
     *
     * @param entityName 往来对象类型
     * @param assIds     往来对象ID
     */
    public static Map<Long, Boolean> isExistInternalBusinessUnit(String entityName, Long[] assIds) {

        // assIds must not be null, since its length is read before the emptiness check.
        Map<Long, Boolean> result = new HashMap<>(assIds.length);

        if (StringUtils.isEmpty(entityName) || EmptyUtils.isEmpty(assIds)) {
            // 参数为空，直接返回空结果
            return result;
        }

        Map<Object, DynamicObject> assactMap = BusinessDataServiceHelper.loadFromCache(entityName, "id,internal_company",
                new QFilter[]{new QFilter("id", QCP.in, assIds)});

        for (Map.Entry<Object, DynamicObject> entrySet : assactMap.entrySet()) {
            DynamicObject asstact = entrySet.getValue();
            // Ids with no loaded record are absent from the result, not mapped to false.
            result.put(asstact.getLong("id"), EmptyUtils.isNotEmpty(asstact.getDynamicObject("internal_company")));
        }
        return result;
    }

    /**
     * 获取辅助核算名称
     */
    public static Map<Long, String> getAsstactNames(Map<String, Set<Object>> asstMap) {
        // Names of all types share one map keyed by id, and each key is cast to Long.
        Map<Long, String> asstNameMap = new HashMap<>(2);
        try {
            for (Map.Entry<String, Set<Object>> entry : asstMap.entrySet()) {
                String asstActType = entry.getKey();
                // The "other" type has no entity to query and is skipped.
                if ("other".equals(asstActType)) {
                    continue;
                }
                // Only types whose metadata resolves are queried.
                MainEntityType dt = EntityMetadataCache.getDataEntityType(asstActType);
                if (dt != null) {
                    Map<Object, DynamicObject> csMap = BusinessDataServiceHelper.loadFromCache(asstActType, "name",
                            new QFilter[]{new QFilter("id", QCP.in, entry.getValue())});
                    for (Map.Entry<Object, DynamicObject> cs : csMap.entrySet()) {
                        asstNameMap.put((Long) cs.getKey(), cs.getValue().getLocaleString("name").toString());
                    }
                }
            }
            return asstNameMap;
        } catch (Exception e) {
            // Any failure, including a key that is not a Long, is rethrown as a KDBizException
            // carrying only the original message.
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 判断往来对象是否已经配置结算中心内部单位信息 往来对象类型（仅支持客商）
     *
     * @param bills
     * @return
     */
    public static Map<Long, Boolean> isExistInternalBusinessUnit(DynamicObject[] bills) {
        Set<Long> supplierIds = new HashSet<>(64);
        Set<Long> customerIds = new HashSet<>(64);
        // Reads asstacttype and asstact.id from each bill header. Types other than supplier and
        // customer are ignored.
        for (DynamicObject adjust : bills) {
            String asstactType = adjust.getString("asstacttype");
            if ("bd_supplier".equals(asstactType)) {
                supplierIds.add(adjust.getLong("asstact.id"));
            }
            if ("bd_customer".equals(asstactType)) {
                customerIds.add(adjust.getLong("asstact.id"));
            }
        }
        // Supplier results are added first and customer results after, so a customer id equal to a
        // supplier id overwrites the supplier's entry.
        Map<Long, Boolean> result = new HashMap<>(bills.length);
        if (EmptyUtils.isNotEmpty(supplierIds)) {
            Map<Long, Boolean> tempAssactMap = AsstactHelper.isExistInternalBusinessUnit("bd_supplier", supplierIds.toArray(new Long[0]));
            if (EmptyUtils.isNotEmpty(tempAssactMap)) {
                result.putAll(tempAssactMap);
            }
        }
        if (EmptyUtils.isNotEmpty(customerIds)) {
            Map<Long, Boolean> tempAssactMap = AsstactHelper.isExistInternalBusinessUnit("bd_customer", customerIds.toArray(new Long[0]));
            if (EmptyUtils.isNotEmpty(tempAssactMap)) {
                result.putAll(tempAssactMap);
            }
        }
        return result;

    }
}
