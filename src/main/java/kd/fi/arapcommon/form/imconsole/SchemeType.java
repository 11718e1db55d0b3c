/*
 * Lists the scheme types by their stored codes "1" to "3", each with a localized display name.
 * getSchemeType turns a code back into a constant, and toString returns the code.
 */
package kd.fi.arapcommon.form.imconsole;

import kd.fi.arapcommon.enums.MultiLangEnumBridge;

/**
 * 方案类型
 *
 */
public enum SchemeType {

	/**
	 * 系统默认方案
	 */
	SysDefScheme("1", new MultiLangEnumBridge("全局方案", "SchemeType_0", "fi-arapcommon")),

	/**
	 * 用户群方案
	 */
	GroupScheme("2", new MultiLangEnumBridge("共享方案", "SchemeType_1", "fi-arapcommon")),

	/**
	 * 个性方案
	 */
	UserScheme("3", new MultiLangEnumBridge("个性方案", "SchemeType_2", "fi-arapcommon"));

	private String value;
	private MultiLangEnumBridge bridge;

	SchemeType(String pValue, MultiLangEnumBridge bridge) {
		this.value = pValue;
		this.bridge = bridge;
	}

	public String getValue() {
		return this.value;
	}

	private void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns the code rather than the constant name, so concatenating GroupScheme yields "2".
	 */
	public String toString() {
		return value;
	}

	/**
	 * Matching is exact; null or any other code, such as "4" or " 1", returns null.
	 */
	public static SchemeType getSchemeType(String value) {
		if (value == null)
			return null;
		SchemeType type = null;
		switch (value) {
		// 默认方案/系统方案
		case "1":
			type = SchemeType.SysDefScheme;
			break;
		// 群方案
		case "2":
			type = SchemeType.GroupScheme;
			break;
		// 个人方案
		case "3":
			type = SchemeType.UserScheme;
			break;
		default:
			break;
		}
		return type;

	}

	/**
	 * The display name is loaded through the bridge on every call rather than stored.
	 */
	public String getName() {
		return bridge.loadKDString();
	}

	private static class Constants {
		private static final String MPSCMM_MSBD_WORKBENCH = "mpscmm-msbd-workbench";
	}

}
