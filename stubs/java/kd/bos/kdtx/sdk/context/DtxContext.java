// Stand-in for the host platform: the EC transaction group open on the current thread, or null.
package kd.bos.kdtx.sdk.context;

import kd.bos.kdtx.sdk.session.ec.ECGlobalSession;
import kd.bos.kdtx.sdk.session.ec.ECSession;

public class DtxContext {
    public static ECSession getDtxSession() {
        return ECGlobalSession.current();
    }
}
