/*
 * Lists the three bill statuses: saved "A", submitted "B" and audited "C". Each has a localized
 * display name, and the static getName turns a stored code back into that name.
 */
package kd.fi.arapcommon.enums;

import kd.sdk.annotation.SdkDeprecated;

public enum BillStatusEnum {

	SAVE(new MultiLangEnumBridge("暂存", "BillStatusEnum_0", "fi-arapcommon"), "A"),

	SUBMIT(new MultiLangEnumBridge("已提交", "BillStatusEnum_1", "fi-arapcommon"), "B"),

	AUDIT(new MultiLangEnumBridge("已审核", "BillStatusEnum_2", "fi-arapcommon"), "C");

	private MultiLangEnumBridge bridge;
	private String value;

	private BillStatusEnum(MultiLangEnumBridge bridge, String value) {
		this.bridge = bridge;
		this.value = value;
	}

	public String getName() {
		return this.bridge.loadKDString();
	}

	@SdkDeprecated
	public String getValue() {
		return this.value;
	}

	/**
	 * Linear scan by code: "B" gives the localized submitted name, while "D" or null gives null,
	 * so callers must handle a null result.
	 */
	public static String getName(String value) {
		String name = null;
		for (BillStatusEnum status : BillStatusEnum.values()) {
			if (status.getValue().equals(value)) {
				name = status.getName();
				break;
			}
		}
		return name;
	}

}
