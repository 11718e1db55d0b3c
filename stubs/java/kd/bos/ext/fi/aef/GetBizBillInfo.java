// Stand-in for the host platform: the extension interface through which the host's electronic-archive service
// asks a business module for the tickets (invoices) of its bills: bill type and bill ids in, per bill id the
// ticket descriptions (JSON) out.
package kd.bos.ext.fi.aef;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

public interface GetBizBillInfo {
    Map<Long, List<JSONObject>> getBizBillTicketList(String billType, Set<Long> billIds);
}
