package kd.fi.arapcommon.kdtx.ec.service;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;

/**
 * Idempotency of an EC service call: two calls of the same service with the same parameter values are one call.
 */
public class DefaultECServiceIdempotentProperties {

    /**
     * Properties keyed by the service class name and the parameter's values (as JSON).
     */
    public static IdempotentProperties generate(String serviceClassName, Object param) {
        // For a CommonParam only its values form the key, so two params with equal values count as
        // one call. Any other param is serialised whole.
        Object values = param instanceof CommonParam ? ((CommonParam) param).getValues() : param;
        IdempotentProperties properties = new IdempotentProperties();
        // The key is the class name, a colon and the JSON of the values, so equal JSON from one
        // service means the same key.
        properties.setIdempotentKey(serviceClassName + ":" + SerializationUtils.toJsonString(values));
        return properties;
    }
}
