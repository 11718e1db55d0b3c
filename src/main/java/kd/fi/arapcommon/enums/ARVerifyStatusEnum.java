/*
 * Lists three verification states, unverified, partly verified and fully verified, each pairing a
 * localized display name from its bridge with a stored code value.
 */
package kd.fi.arapcommon.enums;

import kd.sdk.annotation.SdkDeprecated;

public enum ARVerifyStatusEnum {

	/**
	 * 未核销
	 */
	UNVERIFY(new MultiLangEnumBridge("未核销", "ARVerifyStatusEnum_0", "fi-arapcommon"), "unverify"),

	/**
	 * 部分核销
	 */
	PARTVERIFY(new MultiLangEnumBridge("部分核销", "ARVerifyStatusEnum_1", "fi-arapcommon"), "partverify"),

	/**
	 * 全部核销
	 */
	VERIFIED(new MultiLangEnumBridge("全部核销", "ARVerifyStatusEnum_2", "fi-arapcommon"), "verified");

	private MultiLangEnumBridge bridge;
	private String value;

	ARVerifyStatusEnum(MultiLangEnumBridge bridge, String value) {
		this.bridge = bridge;
		this.value = value;
	}

	@Override
	public String toString() {
		// The name is loaded again on each call, so VERIFIED prints as "name = " plus the
		// localized text, then ", value = verified".
		return "name = " + this.bridge.loadKDString() + ", value = " + this.value;
	}

	public String getName() {
		return this.bridge.loadKDString();
	}

	@SdkDeprecated
	public String getValue() {
		return this.value;
	}
}
