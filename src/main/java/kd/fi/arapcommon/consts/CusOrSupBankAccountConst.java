/*
 * Names the parameter keys used to pick customers, suppliers and their bank accounts: filter keys,
 * payee type and id, use organization, system name, a base data app id, internal account source,
 * the free-select callback and the free-choice entity.
 */
package kd.fi.arapcommon.consts;

public class CusOrSupBankAccountConst {

    public static final String FILTER_TYPE = "filterType";

    public static final String CUS_SUP_FILTERS = "cusOrSupFilters";

    public static final String BANK_ACCOUNT_FILTERS = "bankAccountFilters";

    public static final String PAYEE_TYPE = "payeeType";

    public static final String PAYEE_ID = "payeeId";

    /**
     * 自由选单页面唯一id
     */
    public static final String FREE_SELECT_CALLBACK_ID = "freeSelect";

    public static final String USE_ORG_ID = "useOrgId";

    public static final String SYSTEM_NAME = "systemName";

    public static final String BD_BASE_DATA_APP_ID = "0efa1992000000ac";

    public static final String INTERNAL_ACCOUNT_SOURCE = "internalaccsource";

    /**
     * 自选单元数据表ID
     */
    public static final String BD_FREECHOICE = "bd_freechoice";

}
