/*
 * Contract for the tables that link schemes to other objects: each implementation names its
 * entity, link field, entry and entry field, and PROP_SCHEME is the scheme field they share.
 */
package kd.fi.arapcommon.form.imconsole;

public interface SchemeRel {

	/** 方案关联关系实体中的方案字段 */
	public static String PROP_SCHEME = "scheme";// 方案

	/**
	 * 关联实体名称.
	 */
	public String getEntityName();

	/**
	 * 关联实体-关联字段名称.
	 */
	public String getFieldName();

	/**
	 * 关联分录.
	 */
	public String getEntry();

	/**
	 * 分录字段.
	 */
	public String getField();
}
