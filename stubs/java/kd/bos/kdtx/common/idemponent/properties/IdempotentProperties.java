// Stand-in for the host platform: what makes two runs of an EC branch the same run: its idempotency key.
package kd.bos.kdtx.common.idemponent.properties;

public class IdempotentProperties {
    private String idempotentKey;

    public String getIdempotentKey() {
        return idempotentKey;
    }

    public void setIdempotentKey(String idempotentKey) {
        this.idempotentKey = idempotentKey;
    }
}
