/*
 * Runs the payee-bank-f7 scenario once when the class loads and shares its step results among all
 * tests. The tests only read those results, so the order the tests run in does not matter. Each
 * test takes one step's view and checks one of three things: the list form it shows with its
 * filters, scripts and params, the payee values written back, or the message shown instead of the
 * list.
 */
package kd.fi.arapcommon.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The payee bank account F7 and default account of the AP finance bill form (AsstactHelper through the AP form
 * plug-in): an external supplier with two bank rows, one without any, and an internal one whose settle org takes
 * the internal unit's bank accounts (parameter internalaccsource 1), and an employee whose own payee accounts list.
 */
public class PayeeBankF7Test {

    /**
     * Built in a static initializer, so a failure in the scenario fails loading the class, and
     * with it every test here.
     */
    private static final List<Object> STEPS = ScenarioTestHelper.run("payee-bank-f7.json");

    private static JSONObject view(int step) {
        return ScenarioTestHelper.json(STEPS.get(step)).getJSONObject("view");
    }

    @Test
    public void supplierAccountF7OpensItsBankRowsAsADynamicList() {
        JSONObject shown = view(0).getJSONArray("shown").getJSONObject(0);
        assertEquals("bd_supplier", shown.getString("billFormId"));
        assertEquals(Arrays.asList("(id = 7)"), shown.getJSONArray("filters"));
        assertEquals(Arrays.asList("kingdee.fi.ap.mainpage.arapdynamiclistscriptplugin"), shown.getJSONArray("scripts"));
        // The boxed value is compared with assertEquals, so a missing key, which reads as null,
        // fails as well.
        assertEquals(false, shown.getBoolean("mergeRow"));
        assertEquals("entry_bank", shown.getJSONObject("params").getString("entry"));
        assertEquals("ap_finapbill", shown.getJSONObject("params").getString("originFormId"));
        assertEquals("assaccount", shown.getString("callback"));
    }

    @Test
    public void aNewPartnerBringsItsDefaultBankAccount() {
        JSONObject values = view(1).getJSONObject("values");
        assertEquals("7-002", values.getString("payeebanknum"));
        assertEquals(42L, values.getJSONObject("bebank").getLongValue("id"));
    }

    @Test
    public void aPayeeWithoutBankRowsGetsATipInsteadOfTheList() {
        // get returns null only when the view has no shown key at all, so this also fails if an
        // empty list is shown.
        assertNull(view(2).get("shown"));
        assertEquals("请维护对应客商的银行信息。", view(2).getJSONArray("messages").getJSONObject(0).getString("text"));
    }

    @Test
    public void anInternalPayeeTakesTheReceivingAccountsItsUnitMayUse() {
        JSONObject view = view(3);
        JSONObject shown = view.getJSONArray("shown").getJSONObject(0);
        assertEquals("bd_accountbanks", shown.getString("billFormId"));
        assertEquals("accountBankCallBack", shown.getString("callback"));
        // contains is used because other filters may also be in the list; only these two are
        // required, in any order.
        assertTrue(shown.getJSONArray("filters").contains("(accttype in [\"in_out\",\"in\"])"));
        assertTrue(shown.getJSONArray("filters").contains("(createorg.id in [2])"));
        assertEquals("O2-IN", view.getJSONObject("values").getString("payeebanknum"));
        assertEquals(43L, view.getJSONObject("values").getJSONObject("bebank").getLongValue("id"));
    }

    @Test
    public void anEmployeePayeeListsOnlyTheirOwnEnabledAccounts() {
        assertEquals(Arrays.asList("(payer = 31) AND (enable = true)"),
                view(4).getJSONArray("shown").getJSONObject(0).getJSONArray("filters"));
    }
}
