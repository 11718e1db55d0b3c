/*
 * Reports receipt bill entries whose date falls in a receivables period that is already closed for
 * their settlement organization. validate first gathers settlement organization ids and names from
 * all entries and loads their ar_init current dates in one query. It also checks once whether the
 * receipt bill entity has a bookdate date property. It then checks each entry whose receiving type
 * takes part in receivables. The compared date field is bookdate when that property exists;
 * otherwise it is chosen per organization from a cached cs104 parameter. At most five messages are
 * collected, keyed by entry id rather than bill id.
 */
package kd.fi.arapcommon.validator;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.property.DateProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.excecontrol.IOthersExecCtrlService;
import kd.fi.arapcommon.helper.SystemParameterHelper;
import kd.fi.arapcommon.util.DateUtils;
import kd.fi.arapcommon.util.EntityMetadataUtils;

/**
 * 收款单单据关账校验
 */
public class CasRecDateValidator implements IOthersExecCtrlService {

    private static final Log logger = LogFactory.getLog(CasRecDateValidator.class);

    @Override
    public Set<String> preparePropertys() {
        // billno and entry.seq feed the message; payeedate, bizdate and bookdate are the candidate
        // date fields chosen in validate.
        Set<String> selector = new HashSet<>(8);
        selector.add("id");
        selector.add("billno");
        // 单据日期 入账日期
        selector.add("payeedate");
        selector.add("bizdate");
        selector.add("bookdate");

        // 分录
        // 结算组织
        selector.add("entry.e_settleorg");
        // 收款类型
        selector.add("entry.e_receivingtype");
        // 行号
        selector.add("entry.seq");
        return selector;
    }

    /**
     * 集中取数校验
     */
    @Override
    public Map<Long, String> validate(DynamicObject[] others) {
        Map<Long, String> result = new HashMap<>(others.length);
        // 收集数据

        // 结算组织
        Map<Long, String> orgIdNameMap = new HashMap<>(8);
        // This map dedupes organization ids for the ar_init query and also supplies the
        // organization name shown in messages.
        for (DynamicObject info : others) {
            DynamicObjectCollection entryCol = info.getDynamicObjectCollection("entry");
            for (DynamicObject entryInfo : entryCol) {
                DynamicObject orgInfo = entryInfo.getDynamicObject("e_settleorg");
                if (orgInfo != null) {
                    orgIdNameMap.put(orgInfo.getLong("id"), orgInfo.getString("name"));
                }
            }
        }


        Map<Long, Date> currentDateMap = new HashMap<>(8);
        // An organization without an ar_init record gets no current date, so its entries are
        // skipped by the null check below.
        DynamicObject[] initInfos = BusinessDataServiceHelper.load("ar_init", "org,currentdate", new QFilter[]{new QFilter("org", "in", orgIdNameMap.keySet())});
        for (DynamicObject initInfo : initInfos) {
            currentDateMap.put(initInfo.getLong("org.id"), initInfo.getDate("currentdate"));
        }
        boolean isExitBookDate = false;
        // Decided once for the whole batch: if bookdate is a DateProp on cas_recbill, every entry
        // uses bookdate and cs104 is never read.
        DynamicProperty dynamicProperty = EntityMetadataUtils.getProperty("cas_recbill", "bookdate");
        if (dynamicProperty instanceof DateProp) {
            isExitBookDate = true;
        }

        // 按组织缓存取数的日期字段
        Map<Long, String> casParamMap = new HashMap<>(8);
        for (DynamicObject info : others) {
            String billNo = info.getString("billno");
            DynamicObjectCollection entryCol = info.getDynamicObjectCollection("entry");
            for (DynamicObject entryInfo : entryCol) {
                // 仅参与结算的收款类型做日期校验
                DynamicObject e_ReceivingTypeInfo = entryInfo.getDynamicObject("e_receivingtype");
                // Entries with no receiving type, or one not marked ispartreceivable, are not
                // checked.
                if (e_ReceivingTypeInfo != null && e_ReceivingTypeInfo.getBoolean("ispartreceivable")) {
                    Long orgId = entryInfo.getLong("e_settleorg.id");
                    String bookDateKey = null;

                    if (isExitBookDate) {
                        bookDateKey = "bookdate";
                    } else {
                        // Caches the chosen field per organization, so cs104 is read at most once
                        // per organization in each call.
                        bookDateKey = casParamMap.get(orgId);
                        if (ObjectUtils.isEmpty(bookDateKey)) {
                            Object casParam = SystemParameterHelper.getCasParam(orgId, "cs104");
                            // A parameter value of "2" selects payeedate; any other value,
                            // including null, selects bizdate.
                            if ("2".equals(casParam)) {
                                bookDateKey = "payeedate";
                            } else {
                                bookDateKey = "bizdate";
                            }
                            casParamMap.put(orgId, bookDateKey);
                        }
                    }

                    Date recDate = info.getDate(bookDateKey);
                    Date currentDate = currentDateMap.get(orgId);
                    // 收款单日期与应收当前日期相差天数大于0 表示已经关账
                    if (recDate != null && currentDate != null && DateUtils.getDiffDays(recDate, currentDate) > 0 && result.size() < 5) {
                        // 单据编号%1，收款明细第%2行结算组织%3对应的应收期间已经关账，请先在应收系统反关账，再执行操作。
                        result.put(entryInfo.getLong("id"), String.format(ResManager.loadKDString("单据编号%1$s：收款明细第[%2$s]行结算组织[%3$s]对应的应收期间已经关账，请先在应收系统反关账，再执行操作。", "CasRecDateValidator_0",
                                "fi-arapcommon", new Object[0]), billNo, entryInfo.getInt("seq"), orgIdNameMap.get(orgId)));
                    }
                }
            }
        }
        return result;
    }

}
