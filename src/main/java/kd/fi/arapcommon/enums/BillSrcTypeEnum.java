/*
 * Lists the ways a bill can originate, each with a name and a value. Some values are numeric
 * strings and others repeat the name. The numeric codes are not in declaration order (GLIMPT is
 * "3" and comes before AUTO "2"), so ordinal and code must not be mixed up.
 */
package kd.fi.arapcommon.enums;

import kd.sdk.annotation.SdkDeprecated;

public enum BillSrcTypeEnum {
	/**
	 * 手动录入
	 */
	MANUAL("manual","0"),
	/**
	 * 导入生成
	 */
	IMPORT("import","1"),
	/**
	 * 总账引入
	 */
	GLIMPT("glimpt","3"),
	/**
	 * 自动生成
	 */
	AUTO("auto","2"),
	/**
	 * 调差
	 */
	COORDINATEADJUST("coordinateadjust","4"),
	
	/**
	 * Bill that came from EAS; its value repeats the name rather than using a number.
	 */
	FROMEAS("fromeas","fromeas"),
	/**
     * 暂估
     */
	PARAM("param","8"),
	
	/**
	 * Code "9"; 10 and 11 follow.
	 */
	VERIFY("verify","9"),
	
	MANUALWRITTENOFF("manualwrittenoff","10"),

	AUTOWRITTENOFF("autowrittenoff","11"),
    /**
     * 立即生成
     */
    DIRECT("direct","direct"),
    /**
     * 同源
     */
    SAMESOURCE("samesource","samesource"),
    /**
     * 核销
     */
    WRITTENOFF("writtenoff","writtenoff"),
    /**
     * corebill
     */
    COREBILL("corebill","corebill"),
    /**
     * 集团corebill
     */
    GROUPCOREBILL("groupcorebill","groupcorebill"),
    /**
     * 补录
     */
    PREPAID("prepaid","prepaid")
    ;

	private String name;
	private String value;

	private BillSrcTypeEnum(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Returns the plain name string, with no localization.
	 */
	public String getName() {
		return this.name;
	}

    @SdkDeprecated
	public String getValue() {
		return this.value;
	}

}
