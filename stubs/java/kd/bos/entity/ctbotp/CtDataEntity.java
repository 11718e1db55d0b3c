// Stand-in for the host platform: a source bill handed over in a push between tenants.
package kd.bos.entity.ctbotp;

public class CtDataEntity {
}
