// Stand-in for the host platform: the application log, kept as rows of the stand-in entity "bos_applog"
// (bizappid, bizobjid, opname, opdescription).
package kd.bos.servicehelper.log;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.log.api.AppLogInfo;
import kd.bos.stub.Schema;
import kd.bos.stub.Store;

public class LogServiceHelper {
    public static void addLog(AppLogInfo log) {
        DynamicObject row = new DynamicObject(Schema.type("bos_applog"));
        row.set("bizappid", log.getBizAppID());
        row.set("bizobjid", log.getBizObjID());
        row.set("opname", log.getOpName());
        row.set("opdescription", log.getOpDescription());
        Store.save(row);
    }
}
