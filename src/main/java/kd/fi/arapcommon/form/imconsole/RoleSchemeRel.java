/*
 * Supplies the storage names for linking a scheme to roles: the SchemeRel getters return the role
 * entity, its link field, and the entry and entry field holding role IDs.
 */
package kd.fi.arapcommon.form.imconsole;

/**
 * 方案与角色的关联表.
 *
 */
public class RoleSchemeRel implements SchemeRel {

	public static String MAIN_ENTITY_TYPE = "msbd_scheme_role";// 方案-角色关联

	public static String PROP_ROLE = "roles";// 关联实体名称-角色

	@Override
	public String getEntityName() {
		return MAIN_ENTITY_TYPE;
	}

	@Override
	public String getFieldName() {
		return PROP_ROLE;
	}

	/**
	 * The entry and entry field names are string literals in the getters rather than fields.
	 */
	@Override
	public String getEntry() {
		return "roleentryentity";// 角色entry
	}

	@Override
	public String getField() {
		return "roleid"; // 角色字段
	}

}
