// Stand-in for the host platform: table definitions for links between tenants (the bill's header table).
package kd.bos.service.ctbotp.helper;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.TableDefine;

public class CtBFTrackerDbService {
    public TableDefine loadTableDefine(String entityKey) {
        return EntityMetadataCache.loadTableDefine(entityKey, entityKey);
    }
}
