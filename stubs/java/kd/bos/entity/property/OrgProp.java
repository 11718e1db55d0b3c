// Stand-in for the host platform: a reference to an organisation.
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {
}
