/*
 * Supplies the storage names for linking a scheme to user types, with each SchemeRel getter
 * returning one fixed name.
 */
package kd.fi.arapcommon.form.imconsole;

/**
 * 方案与用户类型的关联表.
 *
 */
public class UserTypeSchemeRel implements SchemeRel {

	public static String MAIN_ENTITY_TYPE = "msbd_scheme_usertype";// 方案-用户类型关联

	public static String PROP_USERTYPE = "usertypes";// 关联实体名称-用户类型

	@Override
	public String getEntityName() {
		return MAIN_ENTITY_TYPE;
	}

	@Override
	public String getFieldName() {
		return PROP_USERTYPE;
	}

	/**
	 * The entry and field names are inline literals rather than fields.
	 */
	@Override
	public String getEntry() {
		return "utypeentryentity";
	}

	@Override
	public String getField() {
		return "usertypeid";
	}
}
