package kd.fi.arapcommon.service.match;

import kd.fi.arapcommon.vo.BillSettleVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;

/**
 * A settle matcher that a settle scheme names by class: whether a main bill and an assistant bill settle together.
 */
public interface IMatchService {

    /**
     * True when the main and the assistant bill match under the scheme.
     */
    boolean match(BillSettleVO main, BillSettleVO asst, SettleSchemeVO scheme);
}
