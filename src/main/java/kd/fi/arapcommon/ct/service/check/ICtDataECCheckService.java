/*
 * Contract for consistency checks that return messages keyed by a Long. The parameter-object
 * overload returns an empty map unless an implementation overrides it.
 */
package kd.fi.arapcommon.ct.service.check;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.ct.param.DataECCheckParam;

public interface ICtDataECCheckService {
    Map<Long, String> check(List<DynamicObject> bills, String tenantId, Long orgId);

    default Map<Long, String> check(DataECCheckParam param){
        return new HashMap<>(1);
    }
}
