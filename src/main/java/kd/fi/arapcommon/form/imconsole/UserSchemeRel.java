/*
 * Supplies the storage names for linking a scheme to individual users, with each SchemeRel getter
 * returning one fixed name.
 */
package kd.fi.arapcommon.form.imconsole;

/**
 * 方案与用户的关联表.
 *
 */
public class UserSchemeRel implements SchemeRel {

	public static String MAIN_ENTITY_TYPE = "msbd_scheme_users";// 方案-用户关联

	public static String PROP_USER = "users";// 关联实体名称-用户

	/**
	 * Despite the names ENTRY_ORG and ENTRYFIELD_ORGID, these fields hold the user entry and user
	 * ID field names.
	 */
	String ENTRY_ORG = "userentryentity";// 用户entry

	String ENTRYFIELD_ORGID = "userid"; // 用户字段

	@Override
	public String getEntityName() {
		return MAIN_ENTITY_TYPE;
	}

	@Override
	public String getFieldName() {
		return PROP_USER;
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
