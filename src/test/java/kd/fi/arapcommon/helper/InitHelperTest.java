/*
 * Expects the scenario run itself to throw KDBizException, and checks that the exact message names
 * the organization, the missing settings and the application where they must be fixed.
 */
package kd.fi.arapcommon.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import kd.bos.exception.KDBizException;
import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The init settings check of an organization (scenario init-check-missing.json).
 */
public class InitHelperTest {

    @Test
    public void anOrgWithoutInitSettingsIsToldWhichSettingsAreMissing() {
        KDBizException e = assertThrows(KDBizException.class,
                () -> ScenarioTestHelper.run("init-check-missing.json"));

        // The whole message is compared, so any change in wording or in the order of the listed
        // settings fails this test.
        assertEquals("组织“Member one”初始化设置字段“业务主币种、汇率表、期间类型”错误，请到“应付”应用下检查初始化设置。",
                e.getMessage());
    }
}
