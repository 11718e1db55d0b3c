// Stand-in for the host platform: a partner tenant of the collaboration between tenants.
package kd.bos.ctsy.api;

public class CtsyTenant {
}
