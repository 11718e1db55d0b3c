package kd.fi.arapcommon.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Business partners (bd_bizpartner) of organisations: an organisation takes part in coordination with other
 * organisations of the group when it is registered as a business partner (its internal_company).
 */
public class BizPartnerHelper {

    private static final String BIZ_PARTNER = "bd_bizpartner";

    /**
     * @param orgId organisation id
     * @return whether the organisation is registered as a business partner
     */
    public static boolean isbizPartner(long orgId) {
        return QueryServiceHelper.exists(BIZ_PARTNER, new QFilter[] {new QFilter("internal_company", "=", orgId)});
    }

    /**
     * @param orgId organisation id
     * @param flagField the partner role it must have: "iscustomer" or "issupplier"
     * @return whether the organisation is registered as a business partner with that role
     */
    public static boolean isbizPartner(long orgId, String flagField) {
        return QueryServiceHelper.exists(BIZ_PARTNER, new QFilter[] {new QFilter("internal_company", "=", orgId),
                new QFilter(flagField, "=", Boolean.TRUE)});
    }

    /**
     * The organisation a customer or supplier stands for inside the group (its internal_company), as
     * AsstactHelper.getInternalOrg finds it.
     *
     * @param asstact a customer (bd_customer) or supplier (bd_supplier)
     * @return the internal organisation, or null when the partner is none or stands for no organisation
     */
    public static DynamicObject getinternalOrg(DynamicObject asstact) {
        if (asstact == null) {
            return null;
        }
        String entity = asstact.getDataEntityType().getName();
        if (!"bd_customer".equals(entity) && !"bd_supplier".equals(entity)) {
            return null;
        }
        DynamicObject partner = BusinessDataServiceHelper.loadSingleFromCache(asstact.getPkValue(), entity,
                "internal_company");
        return partner == null ? null : partner.getDynamicObject("internal_company");
    }
}
