// Stand-in for the host platform: the links between bills of different tenants. A link is kept as a row of
// "ctbotp_billlk" in the source tenant's store (source tenant, account, entity, bill, entry; target tenant,
// account, entity, bill, entry); the links up from a target bill are looked for in every tenant's store.
package kd.bos.service.ctbotp.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ctbotp.apiresponse.CtBillLkRes;
import kd.bos.entity.ctbotp.link.CtAddLinkArgs;
import kd.bos.entity.ctbotp.link.CtLinkItem;
import kd.bos.entity.ctbotp.link.CtLkDownQueryArgs;
import kd.bos.entity.ctbotp.link.CtLkUpQueryArgs;
import kd.bos.entity.ctbotp.runtime.CtBFRow;
import kd.bos.entity.ctbotp.runtime.CtBFRowId;
import kd.bos.stub.Store;
import kd.bos.stub.Tenants;

public class CtBillLkServiceHelper {
    public static final String ENTITY = "ctbotp_billlk";

    public static List<CtBillLkRes> getDirtBillLkDown(CtLkDownQueryArgs args) {
        return Tenants.read(args.getsTenantCode(), () -> {
            List<CtBillLkRes> result = new ArrayList<>();
            for (DynamicObject lk : Store.all(ENTITY)) {
                if (args.getsEntityKey().equals(lk.getString("sentity"))
                        && args.getsBillIds().contains(lk.getLong("sbillid"))) {
                    CtBillLkRes res = new CtBillLkRes();
                    res.settTenantCode(lk.getString("ttenant"));
                    res.settEntityKey(lk.getString("tentity"));
                    res.settBillId(lk.getLong("tbillid"));
                    result.add(res);
                }
            }
            return result;
        });
    }

    /** The link rows up from the target bills: each names the source bill. */
    public static List<CtBFRow> getDirtBillLkUp(CtLkUpQueryArgs args) {
        List<CtBFRow> result = new ArrayList<>();
        for (String source : Store.tenants()) {
            Tenants.read(source, () -> {
                for (DynamicObject lk : Store.all(ENTITY)) {
                    if (args.gettTenantCode().equals(lk.getString("ttenant"))
                            && args.gettEntityKey().equals(lk.getString("tentity"))
                            && args.gettBillIds().contains(lk.getLong("tbillid"))) {
                        result.add(new CtBFRow(new CtBFRowId(lk.getLong("sbillid"))));
                    }
                }
                return null;
            });
        }
        return result;
    }

    public static void addCtBillLinks(CtAddLinkArgs args) {
        Tenants.read(args.getsTenantCode(), () -> {
            for (CtLinkItem item : args.getCtLinkItems()) {
                DynamicObject lk = new DynamicObject(EntityMetadataCache.getDataEntityType(ENTITY));
                lk.set("stenant", args.getsTenantCode());
                lk.set("saccount", args.getsAccountId());
                lk.set("sentity", item.getsLkEntityKey());
                lk.set("sbillid", item.getsBillId());
                lk.set("sid", item.getsId());
                lk.set("ttenant", args.gettTenantCode());
                lk.set("taccount", args.gettAccountId());
                lk.set("tentity", item.gettLkEntityKey());
                lk.set("tbillid", item.gettBillId());
                lk.set("tid", item.gettId());
                Store.save(lk);
            }
            return null;
        });
    }
}
