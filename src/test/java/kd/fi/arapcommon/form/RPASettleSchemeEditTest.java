/*
 * Runs rpa-scheme-licence.json and checks that opening the scheme form is cancelled with the
 * missing-licence message naming PRO_ISR, leaving no form shown and no values loaded.
 */
package kd.fi.arapcommon.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

public class RPASettleSchemeEditTest {

    @Test
    public void theSchemeFormDoesNotOpenWithoutALicence() {
        JSONObject view = ScenarioTestHelper.json(ScenarioTestHelper.run("rpa-scheme-licence.json").get(0)).getJSONObject("view");

        assertTrue(view.getBooleanValue("cancelled"));
        assertEquals("没有许可：PRO_ISR", view.getString("cancelMessage"));
        assertNull(view.get("shown"));
        assertNull(view.get("values"));
    }
}
