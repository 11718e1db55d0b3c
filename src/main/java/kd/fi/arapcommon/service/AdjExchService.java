package kd.fi.arapcommon.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.fi.arapcommon.helper.SystemParameterHelper;

/**
 * 调汇服务。
 * Exchange-rate adjustment of AR ("ar") or AP ("ap") organisations.
 */
public class AdjExchService {

    private final boolean isAr;

    public AdjExchService(String appId) {
        // Only "ar" selects receivable; any other app id, null included, selects payable.
        this.isAr = "ar".equals(appId);
    }

    /**
     * Whether each organisation takes part in the exchange-rate adjustment (parameter ar_031 or ap_031), keyed
     * by organisation; an organisation whose parameter is not set maps to null.
     */
    public Map<Long, Boolean> getIsParticipateInAdjExchMap(List<Long> orgIds) {
        Map<Long, Object> values = SystemParameterHelper.batchGetAppParameter(isAr, orgIds, isAr ? "ar_031" : "ap_031");
        Map<Long, Boolean> participates = new HashMap<>(values.size());
        for (Map.Entry<Long, Object> value : values.entrySet()) {
            // Each parameter value must be a Boolean or null; any other type fails this cast.
            participates.put(value.getKey(), (Boolean) value.getValue());
        }
        return participates;
    }
}
