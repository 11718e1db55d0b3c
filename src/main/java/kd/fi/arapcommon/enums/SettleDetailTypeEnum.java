/*
 * Two settlement-detail modes, by header and by entry, each holding a lowercase code returned by
 * getValue.
 */
package kd.fi.arapcommon.enums;

import kd.sdk.annotation.SdkDeprecated;

public enum SettleDetailTypeEnum {
	BYHEAD("byhead"),
	BYENTRY("byentry");
	
	private String intValue;
	
	SettleDetailTypeEnum(String value) {
		this.intValue = value;

	}
	@SdkDeprecated
	public String getValue() {
		return intValue;
	}


}
