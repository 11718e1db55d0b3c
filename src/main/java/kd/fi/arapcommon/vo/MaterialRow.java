/*
 * Holds one material's lookup values: its key, specification and model, base and measurement unit
 * keys, the conversion factor between those units and a tax rate key. It implements Serializable,
 * so instances can be written out with Java serialization.
 */
package kd.fi.arapcommon.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 物料实体类
 *
 */
public class MaterialRow implements Serializable {

	/**
	 * Fixed so that Java serialization keeps matching streams written earlier, instead of using a
	 * computed id that changes when members change.
	 */
	private static final long serialVersionUID = 4438743051926418315L;

	private long materialPk; // 物料主键ID

	private String specType; // 规格型号

	private long baseUnitPk; // 基本单位主键ID

	private long measureUnitPk; // 计量单位主键ID

	/**
	 * Starts as null, unlike the long keys that start at 0, so it must be checked before use in
	 * arithmetic.
	 */
	private BigDecimal unitCoefficient; // 基本单位和计算单位之间的转换关系

	private long taxRatePk; // 税率主键ID

	@SdkDeprecated
	public long getMaterialPk() {
		return materialPk;
	}
	@SdkDeprecated
	public void setMaterialPk(long materialPk) {
		this.materialPk = materialPk;
	}
	@SdkDeprecated
	public String getSpecType() {
		return specType;
	}
	@SdkDeprecated
	public void setSpecType(String specType) {
		this.specType = specType;
	}
	@SdkDeprecated
	public long getBaseUnitPk() {
		return baseUnitPk;
	}
	@SdkDeprecated
	public void setBaseUnitPk(long baseUnitPk) {
		this.baseUnitPk = baseUnitPk;
	}
	@SdkDeprecated
	public long getMeasureUnitPk() {
		return measureUnitPk;
	}
	@SdkDeprecated
	public void setMeasureUnitPk(long measureUnitPk) {
		this.measureUnitPk = measureUnitPk;
	}
	@SdkDeprecated
	public BigDecimal getUnitCoefficient() {
		return unitCoefficient;
	}
	@SdkDeprecated
	public void setUnitCoefficient(BigDecimal unitCoefficient) {
		this.unitCoefficient = unitCoefficient;
	}
	@SdkDeprecated
	public long getTaxRatePk() {
		return taxRatePk;
	}
	@SdkDeprecated
	public void setTaxRatePk(long taxRatePk) {
		this.taxRatePk = taxRatePk;
	}

}
