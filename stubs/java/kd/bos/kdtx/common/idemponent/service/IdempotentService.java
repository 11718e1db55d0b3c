// Stand-in for the host platform: an EC service that names its idempotency key; the EC runner runs a key once.
package kd.bos.kdtx.common.idemponent.service;

import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;

public interface IdempotentService {
    IdempotentProperties getIdempotentProperties(Object param, Object dtxInfoItem);
}
