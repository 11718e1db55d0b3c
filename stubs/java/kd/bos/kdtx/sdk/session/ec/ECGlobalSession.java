// Stand-in for the host platform: the EC (distributed-transaction) runner. begin opens a transaction group on the
// current thread (or joins the open one); register adds a branch: the EC service bound in bindings.json under
// "ecservices" as "<cloud>.<app>.<service>", with its parameter, remembered with the tenant it was registered in.
// When the operation's transaction commits (kd.bos.db.tx.TX), the branches run in their tenants: the service's
// execute(param, null). A service that is an IdempotentService runs once per idempotency key (the keys run are
// kept as rows of kdtx_idempotent in the tenant's store). A branch that fails
// leaves its transaction unfinished, kept with its business type and info (kd.bos.kdtx.sdk.check.TxCheckUtil).
// Outside a transaction the group runs when its first branch is registered.
package kd.bos.kdtx.sdk.session.ec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.CommitListener;
import kd.bos.db.tx.TX;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.kdtx.common.Param;
import kd.bos.kdtx.common.idemponent.service.IdempotentService;
import kd.bos.kdtx.sdk.constant.GlobalSessionType;
import kd.bos.kdtx.sdk.ext.provider.BaseECService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.stub.Bindings;
import kd.bos.stub.Store;

public final class ECGlobalSession implements ECSession {
    private static final Log LOG = LogFactory.getLog(ECGlobalSession.class);
    private static final ThreadLocal<ECGlobalSession> CURRENT = new ThreadLocal<>();
    private static final List<Unfinished> UNFINISHED = Collections.synchronizedList(new ArrayList<>());
    private static final String DONE_ENTITY = "kdtx_idempotent";

    private final String scenesCode;
    private final List<Branch> branches = new ArrayList<>();
    private String businessType;
    private List<String> businessInfo = new ArrayList<>();
    private boolean async;

    private ECGlobalSession(String scenesCode) {
        this.scenesCode = scenesCode;
    }

    /** An unfinished transaction: its number, business type and business info. */
    public static final class Unfinished {
        public final String txBizNo;
        public final String businessType;
        public final List<String> businessInfo;

        Unfinished(String txBizNo, String businessType, List<String> businessInfo) {
            this.txBizNo = txBizNo;
            this.businessType = businessType;
            this.businessInfo = businessInfo;
        }
    }

    private static final class Branch {
        final String key;
        final Param param;
        final String tenant;

        Branch(String key, Param param, String tenant) {
            this.key = key;
            this.param = param;
            this.tenant = tenant;
        }
    }

    public static ECGlobalSession current() {
        return CURRENT.get();
    }

    public static List<Unfinished> unfinished() {
        synchronized (UNFINISHED) {
            return new ArrayList<>(UNFINISHED);
        }
    }

    /** Forgets unfinished transactions and run keys (tests start from here). */
    public static void reset() {
        UNFINISHED.clear();
        CURRENT.remove();
    }

    @Override
    public String getScenesCode() {
        return scenesCode;
    }

    public boolean isAsync() {
        return async;
    }

    public static void begin(String scenesCode, DBRoute route, GlobalSessionType type) {
        if (CURRENT.get() != null) {
            return;
        }
        ECGlobalSession session = new ECGlobalSession(scenesCode);
        CURRENT.set(session);
        if (TX.inTX()) {
            TX.addCommitListener(new CommitListener() {
                @Override
                public void onEnded(boolean success) {
                    CURRENT.remove();
                    if (success) {
                        session.run();
                    }
                }
            });
        }
    }

    public static void setAsync(boolean async) {
        if (CURRENT.get() != null) {
            CURRENT.get().async = async;
        }
    }

    public static void setBusinessType(String businessType) {
        if (CURRENT.get() != null) {
            CURRENT.get().businessType = businessType;
        }
    }

    public static void setBusinessInfo(List<String> businessInfo) {
        if (CURRENT.get() != null) {
            CURRENT.get().businessInfo = new ArrayList<>(businessInfo);
        }
    }

    public static void register(String cloudId, String appId, String serviceName, Param param, String branchScenesCode,
            String bizId) {
        add(cloudId + "." + appId + "." + serviceName, param);
    }

    public static void register(String cloudId, String appId, String serviceName, Param param, String branchScenesCode,
            List<String> businessInfo) {
        ECGlobalSession session = CURRENT.get();
        session.businessInfo = new ArrayList<>(businessInfo);
        add(cloudId + "." + appId + "." + serviceName, param);
    }

    private static void add(String key, Param param) {
        ECGlobalSession session = CURRENT.get();
        session.branches.add(new Branch(key, param, Store.tenant()));
        if (!TX.inTX()) {
            CURRENT.remove();
            session.run();
        }
    }

    private static boolean done(String idemKey) {
        for (DynamicObject row : Store.all(DONE_ENTITY)) {
            if (idemKey.equals(row.getString("key"))) {
                return true;
            }
        }
        return false;
    }

    private void run() {
        for (Branch b : branches) {
            List<String> bound = Bindings.classes("ecservices", b.key, "class");
            String before = Store.tenant();
            Store.setTenant(b.tenant);
            try {
                if (bound.isEmpty()) {
                    throw new IllegalStateException("EC service not bound: " + b.key);
                }
                BaseECService service = Bindings.create(bound.get(0));
                String idemKey = service instanceof IdempotentService
                        ? ((IdempotentService) service).getIdempotentProperties(b.param, null).getIdempotentKey() : null;
                if (idemKey != null && done(idemKey)) {
                    continue;
                }
                service.execute(b.param, null);
                if (idemKey != null) {
                    DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(DONE_ENTITY));
                    row.set("key", idemKey);
                    Store.save(row);
                }
            } catch (Exception e) {
                LOG.error("EC branch " + b.key + " failed", e);
                UNFINISHED.add(new Unfinished(String.valueOf(Store.genId()), businessType, businessInfo));
            } finally {
                Store.setTenant(before);
            }
        }
    }
}
