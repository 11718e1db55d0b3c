/*
 * Checks each record of a finance import that maps AR or AP documents, adding error messages to
 * the record rather than throwing. For each record, validate resolves the settlement organization,
 * falling back to the "useorg" option variable. It then runs the initialization check, the main
 * account book check (only when initialization passed), the per-row add-permission check and the
 * number rule check. The isAr field is reset for every record from its appid and read later by
 * chkAccountBook, so that check must run after it is set in the same iteration.
 */
package kd.fi.arapcommon.validator;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.arapcommon.helper.InitHelper;
import kd.fi.arapcommon.helper.PeriodHelper;
import kd.fi.arapcommon.util.GLUtils;

/**
 * 财务统一导入 ap、ar 新增映射信息 后端校验器
 */
public class GlImportValidator extends AbstractValidator {
    /**
     * 当前导入是否属于应收
     */
    private boolean isAr;

    @Override
    public void validate() {
        // Organization supplied as an option variable; it is loaded once and used for every record
        // that has no organization of its own.
        DynamicObject p_useorg = null;
        if (this.getOption().containsVariable("useorg")) {
            String s_useorg = this.getOption().getVariableValue("useorg");
            // The variable is parsed as a long, so a non-numeric value makes Long.parseLong throw
            // NumberFormatException.
            p_useorg = BusinessDataServiceHelper.loadSingleFromCache(Long.parseLong(s_useorg), "bos_org", "id, number, name");
        }
        long userId = RequestContext.get().getCurrUserId();
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject info = dataEntity.getDataEntity();
            String appId = info.getString("appid");
            // Any appid other than "ar" (case ignored), including null, is treated as AP, which
            // selects ap_init here and the AP app name in chkAccountBook.
            isAr = "ar".equalsIgnoreCase(appId);
            DynamicObject useorg = info.getDynamicObject("useorg");
            if (useorg == null) {
                useorg = p_useorg;
                // The fallback is written back into the record so later processing of the record
                // sees the organization too.
                info.set("useorg", p_useorg);
            }
            if (useorg == null) {
                // 结算组织不能为空
                this.addErrorMessage(dataEntity, ResManager.loadKDString("“结算组织”为空，请维护。", "GlImportValidator_7", "fi-arapcommon"));
                // Without an organization none of the other checks can run, so the record is
                // skipped after this one error.
                continue;
            }
            long orgPk = (long) useorg.getPkValue();
            String orgName = useorg.getString("name");
            InitHelper init = new InitHelper(orgPk, isAr ? "ar_init" : "ap_init");

            // checkInit returns true when it found an error. The account book is compared against
            // the init's period type and start period, so it is checked only when the init exists
            // and is unfinished; the permission and number checks below run regardless.
            if (!checkInit(dataEntity, init, orgName)) { // 初始化检查不通过时，不再检查会计主账簿
                this.chkAccountBook(dataEntity, init, orgPk, orgName);
            }

            DynamicObjectCollection entries = info.getDynamicObjectCollection("entry");

            // 检查 FI 新单据权限
            this.chkBillPerm(dataEntity, entries, userId, orgPk, orgName, appId);

            // 检查编码
            this.checkNumberRule(dataEntity, orgPk, entries);
        }
    }

    /**
     * 检查各映射单据在该组织下是否存在编码规则
     */
    private void checkNumberRule(ExtendedDataEntity dataEntity, long orgPk, DynamicObjectCollection entries) {
        // Keys are collected into a set so each mapped document type is checked once per record,
        // even when several rows use it.
        Set<String> entityKeys = ((Set) entries.stream().map(e -> e.getString("e_entityobject")).collect(Collectors.toSet()));

        for (String entityKey : entityKeys) {
            // 创建一个对象，然后根据 对象、组织信息，去查编码是否存在
            DynamicObject newBill = BusinessDataServiceHelper.newDynamicObject(entityKey);

            boolean hasNumber = CodeRuleServiceHelper.isExist(entityKey, newBill, String.valueOf(orgPk));

            if (!hasNumber) {
                MainEntityType dt = EntityMetadataCache.getDataEntityType(entityKey);
                String message = ResManager.loadKDString("%s无对应编码规则，请先设置编码规则再导入。", "GlImportValidator_8", "fi-arapcommon", dt.getDisplayName().getLocaleValue());
                this.addErrorMessage(dataEntity, message);
            }
        }
    }

    /**
     * 检查当前应用的初始化状态，存在错误时返回 true
     */
    private boolean checkInit(ExtendedDataEntity dataEntity, InitHelper init, String orgName) {
        String message = null;
        // The two cases are exclusive: a missing init id wins, and a finished init is reported
        // only when the init exists.
        if (ObjectUtils.isEmpty(init.getInitId())) {
            message = ResManager.loadKDString("结算组织：%s 没有进行初始化设置，请维护。", "GlImportValidator_0", "fi-arapcommon", orgName);
        } else if (init.isFinishInit()) {
            message = ResManager.loadKDString("结算组织：%s 已经初始化完成，不能导入期初单据。", "GlImportValidator_1", "fi-arapcommon", orgName);
        }

        boolean chkErr = (message != null);
        if (chkErr) {
            this.addErrorMessage(dataEntity, message);
        }
        return chkErr;
    }

    /**
     * 总账 是否结束初始化，以及期间信息是否匹配
     */
    private void chkAccountBook(ExtendedDataEntity dataEntity, InitHelper init, long orgPk, String orgName) {
        DynamicObject accountBook = GLUtils.getAccountBook4Master(orgPk);
        if (ObjectUtils.isEmpty(accountBook)) {
            String message = ResManager.loadKDString("结算组织：%s 的会计主账簿不存在或未启用，请维护。", "GlImportValidator_2", "fi-arapcommon", orgName);
            this.addErrorMessage(dataEntity, message);
            // Later checks read the account book, so each early return stops after the first
            // blocking problem; the period-type and period-range checks below can both report for
            // one record.
            return;
        }

        if (!accountBook.getBoolean("isendinit")) {
            // 总账未结束初始化
            String message = ResManager.loadKDString("结算组织：%s 总账没有结束初始化。", "GlImportValidator_3", "fi-arapcommon", orgName);
            this.addErrorMessage(dataEntity, message);
            return;
        }

        // 检查 总账期间类型 vs 应收应付期间类型
        if (!Objects.equals(init.getPeriodType().getPkValue(), accountBook.getLong("periodtype.id"))) {
            String message = ResManager.loadKDString("结算组织：%s 会计主账簿期间类型与结算组织不一致，请修改。", "GlImportValidator_4", "fi-arapcommon", orgName);
            this.addErrorMessage(dataEntity, message);
        }

        // 检查启用期间 与 总账启用及当前期。
        DynamicObject startPeriod = init.getStartPeriod();
        DynamicObject glStartPeriod = BusinessDataServiceHelper.loadSingleFromCache(accountBook.getLong("startperiod.id"), "bd_period", "periodyear, periodnumber");
        DynamicObject glCurPeriod = BusinessDataServiceHelper.loadSingleFromCache(accountBook.getLong("curperiod.id"), "bd_period", "periodyear, periodnumber");

        // The init start period must lie between the GL start period and the GL current period,
        // inclusive at both ends. For example, with a GL start of period 1 and a current period of
        // 6 in one year, an init starting in period 3 passes, while period 7 fails.
        if (!PeriodHelper.afterEquals(startPeriod, glStartPeriod) || !PeriodHelper.beforeEquals(startPeriod, glCurPeriod)) {
            String bizAppName = AppMetadataCache.getAppInfo(isAr ? "ar" : "ap").getName().getLocaleValue();
            // loadKDString is called without arguments here, and the positional %1$s/%2$s
            // placeholders are filled by String.format.
            String message = String.format(ResManager.loadKDString("结算组织：%1$s %2$s启用期间不在对应会计主账簿的启用期间与当前期间范围内，无法导入。", "GlImportValidator_5", "fi-arapcommon"), orgName, bizAppName);
            this.addErrorMessage(dataEntity, message);
        }
    }

    /**
     * 检查当前用户在该组织下对各映射单据的新增权限
     *
     * @param dataEntity 数据实体
     * @param entries    映射信息分录
     */
    private void chkBillPerm(ExtendedDataEntity dataEntity, DynamicObjectCollection entries, long userId, long orgPk, String orgName, String appId) {
        // Caches the permission result per document type within one record, so the permission
        // service is called once per distinct entity key.
        Map<String, Boolean> permMap = new HashMap<>(0);
        for (int i = 0; i < entries.size(); i++) {
            DynamicObject entry = entries.get(i);
            String entityKey = entry.getString("e_entityobject");
            Boolean hasPerm = null;
            Boolean value = permMap.get(entityKey);
            if (value != null) {
                hasPerm = value;
            } else {
                // 结果为 1 表示有权限
                int result = PermissionServiceHelper.checkPermission(userId, orgPk, "10", appId, entityKey, "47156aff000000ac");
                // Any result other than 1 counts as no permission.
                hasPerm = (result == 1);
                permMap.put(entityKey, hasPerm);
            }

            // Errors are reported per row, not per type: rows 1 and 3 using the same unpermitted
            // type give two messages, numbered i + 1 because i is zero-based.
            if (!hasPerm) {
                MainEntityType dt = EntityMetadataCache.getDataEntityType(entityKey);
                String message = String.format(ResManager.loadKDString("“映射信息”第%1$s行，组织：%2$s，没有[%3$s]的新增权限。", "GlImportValidator_6", "fi-arapcommon"), i + 1, orgName, dt.getDisplayName().getLocaleValue());
                this.addErrorMessage(dataEntity, message);
            }
        }
    }
}
