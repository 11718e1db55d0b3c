package kd.fi.arapcommon.service.settle.match.service;

import java.util.Map;

import kd.fi.arapcommon.vo.BillSettleVO;

/**
 * Settles only by the conversion (push) source: one row's entry was pushed from the other bill, or the scheme's
 * map of source entries to the entries pushed from them links the two entries.
 */
public class BotpMatcher extends AbstractSettleMatcher {

    @Override
    protected boolean coreMatch(BillSettleVO main, BillSettleVO asst) {
        // This uses the entry-level source bill, where isSourceOf uses the head source bill. Zero
        // ids are skipped in the same way.
        if ((main.getId() != 0 && asst.getEntrySouBillId() == main.getId())
                || (asst.getId() != 0 && main.getEntrySouBillId() == asst.getId())) {
            return true;
        }
        Map<Long, Long> botpMap = scheme == null ? null : scheme.getBotpMap();
        if (botpMap == null) {
            return false;
        }
        Long pushedFromMain = botpMap.get(main.getEntryId());
        Long pushedFromAsst = botpMap.get(asst.getEntryId());
        // The map is read both ways: either row's entry may be the source of the other's. A
        // missing key means no link.
        return (pushedFromMain != null && pushedFromMain == asst.getEntryId())
                || (pushedFromAsst != null && pushedFromAsst == main.getEntryId());
    }
}
