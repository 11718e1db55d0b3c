/*
 * Runs ct-settle-match.json and checks the boolean "result" of its first three steps: true for
 * step 0 and false for steps 1 and 2.
 */
package kd.fi.arapcommon.ct.service;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The settle-sync matcher pairs bills by the source settle record id (scenario ct-settle-match.json).
 */
public class CtSettleSyncMatchServiceTest {

    @Test
    public void pairsMatchOnlyOnTheSameSourceSettleRecord() {
        List<Object> steps = ScenarioTestHelper.run("ct-settle-match.json");

        // getBoolean returns null when the key is missing, and comparing with Boolean.TRUE or
        // Boolean.FALSE then fails instead of treating null as false.
        assertEquals(Boolean.TRUE, ScenarioTestHelper.json(steps.get(0)).getBoolean("result"));
        assertEquals(Boolean.FALSE, ScenarioTestHelper.json(steps.get(1)).getBoolean("result"));
        assertEquals(Boolean.FALSE, ScenarioTestHelper.json(steps.get(2)).getBoolean("result"));
    }
}
