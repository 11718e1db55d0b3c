/*
 * Supplies the storage names for linking a scheme to user groups: each SchemeRel getter returns a
 * fixed entity, link field, entry or entry field name.
 */
package kd.fi.arapcommon.form.imconsole;

/**
 * 方案与用户群的关联表.
 *
 */
public class GroupSchemeRel implements SchemeRel {

	public static String MAIN_ENTITY_TYPE = "msbd_scheme_group";// 方案-用户群关联

	public static String PROP_GROUP = "group";// 关联实体名称-用户群

	/**
	 * These two names are package-private instance fields, unlike the public static entity and
	 * field names, and are read only through getEntry and getField.
	 */
	String ENTRY_GROUP = "usergroup";// 用户群entry

	String ENTRYFIELD_GROUPID = "groupid"; // 用户群字段

	@Override
	public String getEntityName() {
		return MAIN_ENTITY_TYPE;
	}

	@Override
	public String getFieldName() {
		return PROP_GROUP;
	}

	@Override
	public String getEntry() {
		return ENTRY_GROUP;
	}

	@Override
	public String getField() {
		return ENTRYFIELD_GROUPID;
	}

}
