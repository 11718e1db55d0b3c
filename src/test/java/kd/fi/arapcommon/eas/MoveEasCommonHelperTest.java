/*
 * Runs eas-woff-guard.json. Step 0 must return the refusal stating that the provisional payable is
 * EAS-integrated data and cannot be reversed, to keep the data consistent. Step 1 must return an
 * empty string.
 */
package kd.fi.arapcommon.eas;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import kd.fi.arapcommon.ScenarioTestHelper;

public class MoveEasCommonHelperTest {

    @Test
    public void writeOffOfMigratedBusBillsIsRefused() {
        List<Object> steps = ScenarioTestHelper.run("eas-woff-guard.json");

        assertEquals("暂估应付单为EAS集成的数据，为保证数据一致性，不允许“冲回”。",
                ScenarioTestHelper.json(steps.get(0)).getString("result"));
        assertEquals("", ScenarioTestHelper.json(steps.get(1)).getString("result"));
    }
}
