/*
 * Gets a settle matcher from MatchManager.getMatcher through Services.call, passing a scheme given
 * as JSON. It checks which matcher class each scheme flag selects and how the matcher pairs main
 * rows with assistant rows. Rows are built as BillSettleVO values with an id, partner, currency
 * and core bill number. The result of match is a map from each paired main row to its list of
 * assistant rows.
 */
package kd.fi.arapcommon.service.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.HostRunner;
import kd.bos.stub.Services;
import kd.fi.arapcommon.service.settle.match.service.CoreBillNoMatcher;
import kd.fi.arapcommon.service.settle.match.service.DefaultMatcher;
import kd.fi.arapcommon.service.settle.match.service.ISettleMatcher;
import kd.fi.arapcommon.service.settle.match.service.LiquidateMatcher;
import kd.fi.arapcommon.vo.BillSettleVO;

/**
 * The matcher of a settle scheme (MatchManager), got as a public service call, and its pairing of rows.
 */
public class MatchManagerTest {

    /**
     * The scheme JSON is passed as the only argument of getMatcher.
     */
    private static ISettleMatcher matcher(String schemeJson) {
        return (ISettleMatcher) Services.call("kd.fi.arapcommon.service.settle.MatchManager", "getMatcher",
                new JSONArray(Collections.singletonList(JSONObject.parseObject(schemeJson))));
    }

    /**
     * The entry id is derived as id times 10; for example, row 14 gets entry 140.
     */
    private static BillSettleVO row(long id, long partner, long currency, String coreBillNo) {
        BillSettleVO vo = new BillSettleVO();
        vo.setId(id);
        vo.setEntryId(id * 10);
        vo.setAsstActId(partner);
        vo.setCurrencyId(currency);
        vo.setEntryCoreBillNum(coreBillNo);
        return vo;
    }

    @Test
    public void pairsMainAndAssistantRowsByTheCoreBillOfTheScheme() {
        ISettleMatcher matcher = matcher("{\"onlyByCoreBill\": true}");
        // With onlyByCoreBill the scheme gives a CoreBillNoMatcher.
        assertTrue(matcher instanceof CoreBillNoMatcher);
        BillSettleVO main1 = row(1, 7, 1, "SO-1");
        BillSettleVO main2 = row(2, 7, 1, "SO-2");
        BillSettleVO main3 = row(3, 7, 1, "SO-3");
        BillSettleVO asst1 = row(11, 7, 1, "SO-2");
        BillSettleVO otherCurrency = row(12, 7, 2, "SO-1");
        // This row has the right core bill but another partner, so it must never be paired.
        BillSettleVO otherPartner = row(13, 8, 1, "SO-1");
        BillSettleVO asst4 = row(14, 7, 1, "SO-1");
        Map<BillSettleVO, List<BillSettleVO>> pairs = matcher.match(Arrays.asList(main1, main2, main3),
                Arrays.asList(asst1, otherCurrency, otherPartner, asst4));
        // main3 (SO-3) has no assistant row, so it is left out of the keys. The keys follow the
        // order of the main list.
        assertEquals(Arrays.asList(main1, main2), Arrays.asList(pairs.keySet().toArray()));
        // main1 (SO-1) gets only asst4. otherCurrency is skipped for its currency and otherPartner
        // for its partner.
        assertEquals(Collections.singletonList(asst4), pairs.get(main1));
        assertEquals(Collections.singletonList(asst1), pairs.get(main2));
        // across currencies when the scheme allows it
        assertEquals(Arrays.asList(otherCurrency, asst4),
                matcher("{\"onlyByCoreBill\": true, \"diffCurrencySettle\": true}")
                        .match(Collections.singletonList(main1), Arrays.asList(otherCurrency, asst4)).get(main1));
    }

    @Test
    public void theFirstFlagInOrderDecidesAndNoFlagGivesTheDefault() {
        // Both flags are set, and the result is a LiquidateMatcher.
        assertTrue(matcher("{\"onlyByBotp\": true, \"liquidateSettle\": true}") instanceof LiquidateMatcher);
        assertTrue(matcher("{}") instanceof DefaultMatcher);
        // HostRunner.plain turns the matcher into JSON whose class field is the matcher's class
        // name.
        assertEquals(DefaultMatcher.class.getName(), ((JSONObject) HostRunner.plain(matcher("{}"))).getString("class"));
    }

    @Test
    public void aConfiguredMatchServiceAloneDecides() {
        // A match service class is set alongside onlyByBotp. The pairing below follows
        // srcSettleRecordId only.
        ISettleMatcher matcher = matcher(
                "{\"matchServiceClass\": \"kd.fi.arapcommon.ct.service.CtSettleSyncMatchService\", \"onlyByBotp\": true}");
        BillSettleVO main = row(1, 7, 1, null);
        main.getExtFields().put("srcSettleRecordId", 55L);
        BillSettleVO asst = row(11, 8, 2, null);
        // The Long 55 and the string 55 count as the same record, even though partner and currency
        // differ from the main row.
        asst.getExtFields().put("srcSettleRecordId", "55");
        BillSettleVO other = row(12, 7, 1, null);
        // Record 56 does not match, even though partner and currency agree with the main row.
        other.getExtFields().put("srcSettleRecordId", 56L);
        assertEquals(Collections.singletonList(asst),
                matcher.match(Collections.singletonList(main), Arrays.asList(asst, other)).get(main));
        try {
            matcher("{\"matchServiceClass\": \"kd.fi.arapcommon.NoSuchMatcher\"}");
            fail();
        } catch (RuntimeException e) {
            // An unknown match service class makes getMatcher throw a RuntimeException caused by
            // ClassNotFoundException.
            assertTrue(e.getCause() instanceof ClassNotFoundException);
        }
    }
}
