// Stand-in for the host platform: the base of an EC service; the EC runner calls execute with the branch's
// parameter, which calls doExecute.
package kd.bos.kdtx.sdk.ext.provider;

import kd.bos.kdtx.common.invoke.DtxResponse;

public abstract class BaseECService {
    protected abstract DtxResponse doExecute(Object ecParam, Object trxInfoParam) throws Exception;

    public DtxResponse execute(Object ecParam, Object trxInfoParam) throws Exception {
        return doExecute(ecParam, trxInfoParam);
    }
}
