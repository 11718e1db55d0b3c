// Stand-in for the host platform: the conversion push (kd.bos.stub.Convert).
package kd.bos.servicehelper.botp;

import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.stub.Convert;

public class ConvertServiceHelper {
    public static ConvertOperationResult push(PushArgs args) {
        return Convert.push(args);
    }
}
