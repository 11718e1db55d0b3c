/*
 * Pairs a main and an assistant settlement record when both name the same source settlement
 * record, supplying coreMatch for AbstractMatchService; the rest of the matching comes from that
 * base class.
 */
package kd.fi.arapcommon.ct.service;

import java.util.Map;

import kd.fi.arapcommon.service.match.AbstractMatchService;
import kd.fi.arapcommon.vo.BillSettleVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;

/**
 * 结算匹配服务
 */
public class CtSettleSyncMatchService extends AbstractMatchService {

    protected boolean coreMatch(BillSettleVO main, BillSettleVO asst, SettleSchemeVO scheme) {
        //按来源结算记录id匹配主方和辅方
        Map<String, Object> mainExtFields = main.getExtFields();
        Map<String, Object> asstExtFields = asst.getExtFields();
        Object mainSrcSettleRecordId = mainExtFields.get("srcSettleRecordId");
        Object asstSrcSettleRecordId = asstExtFields.get("srcSettleRecordId");
        // A missing id on either side means no match. Values are compared as longs parsed from
        // their text, so a Long 5 and a String "5" match, while text that is not a whole number
        // throws NumberFormatException.
        if (mainSrcSettleRecordId != null && asstSrcSettleRecordId != null) {
            if (Long.parseLong(mainSrcSettleRecordId.toString()) == Long.parseLong(asstSrcSettleRecordId.toString())) {
                return true;
            }
        }
        return false;
    }
}
