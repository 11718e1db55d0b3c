/*
 * Lists the three counterpart entity types: customer, supplier and user. Each constant's name
 * equals its value, which is the entity key itself, so the constant name can be used directly as
 * that key.
 */
package kd.fi.arapcommon.enums;

import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public enum AsstactTypeEnum {

	/*
	 * AsstactType
	 */
	bd_customer(new MultiLangEnumBridge("客户", "AsstactTypeEnum_0", "fi-arapcommon"), "bd_customer"),

	bd_supplier(new MultiLangEnumBridge("供应商", "AsstactTypeEnum_1", "fi-arapcommon"), "bd_supplier"),

	bos_user(new MultiLangEnumBridge("人员", "AsstactTypeEnum_2", "fi-arapcommon"), "bos_user");

	private MultiLangEnumBridge bridge;
	private String value;

	AsstactTypeEnum(MultiLangEnumBridge bridge, String value) {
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

}
