package kd.fi.arapcommon.helper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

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
        // Any partner row naming the organisation counts, whatever roles it holds.
        return QueryServiceHelper.exists(BIZ_PARTNER, new QFilter[] {new QFilter("internal_company", "=", orgId)});
    }

    /**
     * @param orgId organisation id
     * @param flagField the partner role it must have: "iscustomer" or "issupplier"
     * @return whether the organisation is registered as a business partner with that role
     */
    public static boolean isbizPartner(long orgId, String flagField) {
        // flagField is used as a field name of bd_bizpartner. It must be one of its boolean role
        // fields.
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
        // Only customers and suppliers stand for an organisation. Any other entity gives null.
        String entity = asstact.getDataEntityType().getName();
        if (!"bd_customer".equals(entity) && !"bd_supplier".equals(entity)) {
            return null;
        }
        // The row is reloaded by its key with only internal_company, so the given object need not
        // carry that field.
        DynamicObject partner = BusinessDataServiceHelper.loadSingleFromCache(asstact.getPkValue(), entity,
                "internal_company");
        return partner == null ? null : partner.getDynamicObject("internal_company");
    }

    /**
     * The counterparty that stands for the source organisation in a bill of the target organisation: the
     * customer ("iscustomer") or supplier ("issupplier") of the source organisation's business partner, when
     * the partner holds that role, among the rows the target organisation may use.
     *
     * @param srcOrgId the organisation the counterparty stands for
     * @param tarOrgId the organisation whose bill takes the counterparty
     * @param flagField "iscustomer" or "issupplier"
     * @return the customer or supplier, or null when there is none
     */
    public static DynamicObject getbizPartner(Long srcOrgId, Long tarOrgId, String flagField) {
        return findPartnerAsstact(srcOrgId, tarOrgId, flagField,
                new QFilter("internal_company", "=", srcOrgId).and(flagField, "=", Boolean.TRUE));
    }

    /**
     * As getbizPartner, for the bills of the "other" type, which coordinate with any business partner of the
     * source organisation, whatever roles the partner holds; flagField only chooses between customer and
     * supplier.
     *
     * @param srcOrgId the organisation the counterparty stands for
     * @param tarOrgId the organisation whose bill takes the counterparty
     * @param flagField "iscustomer" or "issupplier"
     * @return the customer or supplier, or null when there is none
     */
    public static DynamicObject getbizPartnerorder(Long srcOrgId, Long tarOrgId, String flagField) {
        return findPartnerAsstact(srcOrgId, tarOrgId, flagField, new QFilter("internal_company", "=", srcOrgId));
    }

    private static DynamicObject findPartnerAsstact(Long srcOrgId, Long tarOrgId, String flagField,
            QFilter partnerFilter) {
        DynamicObjectCollection partners = QueryServiceHelper.query(BIZ_PARTNER, "id", new QFilter[] {partnerFilter});
        // With no partner row, nothing is loaded and the result is null.
        if (partners.isEmpty()) {
            return null;
        }
        // Several partner rows may name the same organisation. Customers and suppliers of any of
        // them are searched.
        Set<Long> partnerIds = new HashSet<>(partners.size());
        for (DynamicObject partner : partners) {
            partnerIds.add(partner.getLong("id"));
        }
        // Any value other than "iscustomer" searches suppliers.
        String entity = "iscustomer".equals(flagField) ? "bd_customer" : "bd_supplier";
        // The base data filter narrows the rows to those the target organisation may use. Only id,
        // number and name are loaded.
        DynamicObject[] asstacts = BusinessDataServiceHelper.load(entity, "id,number,name",
                new QFilter[] {new QFilter("bizpartner", "in", partnerIds),
                    BaseDataServiceHelper.getBaseDataFilter(entity, Collections.singletonList(tarOrgId), true)});
        // When several rows match, the first one loaded is returned. The query sets no order.
        return asstacts.length == 0 ? null : asstacts[0];
    }
}
