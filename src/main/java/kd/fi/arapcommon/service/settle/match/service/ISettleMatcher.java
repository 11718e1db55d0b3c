package kd.fi.arapcommon.service.settle.match.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.fi.arapcommon.vo.BillSettleVO;

/**
 * A settle matcher: which assistant rows settle with which main rows, under a settle scheme.
 */
public interface ISettleMatcher {

    /**
     * Takes the scheme the matcher works under.
     */
    void initParam(SettleMatcherParam param);

    /**
     * True when the main row and the assistant row settle together.
     */
    boolean isMatch(BillSettleVO main, BillSettleVO asst);

    /**
     * Pairs the rows: each main row (in order) with the assistant rows (in order) that match it. A main row that
     * matches none is left out.
     */
    default Map<BillSettleVO, List<BillSettleVO>> match(List<BillSettleVO> mains, List<BillSettleVO> assts) {
        // LinkedHashMap keeps the main rows in input order.
        Map<BillSettleVO, List<BillSettleVO>> pairs = new LinkedHashMap<>();
        for (BillSettleVO main : mains) {
            List<BillSettleVO> matched = new ArrayList<>();
            // An assistant row can be paired with several main rows; nothing here keeps it to one.
            for (BillSettleVO asst : assts) {
                if (isMatch(main, asst)) {
                    matched.add(asst);
                }
            }
            if (!matched.isEmpty()) {
                pairs.put(main, matched);
            }
        }
        return pairs;
    }
}
