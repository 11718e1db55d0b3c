/*
 * Supplies the storage names for linking a scheme to organizations. Each SchemeRel getter returns
 * one fixed entity, link field, entry or entry field name.
 */
package kd.fi.arapcommon.form.imconsole;

/**
 * 方案与组织的关联表.
 *
 */
public class OrgSchemeRel implements SchemeRel {

	public static String MAIN_ENTITY_TYPE = "msbd_scheme_org";// 方案-组织关联

	public static String PROP_ORG = "org";// 关联实体名称-组织

	/**
	 * The entry name is returned exactly as written here, so it must match the stored entry key
	 * character for character.
	 */
	String ENTRY_ORG = "orgentiry";// 组织entry

	String ENTRYFIELD_ORGID = "orgid"; // 组织字段

	@Override
	public String getEntityName() {
		return MAIN_ENTITY_TYPE;
	}

	@Override
	public String getFieldName() {
		return PROP_ORG;
	}

	@Override
	public String getEntry() {
		return ENTRY_ORG;
	}

	@Override
	public String getField() {
		return ENTRYFIELD_ORGID;
	}

}
