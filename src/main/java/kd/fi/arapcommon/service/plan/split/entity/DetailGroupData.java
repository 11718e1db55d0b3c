/*
 * Holds one group of detail rows that share the same dimension values, with the group's
 * price-and-tax total in transaction and local currency, the indexes of the detail entries it
 * covers and the split dimension id given to it. The dimension map can be set directly or built
 * from a list of key/value pairs, and copy() starts a new group from this one.
 */
package kd.fi.arapcommon.service.plan.split.entity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 明细分组内容
 *
 */
public class DetailGroupData implements Cloneable {
    /**
     * Keyed by dimension key, holding that dimension's value; a copy made by copy() shares this
     * same map object.
     */
    private Map<String, Object> dimensionMap;
    private BigDecimal priceTaxTotal;
    private BigDecimal priceTaxTotalLocal;
    /**
     *  需要分摊明细的index集合
     */
    private List<Integer> detailEntryIndexs;
    /**
     * 计划分组对应的分摊维度id
     */
    private int splitDimensionId;

    @SdkDeprecated
    public Map<String, Object> getDimensionMap() {
        return dimensionMap;
    }

    public void setDimensionMap(Map<String, Object> dimensionMap) {
        this.dimensionMap = dimensionMap;
    }

    @SdkDeprecated
    public BigDecimal getPriceTaxTotal() {
        return priceTaxTotal;
    }

    public void setPriceTaxTotal(BigDecimal priceTaxTotal) {
        this.priceTaxTotal = priceTaxTotal;
    }
    @SdkDeprecated
    public BigDecimal getPriceTaxTotalLocal() {
        return priceTaxTotalLocal;
    }

    public void setPriceTaxTotalLocal(BigDecimal priceTaxTotalLocal) {
        this.priceTaxTotalLocal = priceTaxTotalLocal;
    }

    public List<Integer> getDetailEntryIndexs() {
        return detailEntryIndexs;
    }

    public void setDetailEntryIndexs(List<Integer> detailEntryIndexs) {
        this.detailEntryIndexs = detailEntryIndexs;
    }

    @SdkDeprecated
    public int getSplitDimensionId() {
        return splitDimensionId;
    }

    public void setSplitDimensionId(int splitDimensionId) {
        this.splitDimensionId = splitDimensionId;
    }
    /**
     * Replaces the map with a new HashMap sized to the list; a key that appears twice keeps the
     * value of its last occurrence, and a null list throws NullPointerException.
     */
    public void setDimensionMap(List<DimensionValue> dimensionList) {
    	this.dimensionMap = new HashMap<>(dimensionList.size());
		for(DimensionValue dimension : dimensionList) {
			this.dimensionMap.put(dimension.getDimensionKey(), dimension.getDimensionValue());
		}
	}
	
    /**
     * Carries over only the dimension map reference and both totals, so the copy shares the map
     * while its detail indexes stay null and its split dimension id is 0.
     */
    public DetailGroupData copy() {
    	DetailGroupData data = new DetailGroupData();
    	data.setDimensionMap(this.getDimensionMap());
    	data.setPriceTaxTotal(this.getPriceTaxTotal());
    	data.setPriceTaxTotalLocal(this.getPriceTaxTotalLocal());
    	return data;
    }
}
