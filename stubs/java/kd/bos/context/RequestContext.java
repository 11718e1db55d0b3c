// Stand-in for the host platform: the context of the current request (one per thread), with its trace id. The
// user id comes from the setting "request.userid" (a system property), 1 when unset.
package kd.bos.context;

import java.util.UUID;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private final String traceId = UUID.randomUUID().toString();

    public static RequestContext get() {
        return CURRENT.get();
    }

    public long getCurrUserId() {
        return Long.getLong("request.userid", 1L);
    }

    public String getTraceId() {
        return traceId;
    }
}
