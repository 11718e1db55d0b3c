/*
 * Blocks bills whose part-payment entries fall in a closed payables period for their settlement
 * organization. validate first collects the settlement orgs from every entry and loads each org's
 * current date from ap_init. It then picks the bill date to compare: bookdate when cas_paybill has
 * a date-typed bookdate, and otherwise paydate or bizdate according to the org's cs104 parameter.
 * Results map an entry id to a localized message.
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
 * 校验部分付款的付款明细对应结算组织的应付期间是否已经关账
 */
public class CasPayDateValidator implements IOthersExecCtrlService {

    private final static Log logger = LogFactory.getLog(CasPayDateValidator.class);

    @Override
    public Set<String> preparePropertys() {
        // These are the fields validate reads from the bill and its entries, including seq, which
        // is shown in the message.
        Set<String> selector = new HashSet<String>(8);
        selector.add("id");
        selector.add("paydate");
        selector.add("billno");
        selector.add("bizdate");
        selector.add("bookdate");
        selector.add("entry.settleorg");
        selector.add("entry.e_paymenttype");
        selector.add("entry.seq");
        return selector;
    }

    @Override
    public Map<Long, String> validate(DynamicObject[] others) {
        Map<Long, String> result = new HashMap<Long, String>(others.length);

        // The org names kept here are reused in the message. Entries without a settlement org are
        // left out, so those orgs never get a current date.
        Map<Long, String> orgIdNameMap = new HashMap<>(8);
        // 收集所有涉及到的结算组织
        for (DynamicObject info : others) {
            DynamicObjectCollection entryCol = info.getDynamicObjectCollection("entry");
            for (DynamicObject entryInfo : entryCol) {
                DynamicObject orgInfo = entryInfo.getDynamicObject("settleorg");
                if (orgInfo != null) {
                    orgIdNameMap.put(orgInfo.getLong("id"), orgInfo.getString("name"));
                }
            }
        }
        // 获取当前期间
        Map<Long, Date> currentDateMap = new HashMap<>(8);
        // A single load fetches the current date for every collected org. An org with no ap_init
        // record has no entry in currentDateMap, and its entries are not checked.
        DynamicObject[] initInfos = BusinessDataServiceHelper.load("ap_init",
            "org,currentdate", new QFilter[] {new QFilter("org", "in", orgIdNameMap.keySet())});
        for (DynamicObject initInfo : initInfos) {
            currentDateMap.put(initInfo.getLong("org.id"), initInfo.getDate("currentdate"));
        }

        boolean isExitBookDate = false;
        // This test reads cas_paybill metadata, whatever entity the bills passed in belong to.
        DynamicProperty  dynamicProperty = EntityMetadataUtils.getProperty("cas_paybill", "bookdate");
        if (dynamicProperty instanceof DateProp) {
            isExitBookDate = true;
        }

        Map<Long, String> casParamMap = new HashMap<>(8);
        for (DynamicObject info : others) {
            String billNo = info.getString("billno");
            DynamicObjectCollection entryCol = info.getDynamicObjectCollection("entry");
            for (DynamicObject entryInfo : entryCol) {
                DynamicObject e_PayMentTypeInfo = entryInfo.getDynamicObject("e_paymenttype");
                // Only entries whose payment type is marked as part payment are checked.
                if (e_PayMentTypeInfo == null || !e_PayMentTypeInfo.getBoolean("ispartpayment")) {
                    continue;
                }
                Long orgId = entryInfo.getLong("settleorg.id");
                String bookDateKey;
                if (isExitBookDate) {
                    bookDateKey = "bookdate";
                } else {
                    // casParamMap caches the chosen date field per org, so the cs104 parameter is
                    // read once per org in each call.
                    bookDateKey = casParamMap.get(orgId);
                    if (ObjectUtils.isEmpty(bookDateKey)) {
                        Object cs104Value = SystemParameterHelper.getCasParam(orgId, "cs104");
                        // A cs104 value of "2" selects paydate; any other value, null included,
                        // selects bizdate.
                        if ("2".equals(cs104Value)) {
                            bookDateKey = "paydate";
                        } else {
                            bookDateKey = "bizdate";
                        }
                        casParamMap.put(orgId, bookDateKey);
                    }
                }
                Date payDate = info.getDate(bookDateKey);
                Date currentDate = currentDateMap.get(orgId);
                // A message is added only when both dates are present and
                // DateUtils.getDiffDays(payDate, currentDate) is positive.
                if (payDate != null && currentDate != null && DateUtils.getDiffDays(payDate, currentDate) > 0) {
                    // 最多提示5条
                    if(result.size() < 5)
                        result.put(entryInfo.getLong("id"), String.format(ResManager.loadKDString("单据编号%1$s：付款明细第[%2$s]行结算组织[%3$s]对应的应付期间已经关账，请先在应付系统反关账，再执行操作。",
                            "CasPayDateValidator_0", "fi-arapcommon"), billNo, entryInfo.getInt("seq"), orgIdNameMap.get(orgId)));
                }
            }
        }
        // Keys are entry ids rather than bill ids, so a single bill can appear through several
        // entries within the five-message cap.
        return result;
    }
}
