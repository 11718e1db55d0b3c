/*
 * Single-method contract returned by every factory lookup, so callers drive any analyzer the same
 * way.
 */
package kd.fi.arapcommon.eas.settle;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.vo.EasSettleRecordContext;
import kd.fi.arapcommon.vo.SettleRecordVO;

public interface IEasSettleRecordAnalysis {

    /**
     * 对EAS的结算记录进行分析，对结算金额根据关系规则重新包装，返回标准的结算金额对象（SettleRecordVO）
     * @param easSettleRecord
     * @param recordContext
     * @return
     */
    List<SettleRecordVO> analysis(DynamicObject easSettleRecord, EasSettleRecordContext recordContext);
}
