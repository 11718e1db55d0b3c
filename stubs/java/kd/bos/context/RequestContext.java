// Stand-in for the host platform: the context of the current request. The stand-in has one request at a time,
// whose user id comes from the setting "request.userid" (a system property), 1 when unset.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return Long.getLong("request.userid", 1L);
    }
}
